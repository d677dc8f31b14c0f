/*
 * Parses a peripheral library XML document into one placeholder board named dummyBoard, which
 * getBoards returns as its only board. parseDocument loads enumerations, peripherals and
 * registers, then resolves the base references gathered in unresolvedBaseMap in two passes. The
 * first pass finds each base peripheral by name up the board inheritance chain. The second applies
 * the result as relative data or, in DS5 mode, as an expression.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.IMemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class PeripheralLibParserImpl extends XMLParserImpl
{
	private boolean splited = false;

	public PeripheralLibParserImpl(File pcfFile)
	{
		super(pcfFile);
	}

	@Override
	protected void init()
	{
		super.init();
		currentBoard = DataFactory.createBoardData();
		currentBoard.setName("dummyBoard");
	}

	@Override
	public BoardData[] getBoards()
	{
		return new BoardData[] { currentBoard };
	}

	@Override
	public File[] getIncludeFiles()
	{
		return new File[0];
	}

	@Override
	public boolean getSplited()
	{
		return splited;
	}
	
	@Override
	protected void parseDocument(Document doc)
	{
		Element root = doc.getDocumentElement();
		// Any non-empty is_splited value marks the library as split; the value itself is not
		// checked.
		if (!Tools.isEmpty(root.getAttribute("is_splited")))
			splited = true;
		addEnumeration(currentBoard, root);
		addPeripheral(currentBoard, root);
		addRegisters(currentBoard, root);
		 // Insertion order is kept, so the second pass visits entries in the order the first pass
		 // stored them.
		 HashMap<IMemoryData,Object> baseMap=new LinkedHashMap<IMemoryData,Object>();
		for (TargetData data : unresolvedBaseMap.keySet())
		{
			// A cancel returns before the remaining entries and the whole second pass.
			if (isCanceled)
				return;
			String s = unresolvedBaseMap.get(data);
			IMemoryData md = (IMemoryData) data;
			IDataContainer container = data.getContainer();
			TargetData td = null;
			// look up the base peripheral through the board inheritance chain
			while (container instanceof BoardData)
			{
				td = container.resolveDataByName(s, TargetDataType.Peripheral,
						null);
				if (td != null)
					break;
				// The loop stops when a base is found or the chain leaves BoardData containers,
				// leaving td null if no board defines the name.
				container = ((BoardData) container).getInheritsBoard();
			}

			// A base that is not IMemoryData throws ClassCastException, and that entry is left out
			// of baseMap.
			try 
			{
				if(Validator.getMode().equals(ValidationMode.DS5Mode))
				{
					if (td == null)
					{
						md.setExpression(s);
						baseMap.put(md, s);
					}else
					{
						IMemoryData base = (IMemoryData)td;
						baseMap.put(md, base);
					}
				}else
				{
					// Outside DS5 mode an unresolved name gives a null base, which is stored as
					// null, so the second pass skips it.
					IMemoryData base = (IMemoryData)td;
					md.setRelativeToData(base);
					baseMap.put(md, base);
				}
			}catch(ClassCastException e)
			{
			}
		}
		for (Map.Entry<IMemoryData, Object> md:baseMap.entrySet())
		{
			Object obj=md.getValue();
			if (obj instanceof IMemoryData)
			{
				md.getKey().setRelativeToData(
						(IMemoryData) obj);
				continue;
			}
			// Only names left unresolved in DS5 mode reach here, and their text becomes the key's
			// expression.
			if (Validator.getMode().equals(ValidationMode.DS5Mode))
			{
				md.getKey().setIsExpression(true);
				md.getKey().setExpression((String) obj);
			}
		}
	}

	@Override
	protected String getSchema()
	{
		return "peripheralLib.xsd";
	}

	@Override
	protected TargetType getTargetType()
	{
		return TargetType.PeripheralLib;
	}
}
