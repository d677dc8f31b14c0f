/*
 * Records, for each TCF file, which TVF file holds each board's view, and deletes TVF files that
 * are replaced, emptied or left behind by removed boards. The maps are static, and each
 * constructor points boardTVFMap at the map of its TCF and sets the static currentBoard and
 * tcfFilePath. TargetViewFileWriterImpl reads those two statics, so an instance should be
 * constructed before write for the same board. getTVFContents needs write to have been called
 * first.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.convert.TargetConfigurationEditorException;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class TargetViewFileImpl {
	/**
	 * Shared by all instances and rebound by each constructor, so it always holds the map of the
	 * most recently constructed TCF.
	 */
	private static HashMap<BoardData, File> boardTVFMap = new HashMap<BoardData, File>();
	static BoardData currentBoard;
	static File tcfFilePath;
	private TargetViewFileWriterImpl writerImpl;
	/**
	 * Maps each TCF file to its board-to-TVF map.
	 */
	private static HashMap<File,  HashMap<BoardData, File>> tcfFiles= new HashMap<File,HashMap<BoardData, File>>();
	private boolean isExisted = false;

	/**
	 * isExisted records whether this board already had a TVF entry for the TCF; a new board is
	 * registered with the given path.
	 */
	public TargetViewFileImpl (File tcfFile, BoardData board, File tvfFilePath){
		tcfFilePath = tcfFile;
		currentBoard = board;
		
		// Look up the board-to-TVF map of this TCF
		if (tcfFiles.containsKey(tcfFile)){
			boardTVFMap = tcfFiles.get(tcfFile);
		} else {
			boardTVFMap = new HashMap<BoardData, File>();
			tcfFiles.put(tcfFile, boardTVFMap);
		}
		
		if (!boardTVFMap.containsKey(board)){
			boardTVFMap.put(board, tvfFilePath);
			isExisted = false;
		} else {
			isExisted = true;
		}
				
	}
	
	/**
	 * Delete TVF
	 * @throws TargetConfigurationEditorException 
	 */
	public void delete(BoardData board, File tvfFile) throws TargetConfigurationEditorException{
		// When the board's recorded TVF differs from the new path, the old file is deleted and the
		// new path is recorded. A SecurityException is rethrown as
		// TargetConfigurationEditorException.
		if (isExisted && !tvfFile.equals(boardTVFMap.get(board))){
			if (boardTVFMap.get(board).exists()){
				try{
					boardTVFMap.get(board).delete();
				} catch (SecurityException se){
					throw (new TargetConfigurationEditorException (se.getMessage()));		
				}
				boardTVFMap.remove(board);
			}
			boardTVFMap.put(board, tvfFile);
		}
		// A board with no group views keeps no TVF file, so its recorded file is deleted while its
		// map entry stays.
		if (board.getAllGroupView().length==0){
			if (boardTVFMap.get(board) != null && boardTVFMap.get(board).exists()){
				try{
					boardTVFMap.get(board).delete();
				} catch (SecurityException se){
					throw (new TargetConfigurationEditorException (se.getMessage()));			
				}			
			}
		}
	}
	
	public String getTVFContents(){
		return writerImpl.getContents();
	}
	
	/**
	 * Only creates the writer, with no output stream.
	 */
	public void write(File tvfFile) {
			writerImpl = new TargetViewFileWriterImpl(tvfFile, null);		
	}
	
	/**
	 * Reloads the TCF's boards and drops entries for boards it no longer defines.
	 */
	public void deleteRemovedBoard(File tcfFile) {
		TargetBoard targetBoard = DataFactory.createTargetBoard(tcfFile);
		BoardData[] bds = targetBoard.getBoards();
		ArrayList<BoardData> boardList= new ArrayList<BoardData>();
		
		for (int i=0; i <bds.length; i++){
			boardList.add(bds[i]);
		}
	
		HashMap<BoardData, File> tvfMap = tcfFiles.get(tcfFile);
		if (tvfMap == null){
			return;
		}
		Iterator<BoardData> iterator = tvfMap.keySet().iterator();
		while (iterator.hasNext()){
			BoardData board = iterator.next();
			// Only entries whose file still exists are deleted and removed; entries whose file is
			// already gone stay in the map.
			if (!boardList.contains(board)){
				if (tvfMap.get(board).exists()){
					tvfMap.get(board).delete();
					iterator.remove();
				} 
			}
		}	
	}
}
