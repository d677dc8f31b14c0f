/*
 * Writes a memory library XML document. createRootElement loads the board data for the given file
 * through DataFactory.createTargetBoard and builds a memoryLib root carrying namespace and schema
 * location attributes. It then writes that board's memory entries under the root.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.io.OutputStream;

import org.w3c.dom.Element;

public class MemoryLibWriterImpl extends XMLWriterImpl
{
    public MemoryLibWriterImpl(File tcfFile, OutputStream out)
    {
        super(tcfFile,out);
    }

    public Element createRootElement(File file)
    {
        // The board data comes from the file argument, not from the stream given to the
        // constructor.
        TargetBoard target=  DataFactory.createTargetBoard(file);
        Element root = doc.createElement("memoryLib"); //$NON-NLS-1$
        setAttribute(root, "xmlns", "http://com.belbelio.targetconfigurationeditor"); //$NON-NLS-1$ //$NON-NLS-2$
        setAttribute (root, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance"); //$NON-NLS-1$ //$NON-NLS-2$ 
        setAttribute (root, "xsi:schemaLocation", "http://com.belbelio.targetconfigurationeditor memoryLib.xsd"); //$NON-NLS-1$ //$NON-NLS-2$ 

        // add board
        BoardData[] boards=target.getBoards();
        // Memory is written only when the file yields exactly one board; otherwise the root is
        // returned without children.
        if(boards.length==1)
        {
            BoardData board=boards[0];
            addMemory (root,board, 2);
        }
        return root;
    }
}
