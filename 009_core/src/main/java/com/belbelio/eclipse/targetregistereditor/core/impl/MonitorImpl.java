/*
 * Stores a board's monitor type and option and reports each actual change to the owning board as a
 * Monitor data change. isSet is true when a type other than the default has been set, or when the
 * option is not blank.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;

public class MonitorImpl implements Monitor
{
    private BoardDataImpl board;
    private String type;
    private String option;
    private boolean validType=false;
    
    public MonitorImpl(BoardDataImpl board)
    {
        this.board=board;
    }

    public String getType()
    {
        // A type that was never set reads as the default.
        return type==null?IDataConstants.Monitor.Type_Default:type;
    }

    public String getOption()
    {
        return Tools.getString(option);
    }

    public void setType(String type)
    {

        // The argument is replaced by Tools.getResult over the allowed monitor types and the
        // default before comparing.
        type = Tools.getResult(IDataConstants.Monitor.Type, type, IDataConstants.Monitor.Type_Default);
        if(Tools.isChanged(this.type, type))
        {
            this.type=type;
            board.dataChanged(board, DataField.Monitor);
        }
        // Recomputed on every call, so setting the default type again makes validType false.
        validType = Tools.isSolid(this.type) && !IDataConstants.Monitor.Type_Default.equals(this.type);
    }

    public void setOption(String option)
    {
        if(Tools.isChanged(this.option, option))
        {
            this.option=option;
            board.dataChanged(board, DataField.Monitor);
        }
    }

    public boolean isSet ()
    {
        if(validType || Tools.isSolid(option))
        {
            return true;
        }
        
        return false;
    }



}
