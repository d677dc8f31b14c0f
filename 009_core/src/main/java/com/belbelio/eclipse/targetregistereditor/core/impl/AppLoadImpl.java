/*
 * Records how an application is loaded onto a board: a command, a set-PC choice, a using choice
 * and a list of extra items to include on load. Each setter stores the new value and calls
 * board.dataChanged with DataField.AppLoad only when it differs from the stored one, and isSet
 * reports whether any of these was given.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataConstants;

import java.util.ArrayList;

public class AppLoadImpl implements AppLoad
{
    private BoardDataImpl board;
    private String command;
    private String setPc;
    private String using;
    private ArrayList<String> onLoads;
    private boolean validSetPc = false;
    private boolean validUsing = false;

    /**
     * Starts with an empty include list and both set flags lowered.
     */
    public AppLoadImpl(BoardDataImpl board)
    {
    	this.board = board;
    	onLoads = new ArrayList<String>();
    }
    
    
	@Override
	public String getLoadCommand()
	{
		return(Tools.getString(command));
	}

	@Override
	public String getLoadSetPc()
	{
		return(Tools.getString(setPc));
	}

	@Override
	public String getLoadUsing()
	{
		return(Tools.getString(using));
	}

	@Override
	public String[] getIncludeOnLoad()
	{
        // Copies the list into a new array, so changing the returned array leaves this object's
        // list untouched.
        return onLoads.toArray(new String[] {});
    }

	@Override
	public void setLoadCommand(String command)
	{
		if (Tools.isChanged(this.command, command))
		{
			this.command = command;
			board.dataChanged(board, DataField.AppLoad);
		}
	}
	
	@Override
	public void setLoadSetPc(String setPc)
	{
		// The stored value comes from Tools.getResult, given the LoadSetPC constant, the input and
		// LoadSetPC_Default; setLoadUsing below does the same with its own constants.
		String result = Tools.getResult(IDataConstants.AppLoad.LoadSetPC, setPc, IDataConstants.AppLoad.LoadSetPC_Default);
		if (Tools.isChanged(this.setPc, result))
		{
			this.setPc = result;
			board.dataChanged(board, DataField.AppLoad);
		}
		// Raised on every call, whether or not the value changed, and nothing in this class lowers
		// it again.
		validSetPc = true;
	}

	@Override
	public void setLoadUsing(String using)
	{
		String result = Tools.getResult(IDataConstants.AppLoad.LoadUsing, using, IDataConstants.AppLoad.LoadUsing_Default);
		if (Tools.isChanged(this.using, result))
		{
			this.using = result;
			board.dataChanged(board, DataField.AppLoad);
		}
		validUsing = true;
	}

	@Override
	public void addIncludeOnLoad(String onLoad)
	{
    	// Values rejected by Tools.isSolid are dropped without a change event.
    	if (!Tools.isSolid(onLoad))
    		return;
        // Duplicates are matched with equals, so adding the same string twice stores it once and
        // notifies once.
        if (!onLoads.contains(onLoad))
        {
            onLoads.add(onLoad);
    		board.dataChanged(board, DataField.AppLoad);
        	
        }
	}
	
	@Override
	public boolean isSet()
	{
		if (Tools.isSolid(command) || validSetPc || validUsing  || onLoads.size() > 0)
			return true;
		else
			return false;
	}

}
