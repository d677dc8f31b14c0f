/*
 * Builds the peripheralLib root element when a target configuration is written out as a peripheral
 * library. The namespace and schema attributes are always set, and is_splited only when the target
 * is split. Content is added only when the file yields exactly one board: its peripherals, the
 * registers not tied to any peripheral, then its enumerations.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;

import org.w3c.dom.Element;

public class PeripheralLibWriterImpl extends XMLWriterImpl
{
	private static final String isSplited = "true";

	public PeripheralLibWriterImpl(File tcfFile, OutputStream out)
	{
		super(tcfFile, out);
	}

	@Override
	public Element createRootElement(File tcfFile)
	{
		TargetBoard target = DataFactory.createTargetBoard(tcfFile);
		Element root = doc.createElement("peripheralLib");
		if (target.getIsSplited())
			setAttribute(root, "is_splited", isSplited);
		setAttribute(root, "xmlns", "http://com.belbelio.targetconfigurationeditor");
		setAttribute(root, "xmlns:xsi", "http://www.w3.org/2001/XMLSchema-instance");
		setAttribute(root, "xsi:schemaLocation",
				"http://com.belbelio.targetconfigurationeditor peripheralLib.xsd");
		BoardData[] boards = target.getBoards();
		if (boards.length == 1)
		{
			BoardData board = boards[0];
			addPeripheral(root, boards[0], 2);
			RegisterData regDatas[]=board.getRegisters();
			ArrayList<RegisterData> unusedReg = new ArrayList<RegisterData>();
			// Registers with a referenced peripheral are left out here, so only standalone
			// registers go into this list.
			for (RegisterData reg:regDatas)
			{
				if (reg.getRefPeripheral()==null)
					unusedReg.add(reg);
			}
			addRegister(root, unusedReg.toArray(new RegisterData[0]),2);
			addEnumeration(root, board.getEnumerations(), 2);
			return root;
		} else
		{
			//multi-boards not allow to merge into library
			return root;
		}
	}
}
