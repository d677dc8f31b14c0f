/*
 * Stands for a group node in the outline tree by pairing a board with an outline page type. The
 * label provider asks it for its board, for the icon family given by its page, and for the data
 * type whose items decide that node's status.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

class NodeData {

	private BoardData board;

	private TargetPageType pageType;

	NodeData(BoardData board, TargetPageType type) {
		this.board = board;
		pageType = type;
	}

	public BoardData getBoard() {
		return board;
	}

	public TargetPageType getPageType() {
		return pageType;
	}

	/**
	 * Each page maps to one data type. A page not listed gives null, which the label provider
	 * reads as right with no check.
	 */
	public TargetDataType getDataType() {
		switch (pageType) {

		case Enumeration:
			return TargetDataType.Enum;

		case Register:
			return TargetDataType.Register;

		case MapRule:
			return TargetDataType.MapRule;

		case Memory:
			return TargetDataType.Memory;

		case Peripheral:
			return TargetDataType.Peripheral;

		case Configuration:
			return TargetDataType.Configurations;
			
		case Concat_Register:
			return TargetDataType.Concat_Register;
			
		case Power_Domain:
			return TargetDataType.PowerDomain;
			
		case ToolsInfo:
			return TargetDataType.ToolsInfo;
		default:
			break;

		}
		return null;
	}
	
	

}
