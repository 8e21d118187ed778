/* Stand-in for the host. */
package com.ibm.rcp.csiviews.dnd;

/** A dragged document. */
public class DocumentSummaryTransferData
{
    private final String _documentId;

    private final String _owner;

    /** @param owner the name of the document's owner */
    public DocumentSummaryTransferData( String documentId, String owner )
    {
        _documentId = documentId;
        _owner = owner;
    }

    /** @return the unique id of the document */
    public String getDocumentId()
    {
        return _documentId;
    }

    /** @return the name of the document's owner */
    public String getOwner()
    {
        return _owner;
    }
}
