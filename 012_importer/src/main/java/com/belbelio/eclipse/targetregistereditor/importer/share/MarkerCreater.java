package com.belbelio.eclipse.targetregistereditor.importer.share;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * MarkerCreater shows error markers in Problems view according to provided IFile and TargetBoard.
 * 
 * <br/><br/>Usage:
 * <br/>
 * new MarkerCreater(IFile file, TargetBoard tbd)
 * <p>Note: If IFile doesn't exist, no markers are created.</p>
 *
 */
public class MarkerCreater {
	
	/**
	 * Deleting uses includeSubtypes true, so every problem marker on the file is removed, not only
	 * those made here.
	 */
	private static final String PROBLEMS_MARKER_ID = "org.eclipse.core.resources.problemmarker";
	
	
	
	/**
	 * Creates error markers on IFile according to errors in TargetBoard
	 * @param ifile   IFile will be marked
	 * @param target  TargetBoard to be refered
	 */
	public MarkerCreater(IFile ifile,TargetBoard target) {
		// All work happens in the constructor, and the object keeps no state.
		addErrorMarkers(ifile,target);
	}
	
	/*
	 * updateMarkers for a file base TargetBoard
	 */
	private void addErrorMarkers(IFile ifile,
			TargetBoard targetBoard) {
		
		// Old markers go first, even when no errors remain, so a board without errors leaves the
		// file with no problem markers.
		removeErrorMarkers(ifile);
		
		HashMap<Object,BoardData> errMap = getErrorsFromTargetBoard(targetBoard);
		if (errMap==null || errMap.size()<=0)
			return;
		
		String fileName = ifile.getName();
		String location = fileName;
		// Drops the last four characters, for example "board.xml" becomes "board". A file name
		// shorter than four characters throws StringIndexOutOfBoundsException.
		String target = location.substring(0,location.length()-4);
		
		for (Map.Entry<Object, BoardData> entry : errMap.entrySet()) {
			
			Object key = entry.getKey();
			if (key instanceof TargetBoard) {
				TargetBoard tarBoard = (TargetBoard)key;
				// The board-level entry has a null map value, so its error string is used as is,
				// with an empty source id.
				createMarker(ifile, tarBoard.getError(),"["+target+"]","",IMarker.SEVERITY_ERROR);
			} 
			else if (key instanceof TargetData) {
			
				TargetData data = (TargetData) key;
				String dataLocation = "";
				String boardName = data.getName();
				boardName = Tools.isEmpty(boardName) ? "<Undefined>" : boardName;
				if (data instanceof BoardData) {
					dataLocation = "[" + data.getDataType() + "] "
							+ boardName;
				} else {
					dataLocation = "[" + data.getDataType() + "] "
							+ (Tools.isEmpty(data.getName()) ? "<Undefined>" : data.getName());
				}
				
				// The value is the owning board, or the object itself for a BoardData key, and its
				// name goes into SOURCE_ID.
				BoardData board = errMap.get(key);
				
				// Each error type on one object becomes its own marker, all with the same location
				// text.
				ErrorType errors[] = data.getErrors();
				if (errors != null) {
					for (ErrorType e : errors) {
						createMarker(ifile, ErrorMessages.getErrorMsg(e), dataLocation,board.getName(),IMarker.SEVERITY_ERROR);
					}
				}
				
			}
			
		}
		
	}
	
	/*
	 * Create an problem marker on a file
	 */
	private IMarker createMarker(IFile ifile, final String message, String location, String boardName, int severity) {
		try {
			// A null or missing file, or a CoreException, yields null, so markers that cannot be
			// created are dropped silently.
			if (ifile == null || !ifile.exists()) 
				return null;
			
			IMarker marker = ifile.createMarker(PROBLEMS_MARKER_ID);
			marker.setAttribute(IMarker.SEVERITY,severity);
			marker.setAttribute(IMarker.MESSAGE, message);
			marker.setAttribute(IMarker.LOCATION, location);
			marker.setAttribute(IMarker.SOURCE_ID, boardName);
			return marker;
			
		}
		catch (CoreException e) {
			return null;
		}

	}
	
	private void removeErrorMarkers(IFile ifile) {
		if (ifile == null || !ifile.exists()) 
			return;
		try {
			ifile.deleteMarkers(
					PROBLEMS_MARKER_ID, 
					true, 
					IResource.DEPTH_INFINITE);
		} 
		catch (CoreException e) {
		}
	}

	/**
	 * Get all error data list
	 * KEY: TargetData (on multi-boards, it would be TargetBoard)
	 * VALUE: TargetData on board
	 * @return refer key & value to error, empty map: no errors.
	 */
	private HashMap<Object,BoardData> getErrorsFromTargetBoard(TargetBoard targetBoardData) {
		
		// HashMap keeps no order, so markers are created in no fixed order. An object found twice
		// keeps the later board.
		HashMap<Object,BoardData> map = new HashMap<Object,BoardData>();
		
		String targetError = targetBoardData.getError();
		if (targetError!=null) {
			// A null value marks the whole-board error entry.
			map.put(targetBoardData,null);
		}
		
		// getBoards() must not return null, or the loop throws.
		BoardData boards[] = targetBoardData.getBoards();
		for (BoardData b : boards) {
			if (b.hasError()) {
				map.put(b, b);
			}
			for (TargetDataType type : TargetDataType.values()) {
				TargetData tDatas[] = b.getAllDataOfType(type);
				if (tDatas!=null) {
					for (TargetData t : tDatas) {
						// bit fields without referencing registers are skipped
						if (t instanceof BitFieldData) {
							BitFieldData bit = (BitFieldData)t;
							if (bit.getRefRegisters()==null) 
								continue;
						}
						if (t.hasError())	{
							map.put(t,b);
						}
					}
				}
			}
		}
		return map;
	}
}
