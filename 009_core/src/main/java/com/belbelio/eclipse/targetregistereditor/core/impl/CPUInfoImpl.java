/*
 * Keeps a board's allowed CPU names and a per-tool command-line option map, and tells the owning
 * board about each change through dataChanged with DataField.CPUInfo. addCPU keeps the list unique
 * and sorted, while setCPUs replaces it wholesale.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.CPUInfo;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;

class CPUInfoImpl implements CPUInfo {
    
    private ArrayList<String> cpuAllowedList;
    /**
     * Maps a tool name to its option text, so each tool has at most one option.
     */
    private HashMap<String/*tool*/, String/*option*/> toolsMap;
    private BoardDataImpl board;
    
    CPUInfoImpl(BoardDataImpl board)
    {
        this.board = board;
        cpuAllowedList = new ArrayList<String>();
        toolsMap = new HashMap<String, String>();
    }

    public void addCPU(String cpuName) {
        // Empty names are ignored, and a name already present changes nothing and fires no event.
        if (Tools.isEmpty(cpuName))
            return;
        if (!cpuAllowedList.contains(cpuName))
        {
            cpuAllowedList.add(cpuName);
            Collections.sort(cpuAllowedList);
            board.dataChanged(board, DataField.CPUInfo);
        }
    }

    public void addToolOption(String toolName, String cmdLine) {
        // An empty tool name or command line removes the tool instead of storing it, and the board
        // is notified even when the tool was absent.
        if (Tools.isEmpty(toolName) || Tools.isEmpty(cmdLine))
        {
            toolsMap.remove(toolName);
            board.dataChanged(board, DataField.CPUInfo);
            return;
        }
        
        boolean changed = false;
        // Example: adding "gcc" with "-O2" when absent flags a change here; repeating the same
        // call leaves changed false, so no event fires; switching to "-O0" is left to the
        // isChanged check below.
        if (!toolsMap.containsKey(toolName))
            changed = true;
        String old = toolsMap.put(toolName, cmdLine); 
        
        if (Tools.isChanged(old, cmdLine))
            changed = true;
        if (changed)
            board.dataChanged(board, DataField.CPUInfo);
    }

    public String[] getCPUAllowed() {
       return cpuAllowedList.toArray(new String[0]);
    }
    
    @Override
    public String[] getAllTools() {
       // Tool order follows the HashMap and is not sorted.
       return toolsMap.keySet().toArray(new String[0]);
    }

    @Override
    public String getOptions(String toolName) {
        // Returns null for a tool that has not been added.
        String option = toolsMap.get(toolName);
        return option;
    }
    
    @Override
    public boolean containsTool(String toolName) {
       return toolsMap.containsKey(toolName);
    }
    
    /**
     * !!!---Caution to use this method---!!!
     * Replaces the CPU list with the provided items directly,
     * without calling the individual add method.
     */
    public void setCPUs(String[] items)
    {
        // The board is notified before the null check, so even a null argument clears the list and
        // fires one event; items keep their given order, without the sorting, duplicate or empty
        // checks of addCPU.
        cpuAllowedList.clear();
        board.dataChanged(board, DataField.CPUInfo); 
        if (items == null)
            return;
        
        for (String s: items)
        {
            cpuAllowedList.add(s);
        }
    }
    
    public boolean isSet() {
        // True when either the CPU list or the tool map has any entry.
        if (cpuAllowedList.size() <= 0 && toolsMap.size() <= 0)
            return false;
        return true;
    }
    

}
