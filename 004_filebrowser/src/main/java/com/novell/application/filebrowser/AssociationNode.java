/*
 * Holds one association row, a file extension and the association text paired with it, as copied
 * out of AssociationTable.
 */
package com.novell.application.filebrowser;

class AssociationNode
{
    String extension;
    String association;

    public AssociationNode(String extension, String association)
    {
        this.extension = extension;
        this.association = association;
    }

    public String getExtension()
    {
        return extension;
    }

    public String getAssociation()
    {
        return association;
    }
}
