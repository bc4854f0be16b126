package com.novell.application.webbrowser;

/**
 * Told when the user asks for an address.
 */
interface AddressChangeListener {

    /**
     * @param s
     *            the address asked for
     */
    public void addressChange(String s);
}
