/*
 * Stands for one category of a board's children in the tree, holding the board and the category
 * type. getDataType passes through only Peripheral, Register or Memory; any other stored type
 * yields null, which both label methods treat as unknown.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;

public class NodeData {

	private BoardData board;
	private TargetDataType dataType;

	public NodeData(BoardData board, TargetDataType type) {
		this.board = board;
		dataType = type;
	}

	public BoardData getBoardData() {
		return board;
	}

	public TargetDataType getDataType() {
		switch (dataType) {
		case Peripheral:
			return TargetDataType.Peripheral;
		case Register:
			return TargetDataType.Register;
		case Memory:
			return TargetDataType.Memory;
		default:
			return null;
		}
	}

}
