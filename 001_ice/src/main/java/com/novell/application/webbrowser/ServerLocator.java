package com.novell.application.webbrowser;

import javax.naming.Binding;
import javax.naming.Context;
import javax.naming.InitialContext;
import javax.naming.NamingEnumeration;
import javax.naming.NamingException;

/**
 * Finds the servers listed by the JNDI provider that the java.naming.* properties name: each
 * binding of the initial context is a server, its object the server's address.
 */
class ServerLocator {

    public void buildServerMenu(Shell shell) {
        try {
            Context ctx = new InitialContext();
            NamingEnumeration e = ctx.listBindings("");
            while (e.hasMore()) {
                Binding b = (Binding) e.next();
                shell.addServerMenuItem(b.getName(), String.valueOf(b.getObject()));
            }
            ctx.close();
        } catch (NamingException ne) {
            System.err.println("ServerLocator: " + ne);
        }
    }
}
