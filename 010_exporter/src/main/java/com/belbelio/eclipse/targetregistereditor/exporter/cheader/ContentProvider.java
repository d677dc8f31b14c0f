/*
 * Tree content for a File input: inputChanged builds a TargetBoard from the file, and getElements
 * returns it as the single root. Its children are boards; every board shows three category nodes
 * (Memory, Peripheral, Register), and each node's children come from the matching Tools lookup for
 * its board. getParent always returns null, so the tree is only navigated downward.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;

import java.io.File;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ContentProvider implements ITreeContentProvider {

	private File file;
	private TargetBoard target;
	/**
	 * Shared empty result returned for null, unknown or unmatched elements.
	 */
	private final Object[] EMPTY = new Object[0];

	@Override
	public Object[] getChildren(Object parentElement) {

		if (parentElement == null) {
			return EMPTY;
		}

		if (parentElement instanceof TargetBoard) {
			return getChildrenOfTarget(parentElement);
		} else if (parentElement instanceof BoardData) {
			return getChildrenOfBoard((BoardData) parentElement);
		} else if (parentElement instanceof NodeData) {
			NodeData node = (NodeData) parentElement;
			BoardData board = node.getBoardData();
			TargetDataType type = node.getDataType();
			if (type != null) {
				// Other data types fall through to EMPTY.
				switch (type) {
				case Peripheral:
					return Tools.getPeripheralData(board);
				case Register:
					return Tools.getRegisterData(board);
				case Memory:
					return Tools.getMemoryData(board);
				}
			}
		}
		return EMPTY;
	}

	@Override
	public Object getParent(Object element) {
		return null;
	}

	@Override
	public boolean hasChildren(Object element) {
		if (element instanceof TargetBoard) {
			TargetBoard tb = (TargetBoard) element;
			// A target with no boards is shown as a leaf.
			if (tb.getBoards().length > 0) {
				return true;
			}

		} else if (element instanceof BoardData) {
			// Boards always expand, because getChildrenOfBoard always returns three nodes.
			return true;
		} else if (element instanceof NodeData) {
			NodeData node = (NodeData) element;
			TargetDataType type = node.getDataType();
			if (type != null) {
				switch (type) {
				case Peripheral:
					if (Tools.getPeripheralData(node.getBoardData()).length > 0) {
						return true;
					}
					return false;
				case Register:
					if (Tools.getRegisterData(node.getBoardData()).length > 0) {
						return true;
					}
					return false;
				case Memory:
					if (Tools.getMemoryData(node.getBoardData()).length > 0) {
						return true;
					}
					return false;
				}
			}
		}
		return false;
	}

	@Override
	public Object[] getElements(Object inputElement) {
		// Returns null until a File input has been loaded through inputChanged.
		if (inputElement instanceof File && file != null) {
			return new Object[] { target };
		}
		return null;
	}

	@Override
	public void dispose() {

	}

	@Override
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if (newInput != null && newInput instanceof File) {
			File f = (File) newInput;
			// The board tree is rebuilt only when a different file arrives; the same file keeps
			// the cached target.
			if (!f.equals(file)) {
				file = f;
				target = DataFactory.createTargetBoard(file);
			}

		}
	}

	private Object[] getChildrenOfTarget(Object parentElement) {
		return ((TargetBoard) parentElement).getBoards();
	}

	private NodeData[] getChildrenOfBoard(BoardData board) {
		// Fixed display order Memory, Peripheral, Register, with new NodeData instances on every
		// call.
		NodeData[] nodes = new NodeData[3];
		nodes[0] = new NodeData(board, TargetDataType.Memory);
		nodes[1] = new NodeData(board, TargetDataType.Peripheral);
		nodes[2] = new NodeData(board, TargetDataType.Register);
		return nodes;
	}
}
