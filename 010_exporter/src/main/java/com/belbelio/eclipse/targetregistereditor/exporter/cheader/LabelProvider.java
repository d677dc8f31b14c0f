/*
 * Supplies the icon and text for each element in the C header exporter's tree: target, board,
 * peripheral, register and memory data objects, and NodeData group nodes that stand for one
 * category under a board. All five images are created once in the constructor and reused until
 * dispose, so getImage hands out shared instances rather than new ones. Names of data objects go
 * through Tools.getNameString. A TargetBoard is labelled with the name of the file passed to the
 * constructor.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.cheader;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.exporter.share.Tools;
import com.belbelio.targetconfigurationeditor.cexporter.Activator;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

public class LabelProvider implements ILabelProvider {

	/**
	 * Owned by this provider: created in initImage and released in dispose, so callers must not
	 * dispose the images they receive.
	 */
	private Image imgTarget, imgBoard, imgPeri, imgRegister, imgMemory;
	private File file;

	public LabelProvider(File file) {
		this.file = file;
		initImage();
	}

	/**
	 * Listeners are ignored; this provider never fires label-change events.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {
	}

	@Override
	public void dispose() {
		if (imgTarget != null) {
			imgTarget.dispose();
		}
		if (imgBoard != null) {
			imgBoard.dispose();
		}
		if (imgPeri != null) {
			imgPeri.dispose();
		}
		if (imgRegister != null) {
			imgRegister.dispose();
		}
		if (imgMemory != null) {
			imgMemory.dispose();
		}
	}

	@Override
	public Image getImage(Object element) {
		// TargetBoard is tested before BoardData, so an element that matches both gets the target
		// icon.
		if (element instanceof TargetBoard) {
			return imgTarget;
		} else if (element instanceof BoardData) {
			return imgBoard;
		} else if (element instanceof PeripheralData) {
			return imgPeri;
		} else if (element instanceof RegisterData) {
			return imgRegister;
		} else if (element instanceof MemoryData) {
			return imgMemory;
		} else if (element instanceof NodeData) {
			// Group nodes have no icon of their own and borrow the icon of the category they hold;
			// a type with no case falls through to null, meaning no icon.
			NodeData node = (NodeData) element;
			TargetDataType type = node.getDataType();
			if (type != null) {
				switch (type) {
				case Peripheral:
					return imgPeri;
				case Register:
					return imgRegister;
				case Memory:
					return imgMemory;
				default:
					break;
				}
			}
		}
		return null;
	}

	@Override
	public String getText(Object element) {
		if (element == null) {
			return "<Undefined>";
		}

		// TargetBoard is tested ahead of TargetData, so it shows the file name rather than a data
		// name.
		if (element instanceof TargetBoard) {
			return file.getName();
		} else if (element instanceof TargetData) {
			TargetData t = (TargetData) element;
			return Tools.getNameString(t.getName());
		} else if (element instanceof NodeData) {
			// Category nodes show a fixed heading, e.g. a Register node shows
			// CHeadConstants.register.
			TargetDataType type = ((NodeData) element).getDataType();
			switch (type) {
			case Peripheral:
				return CHeadConstants.peripheral;
			case Register:
				return CHeadConstants.register;
			case Memory:
				return CHeadConstants.memory;
			default:
				break;
			}
		}
		// Element types with no match get the same placeholder as null.
		return "<Undefined>";
	}

	@Override
	public boolean isLabelProperty(Object element, String property) {
		// Returning false tells viewers that no property change ever alters a label.
		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {
	}

	private void initImage() {
		imgTarget = createImage("icons/sample.gif");
		imgBoard = createImage("icons/board.png");
		imgPeri = createImage("icons/peripheral.png");
		imgRegister = createImage("icons/register.png");
		imgMemory = createImage("icons/memory.png");
	}

	/**
	 * Resolves the path through the plug-in Activator; each call makes a new Image, which is why
	 * dispose must release every one.
	 */
	private Image createImage(String path) {
		return Activator.getImageDescriptor(path).createImage();
	}

}
