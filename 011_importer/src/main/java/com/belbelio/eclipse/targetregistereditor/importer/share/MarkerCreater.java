package com.belbelio.eclipse.targetregistereditor.importer.share;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.HashMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Class to add error markers for target board data object
 */
public class MarkerCreater {
	/**
	 * The generic problem type makes these markers show in the Problems view.
	 */
	private static final String PROBLEMS_MARKER_ID = IMarker.PROBLEM;
	
	/**
	 * To create a MarkerCreater instance and add error markers to file
	 * 
	 * @param file
	 *            Target file
	 * @param targetBoardData
	 *            Target board data object
	 */
	public MarkerCreater(IFile file, TargetBoard targetBoardData)
	{
		//add marker to file.
		addErrorMarkers(file, targetBoardData);
	}
	
	private void addErrorMarkers(IFile file, TargetBoard targetBoardData)
	{
		//remove previous markers 
		this.removeErrorMarkers(file);
		
		// get error list data
		HashMap<Object, BoardData> errList = this.getErrorsFromTargetBoard(targetBoardData);
		
		// When there are no errors the method ends after the old markers are removed, leaving the
		// file with no problem markers.
		if((null == errList) || (0 >= errList.size()))
		{
			return;
		}

		String filename = file.getName();
		String location = filename;
		// Drops the last four characters, e.g. "board.xml" gives "board"; a name shorter than four
		// characters throws StringIndexOutOfBoundsException.
		String boardName = location.substring(0, location.length() - 4); // Cut the extension
		// get error message and add a marker to file
		for(Object obj : errList.keySet())
		{
			if(obj instanceof TargetBoard)
			{
				TargetBoard board = (TargetBoard)obj;
				createMarker(file, board.getError(), "[" + boardName + "]", "", IMarker.SEVERITY_ERROR);
			}
			else if(obj instanceof TargetData)
			{
				TargetData data = (TargetData)obj;
				String posString = "";
				String boardDisplayName = errList.get(obj).getName();
				boardDisplayName = Tools.isEmpty(boardDisplayName) ? "<Undefined>" : boardDisplayName;
				if (data instanceof BoardData)
				{					
					posString = "[" + data.getDataType() + "] " + boardDisplayName;

				}
				else
				{					
					String dataName = Tools.isEmpty(data.getName()) ? "<Undefined>" : data.getName();
					posString = "[" + data.getDataType() + "] " + dataName;
				}
				
				// Never null here, because only the TargetBoard key maps to a null owner, and that
				// key is handled in the first branch.
				BoardData dataOwner = errList.get(obj);
				ErrorType[] err = data.getErrors();
				if(null != err)
				{
					for(ErrorType error : err)
					{
						createMarker(file, ErrorMessages.getErrorMsg(error), posString, dataOwner.getName(), IMarker.SEVERITY_ERROR);
					}
				}
			}
		}
	}
	
	// add error makers to file
	private IMarker createMarker(IFile file, String message, String startPos, String boardName, int type)
	{
		IMarker marker = null;
		try
		{
			// Both a missing file and a CoreException give null, and no caller reads the result.
			if((null == file) || (!file.exists()))
			{
				return null;
			}
			marker = file.createMarker(MarkerCreater.PROBLEMS_MARKER_ID);
			marker.setAttribute(IMarker.SEVERITY, type);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LOCATION, startPos);
			marker.setAttribute(IMarker.SOURCE_ID, boardName);
		}
		catch(CoreException expt)
		{
			marker = null;
		}
		return marker;
	}
	
	// remove previous markers
	private void removeErrorMarkers(IFile file)
	{
		if((null == file) || (!file.exists()))
		{
			return;
		}
		
		try
		{
			// With includeSubtypes true and infinite depth, every problem-type marker on the file
			// is deleted, not only those made here.
			file.deleteMarkers(MarkerCreater.PROBLEMS_MARKER_ID, true,
			                   IResource.DEPTH_INFINITE);
		}
		catch(CoreException e)
		{
			// ignored
		}
	}

	// get all error for target board object
	private HashMap<Object, BoardData> getErrorsFromTargetBoard(TargetBoard targetBoardData)
	{
		// add error to temporary array list
		HashMap<Object, BoardData> errorList = new HashMap<Object, BoardData>();
		
		// Get options in Target
		String targetError = targetBoardData.getError();
		if(null != targetError)
		{
			// Add to errorList. No owner for target
			errorList.put(targetBoardData, null);
		}
		
        //get all board data
		for (BoardData board : targetBoardData.getBoards())
		{
			//check board data error
			if(board.hasError())
			{
				// A board with its own error is its own owner; put on an existing key replaces
				// that key's owner.
				errorList.put(board, board);
			}
			
            //check each data has error or not.
			for(TargetDataType type : TargetDataType.values())
			{
				TargetData[] list = board.getAllDataOfType(type);
				if(null == list)
				{
					continue;
				}
				
				for(TargetData data : list)
				{
					BitFieldData bfData;
					// do not report bitfields without referenced registers
					if((data instanceof BitFieldData)
					   && ((bfData = (BitFieldData)data).getRefRegisters() == null))
					{
						// Bitfields whose referenced registers are null are skipped even when they
						// carry errors.
						continue;
					}
					
					if(data.hasError())
					{
						// add to errorList. we want to add board to errorList
						// if the data has error info
						errorList.put(data, board);
					}
				}
			}
		}
		
		return errorList;
	}
}
