/*
 * Supplies a library file's peripherals as PeripheralData objects that are reused across calls.
 * The one-argument getPeripherals builds a TargetBoard from the inherited lib file and keeps its
 * single board in libBoard. It then passes that board to the three-argument overload. The overload
 * matches each board peripheral against the class-wide storedList. It returns stored entries owned
 * by the requested library, or stores and returns a fresh copy.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralLib;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;

class PeripheralLibImpl extends LibraryDataImpl implements PeripheralLib
{
	private BoardData libBoard;
	/**
	 * Static, so entries stored by any instance are seen by all of them. It is only appended to
	 * here, so a copy made once is found again by later calls.
	 */
	private static ArrayList<PeripheralData> storedList=new ArrayList<PeripheralData>();

	PeripheralLibImpl(String id, String name, String base, File lib)
	{
		super(id, name, base, lib);
	}

	@Override
	public PeripheralData[] getPeripherals(PeripheralLib pLib)
	{
		BoardData libBoardData=null;
		ArrayList<PeripheralData> pdArray=new ArrayList<PeripheralData>();
		TargetBoard target=DataFactory.createTargetBoard(lib);
		BoardData[] boards=target.getBoards();
		// A file that yields zero boards or several boards falls through to the empty array at the
		// end.
		if (boards.length==1)
			libBoardData=boards[0];
		if (libBoard==null&&libBoardData!=null)
		{
			libBoard=libBoardData;
			return getPeripherals(libBoard, pLib,pdArray);
		}else
			if (libBoard!=null&&libBoardData!=null)
			{
				// After either branch, libBoard holds the board just parsed, so the cached board
				// is refreshed on every call.
				if (!libBoard.equals(libBoardData))
					libBoard=libBoardData;
				return getPeripherals(libBoard, pLib, pdArray);
			}
		return new PeripheralData[0];
	}

	public PeripheralData[] getPeripherals(BoardData libBoard, PeripheralLib pLib,ArrayList<PeripheralData> pdArray)
	{
		PeripheralData[] pds=libBoard.getPeripherals();
		for (PeripheralData pd : pds)
		{
		boolean hasFound=false;
		// Every stored entry is checked, so several matches for the same peripheral and library
		// are all added.
		for (int storedIndex=0;storedIndex<storedList.size();storedIndex++)
		{
			// equalsTo runs while the stored entry's library is null. The saved reference is
			// restored on both branches, so entries keep their library after the scan.
			PeripheralLibImpl temp=((PeripheralDataImpl)storedList.get(storedIndex)).getLibrary();
			((PeripheralDataImpl)storedList.get(storedIndex)).setLibrary(null);
			if (storedList.get(storedIndex).equalsTo(pd))
			{
				((PeripheralDataImpl)storedList.get(storedIndex)).setLibrary(temp);
				// A match counts only when the stored entry belongs to pLib. A peripheral stored
				// only under other libraries gets a new copy.
				if (((PeripheralDataImpl)storedList.get(storedIndex)).getLibrary().equals(pLib))
				{
					pdArray.add(storedList.get(storedIndex));
					hasFound=true;
				}
			}else
				((PeripheralDataImpl)storedList.get(storedIndex)).setLibrary(temp);
		}
		if (!hasFound)
		{
			PeripheralData newPd=DataFactory.createPeripheralData();
			copyPeripheralData(newPd,pd);
			storedList.add(newPd);
			pdArray.add(newPd);
		}
		}	
		return pdArray.toArray(new PeripheralData[0]);
	}

	private void copyPeripheralData(PeripheralData pd, PeripheralData data)
	{
		pd.setName(data.getName());
		pd.setAccess(data.getAccess());
		pd.setAddressType(data.getAddressType());
		pd.setConditional(data.isConditional());
		pd.setDescription(data.getDescription());
		pd.setExpression(data.getExpression());
		pd.setExtData(data.getExtData());
		pd.setGUIName(data.getGUIName());
		pd.setIsExpression(data.isExpression());
		pd.setOffset(data.getOffset());
		pd.setOffsetCanCompute(data.offsetCanCompute());
		pd.setRegisters(data.getRegisters());
		pd.setRelativeToData(data.getRelativeToData());
		pd.setSize(data.getSize());
		pd.setType(data.getType());
		pd.setWidth(data.getWidth());
		((PeripheralDataImpl)pd).setRefPowerDomain(data.getRefPowerDomain());
		((TargetDataImpl)pd).setContainer(data.getContainer());
		// Copies every non-final field declared on the source's own runtime class, static ones
		// included. Superclass fields are covered only by the setters above. A field that fails to
		// copy is skipped silently.
		for (Field f:data.getClass().getDeclaredFields())
		{
			if (!Modifier.isFinal(f.getModifiers()))
			{
				f.setAccessible(true);
				try
				{
					f.set(pd, f.get(data));
				} catch (IllegalArgumentException e)
				{
				} catch (IllegalAccessException e)
				{
				}
			}
		}
	}
}
