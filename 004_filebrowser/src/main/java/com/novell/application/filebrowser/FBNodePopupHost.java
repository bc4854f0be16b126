package com.novell.application.filebrowser;

import java.awt.Component;

/**
 * Implemented by views that own an FBNodePopup. The popup forwards its node commands to these
 * methods.
 */
interface FBNodePopupHost
{
    // Interface for FBTable and FBTree's popup menu container
    public void deleteNodes();

    public void renameNode();

    public void copyNodes();

    public void cutNodes();

    public void pasteNodes();

    public void setPopupMenuItems(Component[] components);

    public void showProps();

    public void startSearch();
}
