/*
 * Callback that receives both the old and the new board.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

public interface IBoardChangeListener
{
	public void boardChanged(BoardData oldBoard, BoardData newBoard);
}
