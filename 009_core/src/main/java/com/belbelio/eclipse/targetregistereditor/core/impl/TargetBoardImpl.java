/*
 * Holds the boards defined in one handled file together with the files it includes, and keeps one
 * of those boards active. Boards added here get this object as their container, so their edits
 * come back through dataChanged and reach the data-change listeners; switching the active board
 * notifies the board-change listeners instead. Included files are looked up as shared TargetBoard
 * instances through DataFactoryDelegate.createTargetBoard(file, false). They are parsed with
 * DeviceParserImpl only on first use, and are searched transitively when collecting boards,
 * include files or names.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataField;
import com.belbelio.eclipse.targetregistereditor.core.data.IBoardChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataChangeListener;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryLib;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralLib;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

/**
 * This class is a implementation of the interface TargetBoard. See 
 * com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard for the details.
 */
class TargetBoardImpl implements IDataContainer, TargetBoard{

	/**
	 * Only the files this file includes directly; getAllIncludeFiles adds the files those include
	 * in turn.
	 */
	private ArrayList<File> includeFileList;
	private ArrayList<BoardData> boardList;
	private ArrayList<IBoardChangeListener> boardChangeListeners;
	private ArrayList<IDataChangeListener> dataChangeListeners;
	
	/**
	 * May be null or a board that is no longer in boardList; getActiveBoard repairs this on its
	 * next call.
	 */
	private BoardData activeBoard;
	private File handlingFile;
	private Object externalData;

	private String datasheet;	
	private TargetType type;
	private boolean isSplited = false;
	
	/**
	 * Type defaults to Device and no board is active until one is added or requested.
	 */
	TargetBoardImpl(File handlingFile){
		this.handlingFile = handlingFile;
		this.type = TargetType.Device;
		boardList = new ArrayList<BoardData>();
		includeFileList = new ArrayList<File>();
		boardChangeListeners = new ArrayList<IBoardChangeListener>();
		dataChangeListeners = new ArrayList<IDataChangeListener>();		
	}	
	
	/**
	 * Callers use this to tell whether an include file's shared board has already been parsed.
	 */
	public boolean isSet() {
		if(boardList.size() > 0 || includeFileList.size() > 0){
			return true;
		}
		return false;
	}
	
	/**
	 * Leaves activeBoard on a fresh board that is not in boardList, so the next getActiveBoard
	 * replaces it. No listener is notified here, and the datasheet and type are kept.
	 */
	void reset(){
		boardList.clear();
		includeFileList.clear();
		externalData = null;
		activeBoard = new BoardDataImpl(); 
	}
		
	/**
	 * The field is updated before listeners run, so a listener that calls getActiveBoard sees the
	 * new board.
	 */
	private void changeBoard(BoardData oldBoard, BoardData newBoard){
		if(activeBoard == newBoard) return;
		
		activeBoard = newBoard;		
		for(IBoardChangeListener l:boardChangeListeners){
			l.boardChanged(oldBoard, newBoard);
		}				
	}
	
	public void dataChanged(TargetData data,Object field){
		for(IDataChangeListener l:dataChangeListeners){
			l.contentsChanged(data,field);
		}
	}
			
	/**
	 * Never returns null: a missing or removed active board is replaced by the first board, or by
	 * a new empty board that is added when the list is empty. For example, removing the active
	 * board A from [A, B, C] makes B active.
	 */
	public BoardData getActiveBoard() {
		if(activeBoard == null||!boardList.contains(activeBoard)){
			BoardData board = null;			
			if(boardList.size() == 0){
				board = new BoardDataImpl();
				addBoard(board);
			}else{
				board = boardList.get(0);							
			}
			// In the empty case addBoard has already made the new board active through its own
			// getActiveBoard call, so changeBoard here returns early and listeners hear of it
			// once.
			changeBoard(activeBoard,board);					
		}			
		return activeBoard;
	}
	
	/**
	 * A board not yet listed is added first; if addBoard rejects it (null or a name already used),
	 * the active board is left as it was.
	 */
	public void setActiveBoard(BoardData board) {
		if(!boardList.contains(board)){
			addBoard(board);			
			if(!boardList.contains(board)) return;
		}
		changeBoard(activeBoard,board);
	}
	
	/**
	 * A new listener is sent boardChanged(null, active) at once so it can sync with the current
	 * state.
	 */
	public void addBoardChangeListener(IBoardChangeListener listener) {
		if(listener != null){
			boardChangeListeners.add(listener);
			if(activeBoard != null){
				listener.boardChanged(null,activeBoard);
			}
		}
	}

	public void addDataChangeListener(IDataChangeListener listener) {
		if(listener != null){
			dataChangeListeners.add(listener);
		}
	}

	public void removeDataChangeListener(IDataChangeListener listener) {
		dataChangeListeners.remove(listener);
	}

	/**
	 * Rejects null, an already listed instance, or a board whose name equals a listed board's
	 * name. The first board accepted while none is active becomes active through getActiveBoard.
	 */
	public void addBoard(BoardData board) {
		if(board == null) return;
		
		BoardData b = null;
		Iterator<BoardData> i = boardList.iterator();
		while(i.hasNext()){
			b = i.next();
			if(b == board){
				return;
			}			
			if(b.getName().equals(board.getName())){
				return;
			}		
		}
		boardList.add(board);
		dataChanged(null,TargetDataType.Board);
		
		try{
			((TargetDataImpl)board).setContainer(this);
		}catch(ClassCastException e){
			// boards of other implementations keep no container
		}
		
		if(activeBoard == null){
			activeBoard = getActiveBoard();
		}
	}

	/**
	 * Listeners are notified only when the board was actually listed; removing the active board
	 * moves activity to the first remaining board or to a new empty one.
	 */
	public void removeBoard(BoardData board) {		
		if(boardList.remove(board)){
			dataChanged(null,TargetDataType.Board);
			if(activeBoard == board){
				activeBoard = getActiveBoard();
			}
		}		
	}

	/**
	 * The old boards are detached before the list is replaced, so the inheritance check below sees
	 * them as orphans. With null the list is emptied and no Board notification is sent from this
	 * method.
	 */
	public void setBoards(BoardData boards[]) {
		for(BoardData b : boardList){
			setContainer(b,null);
		}
		boardList.clear();
		
		if(boards != null){
			for(BoardData b : boards){
				boardList.add(b);
				setContainer(b,this);
			}
			dataChanged(null,TargetDataType.Board);
		}
		
		// drop inheritance from boards that no longer belong to any container
		for(BoardData b : boardList){
			BoardData inherits = b.getInheritsBoard();
			if(inherits == null) continue;
			
			// For example, if B inherits A and setBoards([B]) is called, A's container was cleared
			// above, so B's inheritance is dropped. A board inherited from an include file keeps
			// its container and is left alone.
			IDataContainer data = inherits.getContainer();
			if(data == null){
				try {
					b.setInheritsBoard(null);
				} catch (Exception e) {
					// ignored
				}
			}
		}		
		
		// Guarantees that the active board is one of the new boards, or a fresh one when the list
		// is empty.
		activeBoard = getActiveBoard();
	}
	
	private void setContainer(BoardData board, IDataContainer container){
		((TargetDataImpl)board).setContainer(container);
	}

	public BoardData[] getBoards() {		
		return boardList.toArray(new BoardData[]{});
	}

	/**
	 * Own boards come first, then the boards of every transitively included file, parsing any file
	 * not yet loaded. The contains check skips boards already collected, since each include's own
	 * getAllBoards recurses too.
	 */
	public BoardData[] getAllBoards() {
		if(includeFileList.size() == 0){
			return getBoards();
		} else {
			ArrayList<BoardData> list = new ArrayList<BoardData>();
			for(BoardData bd : boardList){
				list.add(bd);
			}
			for(File file : getAllIncludeFiles()){
				TargetBoard tb = DataFactoryDelegate.createTargetBoard(file,false);
				if(tb.isSet() == false){
					initializeIncludeFile(file);
				}
				for(BoardData bd : tb.getAllBoards()){
					if(list.contains(bd) == false){
						list.add(bd);		
					}
				}
			}
			return list.toArray(new BoardData[]{});
		}		
	}
	
	/**
	 * Parses the file first so its include chain can be checked. An exception is thrown when this
	 * handled file appears among that chain, and the file is not added when the same File instance
	 * is already among them. A successful add notifies with the File itself as the field.
	 */
	public void addIncludeFile(File srcFile) throws Exception{
		if(srcFile == null) return ;
		if(srcFile.equals(handlingFile)){
			return;
		}
		
		if(includeFileList.contains(srcFile) == false){		
			boolean isExit = false;
			File newFile = srcFile;
			initializeIncludeFile(newFile);
			TargetBoard tb = DataFactoryDelegate.createTargetBoard(newFile,false);			
			for(File f : tb.getAllIncludeFiles()){
				if(f == srcFile){
					isExit = true;
				}
				if(f.equals(handlingFile)){
					throw new Exception("include loop chain detected!");
				}
			}
			if(!isExit){
				includeFileList.add(srcFile);				
				dataChanged(null,srcFile);
			}
		}	

	}
	
	/**
	 * Does nothing when the shared board for this file already holds boards or includes. Otherwise
	 * it installs the parsed boards and the nested includes, ignoring their errors such as include
	 * loops, and then validates. Nested addIncludeFile calls parse deeper files in turn.
	 */
	private void initializeIncludeFile(File newFile) {
		TargetBoard tb = DataFactoryDelegate.createTargetBoard(newFile,false);
		if(tb.isSet()){
			return;
		}
		
		XMLParser parser = new DeviceParserImpl(newFile);
		parser.parse();
		BoardData bds[] = parser.getBoards();
		if(bds != null && bds.length > 0){
			tb.setBoards(bds);
		}
		for(File f : parser.getIncludeFiles()){
			try {
				tb.addIncludeFile(f);
			} catch (Exception e) {
				// ignored
			}
		}
		tb.validateData();
	}

	/**
	 * After removal, own boards that inherited from any board of that file, including boards it
	 * pulls in through its own includes, lose their inheritance.
	 */
	public void removeIncludeFile(File file) {
		if (includeFileList.remove(file)) {
			dataChanged(null,file);	
			
			TargetBoard inherits = DataFactoryDelegate.createTargetBoard(file, false);	

			for(BoardData board : inherits.getAllBoards()){
				for(BoardData b : boardList){
					if(b.getInheritsBoard() == board){
						try {
							b.setInheritsBoard(null);
						} catch (Exception e) {
							// ignored
						}
					}
				}
			}			
		}
	}
	
	public File[] getIncludeFiles() {
		return includeFileList.toArray(new File[]{});
	}
	
	/**
	 * Example: this includes [a], a includes [b] and b includes [c], so a's call returns [b, c]
	 * and the result is [a, b, c]. Loops are kept out by addIncludeFile, so the recursion ends.
	 */
	public File[] getAllIncludeFiles() {
		if(includeFileList.size() == 0) return new File[]{};
		
		ArrayList<File> list = (ArrayList<File>)includeFileList.clone();
		for(File f : includeFileList){			
			TargetBoard tb = DataFactoryDelegate.createTargetBoard(f,false);
			if(tb.isSet()==false){
				initializeIncludeFile(f);
			}
			for(File file : tb.getAllIncludeFiles()){
				if(list.contains(file)==false){
					list.add(file);
				}
			}
		}
		return list.toArray(new File[]{});
	}

	/**
	 * Returns an empty string when no datasheet is set.
	 */
	public String getDatasheet() {		
		return Tools.getString(datasheet);
	}

	/**
	 * Going from null to an empty string does not count as a change, so no notification is sent
	 * for it.
	 */
	public void setDatasheet(String dataSheet) {
		if(Tools.isChanged(this.datasheet,dataSheet))
		{
			this.datasheet = dataSheet;
			dataChanged(null,DataField.Datasheet);
		}
	}
	
	/**
	 * Returns the first problem found, or null. Include files are checked first, then the
	 * peripheral libraries and memory libraries of the active board. A library path that does not
	 * exist as given is tried again with the library's container string put in front.
	 */
	public String getError() {
		for (File file : includeFileList) {
			if (file.exists()==false) {
				return "Included file does not exist: " + file.getPath();		
			}
		}
		
		// This may create and add an empty board when none exists.
		BoardData activeBoard = getActiveBoard();
		for (PeripheralLib lib : (PeripheralLib[]) activeBoard.getAllLibrary(TargetDataType.PeripheralLib)) {
			if (lib.getLibrary().exists() == false) {
				String container = lib.getContainer();
				File file = new File (container + lib.getLibrary().getPath());
				if (file.exists() == false) {
					return "Imported peripheral library does not exist: " + lib.getLibrary().getPath();
				}
			}
		}
		for (MemoryLib lib : (MemoryLib[]) activeBoard.getAllLibrary(TargetDataType.MemoryLib)) {
			if (lib.getLibrary().exists() == false) {
				String container = lib.getContainer();
				File file = new File (container + lib.getLibrary().getPath());
				if (file.exists() == false) {
					return "Imported memory library does not exist: " + lib.getLibrary().getPath();
				}
			}
		}

		return null; // default: no errors
	}

	public void dispose() {		
		DataFactoryDelegate.destroyTargetBoard(handlingFile);
	}

	/**
	 * A blank name gives null, and except is skipped only among own boards. Include files are then
	 * searched in getAllIncludeFiles order, looking at each file's own boards only, and the first
	 * name match is returned.
	 */
	public TargetData resolveDataByName(String name, TargetDataType type, TargetData except) {
		if(Tools.isEmpty(name)) return null;
		
		for(BoardData board : boardList){
			if(board == except) continue;
			if(name.equals(board.getName())){			
				return board;
			}
		}
		
		File allincludeFiles[] = getAllIncludeFiles();
		for(File file : allincludeFiles){
			TargetBoard tb = DataFactoryDelegate.createTargetBoard(file, false);
			if(tb.isSet() == false){
				initializeIncludeFile(file);
			}
			for(BoardData board : tb.getBoards()){
				if(name.equals(board.getName())){
					return board;
				}
			}
		}		
		return null;
	}

	public Object getData() {		
		return externalData;
	}

	/**
	 * Runs the checks for names and then for memory, peripheral and register addresses on the own
	 * boards only; boards from include files are validated when they are parsed.
	 */
	public void validateData() {
		for(BoardData board:getBoards()){
			Validator.validateDataName(board);
			Validator.validateAllDataAddress(board, TargetDataType.Memory);
			Validator.validateAllDataAddress(board, TargetDataType.Peripheral);
			Validator.validateAllDataAddress(board, TargetDataType.Register);
		}
	}
	
	public void setData(Object data) {
		externalData = data;
	}
	
	public void setType(TargetType type){
		this.type = type;
	}

	public TargetType getType(){
		return this.type;
	}

	public void setIsSplited(boolean isSplited){
		this.isSplited = isSplited;
	}

	public boolean getIsSplited(){
		return this.isSplited;
	}
}
