/*
 * Gives access to the memory regions defined in a library file. On first use, the file in the
 * inherited lib field is loaded through DataFactory.createTargetBoard. The board is cached only
 * when exactly one board comes back, and its memory list is then returned.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryLib;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;

public class MemoryLibImpl extends LibraryDataImpl implements MemoryLib
{
    private BoardData libBoard;
    
    MemoryLibImpl (String id, String libName, String base, File libPath)
    {
        super (id, libName, base,libPath);
    }
    
    public MemoryData[] getMemorys()
    {
        // need to load the lib file.
        if(libBoard==null)
        {
            // While no board is cached, every call reloads the file. With zero or several boards
            // nothing is cached and an empty array is returned.
            TargetBoard t = DataFactory.createTargetBoard(super.lib);
            BoardData [] bd =t.getBoards();
            if(bd.length==1)
            {
                libBoard=bd[0];
            }
        }
        if(libBoard!=null)
        {
            return libBoard.getMemory();
        }
        return new MemoryData[0];
    }
}
