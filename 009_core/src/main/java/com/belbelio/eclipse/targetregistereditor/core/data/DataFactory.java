/*
 * Gives static creators for the board, memory, peripheral, register and other model objects, and
 * for TargetBoard, data splitters and group views. Every creator is forwarded to
 * DataFactoryDelegate, so callers depend only on the interfaces in this package. It also reads and
 * sets the validation mode.
 */
package com.belbelio.eclipse.targetregistereditor.core.data;

import com.belbelio.eclipse.targetregistereditor.core.impl.DataFactoryDelegate;

import java.io.File;

/**
 * The entry class of data model assembly.DataFactory can create new 
 * basic target data model.It also provide doorway to access
 * <code>TargetBoard</code>, which contains unique link to the board,memory,peripheral,etc,data.
 */
public class DataFactory
{
	
	/**
	 * Every member is static, so an instance adds nothing.
	 */
	public DataFactory()
	{
		
	}
	
	/**
	 * Creates a new Target object and populate that
	 * object from the data in the file
	 */
	public static TargetBoard createTargetBoard(File resource)
	{
		// Same as the two-argument form with renew false.
		return DataFactoryDelegate.createTargetBoard(resource, false);
	}
	
    /**
     * The renew flag is passed through unchanged; the SVD conversion passes its overWrite flag
     * here.
     */
    public static TargetBoard createTargetBoard(File resource, boolean renew)
    {
    	return DataFactoryDelegate.createTargetBoard(resource, renew);
    }
	
	public static BitFieldData createBitFieldData()
	{
		return DataFactoryDelegate.createBitField();
	}
	
	public static BoardData createBoardData()
	{
		return DataFactoryDelegate.createBoard();
	}
	
	public static EnumerationData createEnumerationData()
	{
		return DataFactoryDelegate.createEnumeration();
	}
	
	public static MapRuleData createMapRuleData()
	{
		return DataFactoryDelegate.createMapRule();
	}
	
	public static MemoryData createMemoryData()
	{
		return DataFactoryDelegate.createMemory();
	}
	
	public static PeripheralData createPeripheralData()
	{
		return DataFactoryDelegate.createPeripheral();
	}
	
	public static RegisterData createRegisterData()
	{
		return DataFactoryDelegate.createRegister();
	}
	
	public static ConcatRegData createConcatRegData()
	{
		return DataFactoryDelegate.createConcatReg();
	}
	
	public static PowerDomain createPowerDomain()
	{
		return DataFactoryDelegate.createPowerDomain();
	}
	
	public static SupportRule createSupportRule()
	{
		return DataFactoryDelegate.createSupportRule();
	}

	/**
	 * Maps seven TargetDataType values to their creators by identity comparison; any other value,
	 * or null, falls through to null. ConcatRegData, PowerDomain and SupportRule have creators
	 * above but are not reachable from here.
	 */
	public static TargetData createData(TargetDataType dataType)
	{
		if (dataType == TargetDataType.BitField)
		{
			return createBitFieldData();
		}
		else if (dataType == TargetDataType.Board)
		{
			return createBoardData();
		}
		else if (dataType == TargetDataType.Enum)
		{
			return createEnumerationData();
		}
		else if (dataType == TargetDataType.MapRule)
		{
			return createMapRuleData();
		}
		else if (dataType == TargetDataType.Memory)
		{
			return createMemoryData();
		}
		else if (dataType == TargetDataType.Peripheral)
		{
			return createPeripheralData();
		}
		else if (dataType == TargetDataType.Register)
		{
			return createRegisterData();
		}

		return null;
	}

	/**
	 * Declares a checked Exception; the SVD conversion passes the destination's directory with a
	 * trailing separator, false for needSyn and true for fromCmd.
	 */
	public static DataSpliter createDataSpliter(String dir,File tcf,boolean needSyn,boolean fromCmd) throws Exception
	{
		return DataFactoryDelegate.createDataSpliter(dir, tcf, needSyn, fromCmd);
	}
	
	public static GroupView createGroupView(GroupView.ViewType type, String groupId,String groupName,PeripheralData periData)
	{
		return DataFactoryDelegate.createGroupView(type, groupId,groupName,periData);
	}
	
	public static ValidationMode getValidateMode()
	{
		return DataFactoryDelegate.getValidateMode();
	}
	
	/**
	 * Takes the target along with the mode, unlike getValidateMode, which takes nothing.
	 */
	public static void setValidateMode(ValidationMode mode, TargetBoard target)
	{
		DataFactoryDelegate.setValidateMode(mode, target);
	}
}
