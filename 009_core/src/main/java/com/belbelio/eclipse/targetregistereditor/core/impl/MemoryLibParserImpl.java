/*
 * Parses a memory library XML file, checked against memoryLib.xsd, into a single board. init
 * creates a fresh board. parseDocument then gives it a fixed name and reads the memory entries
 * from the document's root element into it. getBoards returns that board alone, and no include
 * files are reported.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;

import java.io.File;

import org.w3c.dom.Document;

public class MemoryLibParserImpl extends XMLParserImpl
{
    public MemoryLibParserImpl (File tcfFile)
    {
        super (tcfFile);
    }
    
    protected void init ()
    {
        super.init ();
        currentBoard = DataFactory.createBoardData();
    }

    protected void parseDocument (Document doc)
    {
        // target board
        currentBoard.setName("dummyBoard");

        addMemory (currentBoard, doc.getDocumentElement ());
    }

    public BoardData[] getBoards ()
    {
        // Always exactly one board, whether or not the document held any memory entries.
        return new BoardData[]{currentBoard};
    }

    public File[] getIncludeFiles ()
    {
    	return new File[0];
    }
    
    protected  String getSchema()
    {
        return "memoryLib.xsd";
    }

    protected TargetType getTargetType ()
    {
        return TargetType.MemoryLib;
    }
    
    public boolean getSplited(){
    	return false;
    }
}
