/*
 * Collects four separate lists of names, in and out lists each with an Ena and a Dis variant, and
 * reports each addition to the owning board through dataChanged with DataField.CrossTrigger.
 * Entries can only be added, never removed, and the getters hand out array copies.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;

import java.util.ArrayList;

public class CrossTriggerImpl implements CrossTrigger {
    
    private ArrayList<String> inEnas;
    private ArrayList<String> inDises;
    private ArrayList<String> outEnas;
    private ArrayList<String> outDises;
    private BoardDataImpl board;
    
    public CrossTriggerImpl(BoardDataImpl board)
    {
        this.board = board;
        inEnas = new ArrayList<String>();
        inDises = new ArrayList<String>();
        outEnas = new ArrayList<String>();
        outDises = new ArrayList<String>();
    }
    
    public String[] getInEna() {
        // Returns a new array on each call, so changing it does not affect the stored list.
        return inEnas.toArray(new String[0]);
    }

    public String[] getInDis() {
        return inDises.toArray(new String[0]);
    }

    public String[] getOutEna() {
        return outEnas.toArray(new String[0]);
    }

    public String[] getOutDis() {
        return outDises.toArray(new String[0]);
    }

    public void addInEna(String inEna) {
        // Values that Tools.isSolid rejects are dropped silently, and duplicates are ignored too,
        // so the board only hears about real additions; the other three add methods follow the
        // same rule.
        if (!Tools.isSolid(inEna))
            return;
        
        if (!inEnas.contains(inEna))
        {
            inEnas.add(inEna);
            board.dataChanged(board, DataField.CrossTrigger);
        }
    }

    public void addInDis(String inDis) {
        if (!Tools.isSolid(inDis))
            return;
        if (!inDises.contains(inDis))
        {
            inDises.add(inDis);
            board.dataChanged(board, DataField.CrossTrigger);
        }
    }

    public void addOutEna(String outEna) {
        if (!Tools.isSolid(outEna))
            return;
        if (!outEnas.contains(outEna))
        {
            outEnas.add(outEna);
            board.dataChanged(board, DataField.CrossTrigger);
        }
    }

    public void addOutDis(String outDis) {
        if (!Tools.isSolid(outDis))
            return;
        if (!outDises.contains(outDis))
        {
            outDises.add(outDis);
            board.dataChanged(board, DataField.CrossTrigger);
        }
    }
    
    public boolean isSet() {
        // Returns false only when all four lists are empty.
        if (inEnas.size() <= 0 &&
            inDises.size() <= 0
            && outDises.size() <= 0
            && outEnas.size() <= 0)
            return false;
        return true;
    }

}
