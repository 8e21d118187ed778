/* Stand-in for the host. */
package com.ibm.rcp.csiviews.dnd;

import java.nio.charset.StandardCharsets;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

/** Carries a DocumentSummaryTransferData as its document id and owner, a line each. */
public class DocumentSummaryTransfer extends ByteArrayTransfer
{
    private static final String NAME = "DocumentSummary";

    private static final int ID = registerType( NAME );

    private static final DocumentSummaryTransfer INSTANCE = new DocumentSummaryTransfer();

    /** @return the one instance */
    public static DocumentSummaryTransfer getInstance()
    {
        return INSTANCE;
    }

    /** @see org.eclipse.swt.dnd.Transfer#getTypeNames */
    protected String[] getTypeNames()
    {
        return new String[] { NAME };
    }

    /** @see org.eclipse.swt.dnd.Transfer#getTypeIds */
    protected int[] getTypeIds()
    {
        return new int[] { ID };
    }

    /** @return the dropped DocumentSummaryTransferData, or null */
    protected Object nativeToJava( TransferData transferData )
    {
        byte[] bytes = (byte[])super.nativeToJava( transferData );
        String[] lines = (bytes == null) ? null : (new String( bytes, StandardCharsets.UTF_8 ) + "\n").split( "\n" );
        return (lines == null) ? null : new DocumentSummaryTransferData( lines[0], (lines.length > 1) ? lines[1] : null );
    }
}
