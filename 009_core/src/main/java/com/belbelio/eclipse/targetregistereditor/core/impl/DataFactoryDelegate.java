/*
 * Creates the editor's data objects, parsers and writers through static methods. Target boards are
 * cached per File in a static map, so repeated calls for one file return the same board until
 * destroyTargetBoard drops it. createXMLWriter reads that cached board to choose a writer, while
 * createXMLParser chooses by file extension first and then by XMLTypeChecker. Validation mode
 * calls pass straight through to Validator, and the remaining create methods return a new object
 * on each call.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.cmsis.CMSISXMLParser;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.data.ValidationMode;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLWriter;

import java.io.File;
import java.io.OutputStream;
import java.util.HashMap;

public class DataFactoryDelegate {

    /**
     * Keyed by File, so lookups depend on File.equals, which compares abstract path names; a
     * relative and an absolute path to the same file get separate boards.
     */
    private static final HashMap<File, TargetBoardImpl> map = new HashMap<File, TargetBoardImpl>();
    
    public static TargetBoard createTargetBoard(File file, boolean clear)
    {
        TargetBoardImpl target = map.get(file);
        // clear only affects a board that is already cached; a newly created board is returned as
        // built, without a reset.
        if (target == null)
        {
            target = new TargetBoardImpl(file);
            map.put(file, target);
        }else if (clear)
        {
            target.reset();
        }
        
        return target;
    }
    
    public static BitFieldData createBitField()
    {
        return new BitFieldDataImpl();
    }
    
    public static BoardData createBoard()
    {
        return new BoardDataImpl();
    }
    
    public static EnumerationData createEnumeration()
    {
        return new EnumerationDataImpl();
    }
    
    public static MapRuleData createMapRule()
    {
        return new MapRuleDataImpl();
    }

    public static MemoryData createMemory()
    {
        return new MemoryDataImpl();
    }
    
    public static PeripheralData createPeripheral()
    {
        return new PeripheralDataImpl();
    }
    
    public static RegisterData createRegister()
    {
        return new RegisterDataImpl();
    }
    
    public static ConcatRegData createConcatReg() {
        return new ConcatRegDataImpl();
    }
    
    public static PowerDomain createPowerDomain()
    {
        return new PowerDomainImpl();
    }
    
    static void destroyTargetBoard(File file)
    {
        // After removal, the next createTargetBoard call for the file builds and caches a new
        // board.
        if (map.get(file) != null)
        {
            map.remove(file);
        }
    }

    /*
     * To create corresponding XMLParser based on file type checking
     */
    public static XMLParser createXMLParser(File tcfFile) {
        // Files ending in .xml or .svd, in any letter case, get the CMSIS parser without being
        // read; for any other file the XMLTypeChecker result decides.
        if (tcfFile.getName().toLowerCase().endsWith(".xml") ||     //$NON-NLS-1$
            tcfFile.getName().toLowerCase().endsWith(".svd"))       //$NON-NLS-1$
                return new CMSISXMLParser(tcfFile);    
        XMLTypeChecker checker = new XMLTypeChecker(tcfFile);
        TargetType type = checker.getXMLType();
        switch(type)
        {
        case PeripheralLib:
            return new PeripheralLibParserImpl(tcfFile);
        case MemoryLib:
            return new MemoryLibParserImpl(tcfFile);
        // Device and any other type share the default branch, so an unlisted type is parsed as a
        // device file.
        case Device:
            default:
                return new DeviceParserImpl(tcfFile);
        }
        
    }
    
    /*
     *  To create corresponding XMLWriter based on file type checking.
     */
    public static XMLWriter createXMLWriter(File tcfFile, OutputStream out) {
        
        // Passing false keeps an existing board's content; if none is cached yet, this creates and
        // caches a new board for the file as a side effect.
        TargetBoard target = createTargetBoard(tcfFile, false);
        TargetType type = target.getType();
        // The writer is chosen from the cached board's type, not from the file's name or content.
        switch(type)
        {
        case PeripheralLib:
            return new PeripheralLibWriterImpl(tcfFile, out);
        case MemoryLib:
            return new MemoryLibWriterImpl(tcfFile, out);
        case Device:
            // As with the parser, Device and any unlisted type get the device writer.
            default:
                return new DeviceWriterImpl(tcfFile, out);
        }
    }
    
    public static SupportRule createSupportRule()
    {
        return new SupportRuleImpl();
    }

    public static ValidationMode getValidateMode() {
        return Validator.getMode();
    }

    public static void setValidateMode(ValidationMode mode, TargetBoard target) {
        Validator.setMode(mode, target);
    }

    public static DataSpliter createDataSpliter(String dir, File tcf, boolean needSyn, boolean fromCmd) throws Exception {
        return new DataSpliterImpl(dir, tcf, needSyn, fromCmd);
    }
    
    public static GroupView createGroupView(
            GroupView.ViewType type,
            String grpId,
            String grpName,
            PeripheralData periData) {
        return new GroupViewImpl(type, grpId, grpName, periData);
    }

}
