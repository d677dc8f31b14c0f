/*
 * Splits the target configuration boards read from a file into a main device file plus memory and
 * peripheral library files inside a per-board container directory, and records each file it
 * creates. When the split flag is set, the constructor runs doSplit, which loads the boards and
 * then handles each board in turn. For each board it works out the container path and clears the
 * old container. If the board has memory or peripherals and the run is not from the command line,
 * it builds the main board and then the library files. copyBoardData fills the shared memory and
 * peripheral lists that the two split methods then consume, so it must run first, and the lists
 * are cleared again before the next board.
 */
package com.belbelio.eclipse.targetregistereditor.core.impl;

import com.belbelio.eclipse.targetregistereditor.core.convert.TargetConfigurationEditorException;
import com.belbelio.eclipse.targetregistereditor.core.data.ARMConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.AppLoad;
import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.CPUInfo;
import com.belbelio.eclipse.targetregistereditor.core.data.ConcatRegData;
import com.belbelio.eclipse.targetregistereditor.core.data.CrossTrigger;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.DataSpliter;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.GroupView;
import com.belbelio.eclipse.targetregistereditor.core.data.IDataContainer;
import com.belbelio.eclipse.targetregistereditor.core.data.LibraryData;
import com.belbelio.eclipse.targetregistereditor.core.data.MapRuleData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.Monitor;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RTOSConfig;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLFactory;
import com.belbelio.eclipse.targetregistereditor.core.xml.XMLParser;

import java.io.File;
import java.util.ArrayList;

/**
 * Files are created through DataFactory, and getResult hands back everything created in one pass.
 */
public class DataSpliterImpl implements DataSpliter
{
	/**
	 * Grows across all boards and is never cleared, so getResult returns every file from every
	 * board in creation order: main file, memory library, then one per peripheral.
	 */
	private ArrayList<File>fileList = new ArrayList<File>();
	
	/**
	 * Gates the whole split in the constructor.
	 */
	private boolean splitOption=false;
	
	/**
	 * Per-board working list of memories, filled by copyBoardData instead of being copied to the
	 * main board, then written into the single memory library.
	 */
	private ArrayList<MemoryData>mList=new ArrayList<MemoryData>();
	
	/**
	 * Per-board working list of peripherals, filled by copyBoardData, each one later written to
	 * its own peripheral library.
	 */
	private ArrayList<PeripheralData>pList=new ArrayList<PeripheralData>();
	
	
	/**
	 * All work happens in the constructor, so results are available through getResult as soon as
	 * construction returns; any failure from parsing or file creation propagates as an exception.
	 */
	public DataSpliterImpl(String dir,File tcfFile,boolean needSyn,boolean fromCmd)throws Exception
	{
		if(splitOption)
		{
			this.doSplit(dir,tcfFile,needSyn,fromCmd);
		}
	}
	
    private void doSplit(String dir,File tcfFile,boolean needSyn,boolean fromCmd) throws Exception
    {
       	BoardData[]boards = this.getBoards(tcfFile,needSyn);
       
       	boolean needSplit=false;
       
 
       // Both working lists are cleared before each board so one board's memories and peripherals
       // never end up in the next board's libraries.
       for(BoardData bd:boards)
       { 
           this.mList.clear();
           
           this.pList.clear();
           
           needSplit=this.checkData(bd);
           
           String container=null;
       
           // For an unnamed board the container takes its name from the configuration file, e.g.
           // dir "/ws" and file "cfg.tcf" give "/ws/.cfg_Undefined_lib".
           if(Tools.isEmpty(bd.getName()))
           {
               String tcfFileName=tcfFile.getName().substring(0,tcfFile.getName().lastIndexOf("."));
               
               container = dir+File.separator+"."+tcfFileName+"_Undefined"+"_lib";
           }
           else
           {
        	   // For a named board outside the command line, illegal file-name characters are
        	   // replaced first, e.g. board "A:B" on Windows gives container "/ws/.A_B_lib".
        	   if(!fromCmd)
        	   {
        		   String name = this.validateName(bd.getName());
        		   
        		   container = dir+File.separator+"."+name+"_lib";
        	   }
        	   else
        	   {
                  String name=tcfFile.getName();
                
                  if(name.contains("."))
                  {
                     name=name.substring(0,name.lastIndexOf("."));
                  }
                
                  container = dir+name+File.separator+"lib";
        	   }
           }
           
           String paths = dir+File.separator;
           
           // The old container contents are cleared only outside the command line, and before any
           // new files are created, so stale libraries do not survive a re-split.
           if(!fromCmd)
           {
        	   this.deleteFile(container);   
           }
           // Boards with neither memory nor peripherals produce no files; the main board must be
           // built before the library splits because they register their libraries on it.
           if(needSplit&&!fromCmd)
           {
        	    BoardData mainBoard =this.createMainBoard(bd,container,fromCmd);
               
                this.splitDataAccordMemoryLib(mainBoard,container,fromCmd);
                
                this.splitDataAccordPeriLib(mainBoard,container,fromCmd);
                
                this.splitDataGroupViewFile(mainBoard,container,fromCmd);
           }
       }
    }

	/**
	 * The main file and board are created first, and the new board is attached to the target
	 * before validateData runs on it.
	 */
	private BoardData createMainBoard(BoardData bd,String container,boolean fromCmd) throws Exception
	{
		// The last path segment of the container, e.g. ".board1_lib" for "/ws/.board1_lib", which
		// gives the main file name "board1_main.tcf".
		String fileNameWithLib=container.substring(container.lastIndexOf(File.separator)+1);
		
		/*
		 * Outside the command line the container name is ".<name>_lib", so the leading "." and
		 * the "_lib" suffix are stripped; from the command line the container name is used as is.
		 */
		
		String fileName=null;
		if(!fromCmd)
		{
			fileName = fileNameWithLib.substring(1,fileNameWithLib.lastIndexOf("_"))+"_main.tcf";	
		}
		else
		{
			fileName=fileNameWithLib+"_"+"main.tcf";
		}
		
		String name=this.validateName(fileName);
        
		File file=new File(container+File.separator+name);
		
		// Recorded before the board contents exist, so the list order reflects creation order.
		fileList.add(file);
		
		TargetBoard target=DataFactory.createTargetBoard(file,true);
		
		target.setType(TargetType.Device);
		
		BoardData mainBoard=DataFactory.createBoardData();
		
		this.copyBoardData(bd,mainBoard,container);
		
		target.addBoard(mainBoard);
		
		target.validateData();
		
		return mainBoard;
	}
	
	/**
	 * Copies scalar settings and every sub-configuration that reports isSet into the new board's
	 * own objects. Memories and peripherals are diverted into mList and pList instead of being
	 * added, and existing library entries are re-registered with the given container as their
	 * project path.
	 */
	private void copyBoardData(BoardData oldData,BoardData newData,String container)
	{
		newData.setName(oldData.getName());
		newData.setDescription(oldData.getDescription());
		newData.setCategory(oldData.getCategory());
		newData.setType(oldData.getType());
        newData.setSw_bkpts(oldData.getSw_bkpts());
        newData.setConnectMode(oldData.getConnectMode());
        newData.setDisconnectMode(oldData.getDisconnectMode());
        newData.setTrustZone(oldData.getTrustZone());
        newData.setPowerDomainSupport(oldData.getPowerDomainSupport());
        newData.setEndianess(oldData.getEndianess());
        newData.setSw_bkpts(oldData.getSw_bkpts());
        newData.setExternalFile(oldData.getExternalFile());
        newData.setCurrentLanguage(oldData.getCurrentLanguage());
        
        // Each optional block is copied only when isSet is true, so unset blocks stay at the new
        // board's defaults.
        CPUInfo oldInfo=oldData.getCPUInfo();
        
        if(oldInfo.isSet())
        {
        	CPUInfo newInfo=newData.getCPUInfo();
        	
        	newInfo.setCPUs(oldInfo.getCPUAllowed());
        	
        	for(String tool:oldInfo.getAllTools())
        	{
        		String options=oldInfo.getOptions(tool);
        		
        		newInfo.addToolOption(tool, options);
        	}
        }
        
        RTOSConfig oldCfg=oldData.getRTOSConfig();
        
        if(oldCfg.isSet())
        {
        	RTOSConfig newCfg=newData.getRTOSConfig();
        	
        	newCfg.setBaseAddr(oldCfg.getBaseAddr());
        	newCfg.setCpuId(oldCfg.getCpuId());
        	newCfg.setEventCapture(oldCfg.isEventCapture());
        	newCfg.setExitOptions(oldCfg.getExitOptions());
        	newCfg.setLoadWhen(oldCfg.getLoadWhen());
        	newCfg.setRsd(oldCfg.getRsd());
        	newCfg.setSystemStop(oldCfg.getSystemStop());
        	newCfg.setVendor(oldCfg.getVendor());	
        }
        
        // newARMCfg stays null unless the old ARM configuration is set, so the stack/heap,
        // semihosting and vector settings below are copied only in that same case.
        ARMConfig oldARMCfg=oldData.getARMConfig();
        ARMConfig newARMCfg=null;
        if(oldARMCfg.isSet())
        {
        	newARMCfg=newData.getARMConfig();
        	
        	newARMCfg.setTopMemory(oldARMCfg.getTopMemory());
        	newARMCfg.setVectorCatch(oldARMCfg.isVectorCatch());
        }
        if(newARMCfg!=null)
        {
        	ARMConfig.StackHeap oldHeap=oldARMCfg.StackHeap();
        	ARMConfig.StackHeap newHeap=newARMCfg.StackHeap();
        	
        	newHeap.setHeapBase(oldHeap.getHeapBase());
        	newHeap.setHeapSize(oldHeap.getHeapSize());
        	newHeap.setStackBottom(oldHeap.getStackBottom());
        	newHeap.setStackSize(oldHeap.getStackSize());
        	
        	ARMConfig.Semihosting oldHst=oldARMCfg.Semihosting();
        	ARMConfig.Semihosting newHst=newARMCfg.Semihosting();
        	
        	newHst.setArm_svc_num(oldHst.getArm_svc_num());
        	newHst.setEnabled(oldHst.isEnabled());
        	newHst.setThumb_svc_num(oldHst.getThumb_svc_num());
        	newHst.setVector(oldHst.getVector());
        	
        	ARMConfig.Vectors oldVec=oldARMCfg.Vectors();
        	ARMConfig.Vectors newVec=newARMCfg.Vectors();
        	
        	newVec.setAddress(oldVec.isAddress());
        	newVec.setD_Abort(oldVec.isD_Abort());
        	newVec.setError(oldVec.isError());
        	newVec.setFIQ(oldVec.isFIQ());
        	newVec.setIRQ(oldVec.isIRQ());
        	newVec.setP_Abort(oldVec.isP_Abort());
        	newVec.setReset(oldVec.isReset());
        	newVec.setSVC(oldVec.isSVC());
        	newVec.setUndefined(oldVec.isUndefined());
        	
        }
        
        Monitor oldMon=oldData.getMonitor();
        if(oldMon.isSet())
        {
        	Monitor newMon=newData.getMonitor();
        	
        	newMon.setOption(oldMon.getOption());
        	newMon.setType(oldMon.getType());
        }
      
        CrossTrigger oldCrt=oldData.getCrossTrigger();
        if(oldCrt.isSet())
        {
        	CrossTrigger newCrt=newData.getCrossTrigger();
        	
        	for(String inDis:oldCrt.getInDis())
        	{
        		newCrt.addInDis(inDis);
        	}
        	
        	for(String inEna:oldCrt.getInEna())
        	{
        		newCrt.addInEna(inEna);
        	}
        	
        	for(String outDis:oldCrt.getOutDis())
        	{
        		newCrt.addOutDis(outDis);
        	}
        	
        	for(String outEna:oldCrt.getOutEna())
        	{
        		newCrt.addOutEna(outEna);
        	}
        }
        
        AppLoad oldApp=oldData.getAppLoad();
        
        if(oldApp.isSet())
        {
        	AppLoad newApp=newData.getAppLoad();
        	
        	newApp.setLoadCommand(oldApp.getLoadCommand());
        	newApp.setLoadSetPc(oldApp.getLoadSetPc());
        	newApp.setLoadUsing(oldApp.getLoadUsing());
        	
        	for(String inc:oldApp.getIncludeOnLoad())
        	{
        		newApp.addIncludeOnLoad(inc);
        	}
        	
        }
        // Power domains, group views and the register-related items below are added as the same
        // objects, not copies.
        for(PowerDomain pd:oldData.getPowerDomain())
        {
        	newData.addPowerDomain(pd);
        }
		
		
		// Deferred to splitDataAccordMemoryLib, which puts these into the memory library file
		// rather than the main board.
		for(MemoryData md:oldData.getMemory())
		{
			this.mList.add(md);
			
		}
		
		for(PeripheralData pd:oldData.getPeripherals())
		{
			this.pList.add(pd);
		}
		
		newData.addData(oldData.getUnassociatedData());
		
		// Only registers without a referenced peripheral stay on the main board; bit fields and
		// their enumerations are added for every register.
		for(RegisterData rd:oldData.getRegisters())
		{
			if(rd.getRefPeripheral()==null)
			{
				newData.addRegister(rd);
			}
			for(BitFieldData bf:rd.getBitFields())
			{
				newData.addBitField(bf);
				
				newData.addEnumeration(bf.getEnumeration());
				
			}
		}
		
		for(ConcatRegData data:oldData.getConcatReg())
		{
			newData.addConcatReg(data);
		}
		
		// Library entries already on the old board are re-registered with the new container as
		// their path; the split methods add further entries after this.
		for(LibraryData ml:oldData.getAllLibrary(TargetDataType.MemoryLib))
		{
			newData.addLibraryData(TargetDataType.MemoryLib,ml.getId(),ml.getName(),
					ml.getBaseAddress(),ml.getLibrary(),container);
			
		}
		
		for(LibraryData pl:oldData.getAllLibrary(TargetDataType.PeripheralLib))
		{
			newData.addLibraryData(TargetDataType.PeripheralLib, pl.getId(), pl.getName(),
					pl.getBaseAddress(),pl.getLibrary(),container);
		}
		
		for(GroupView grpView : oldData.getAllGroupView())
		{
			newData.addGroupView(grpView);
		}
	}
	
	/**
	 * Writes every memory of the current board, with its map rule, into one ".mcf" memory library
	 * and registers it on the main board at the lowest memory offset.
	 */
	private void splitDataAccordMemoryLib(BoardData mainBoard,String container,boolean fromCmd)throws Exception
	{
		MemoryData[] mds = this.mList.toArray(new MemoryData[0]);
		
		// An empty memory list creates no file and adds no library entry.
		if(mds==null||mds.length==0)
		{
			return;
		}
		String fileNameWithLib=container.substring(container.lastIndexOf(File.separator)+1);
		
		 // Rebuilds the container path from its parent and last segment, e.g. "/ws/.b_lib" gives
		 // "/ws" + "/" + ".b_lib"; this is passed as the library's project path.
		 String projPath = 
				 container.substring(0,
				 container.lastIndexOf(fileNameWithLib)-1)
				 +File.separator+fileNameWithLib;
		 
		 String fileName = null;
		 
		 if(!fromCmd)
		 {
			 // For container ".board1_lib" this gives "board1_memory"; the name without ".mcf" is
			 // used as both id and name of the library entry.
			 fileName = fileNameWithLib.substring(1,fileNameWithLib.lastIndexOf("_"))+"_memory";
		 }
		 else
		 {
			 fileName = fileNameWithLib+"_memory";
		 }
        
		String name = fileName;
		
          fileName+=".mcf";
        
          String validatedName=this.validateName(fileName);
          
          File libFile=new File(container+File.separator+validatedName);
          
          fileList.add(libFile);
          
          TargetBoard target=DataFactory.createTargetBoard(libFile,true);
          
          target.setType(TargetType.MemoryLib);
          
          BoardData board=DataFactory.createBoardData();
          
          board.setName(mainBoard.getName());
          board.setDescription(mainBoard.getDescription());
          board.setCategory(mainBoard.getCategory());
          board.setType(mainBoard.getType());
          board.setSw_bkpts(mainBoard.getSw_bkpts());
          board.setConnectMode(mainBoard.getConnectMode());
          board.setDisconnectMode(mainBoard.getDisconnectMode());
          
          // Starts from the first memory's offset and is lowered to the minimum in the loop, e.g.
          // offsets 0x2000 and 0x1000 give a base of 0x1000.
          long baseAddr = mds[0].getOffsetValue();
          
          

          IDataContainer memContainer=null;
          IDataContainer mapContainer=null;
          for(MemoryData data:mds)
          {
        	  // The container is read before adding to the new board and set back afterwards, so
        	  // whatever addMemory does to it, each memory keeps pointing at its previous
        	  // container.
        	  memContainer=data.getContainer();
        	  
              board.addMemory(data);
              
              ((MemoryDataImpl)data).setContainer(memContainer);
              
              long offset=data.getOffsetValue();
              
              if(offset<baseAddr)
              {
            	  baseAddr=offset;
              }
              // Memories without a map rule contribute only themselves; map rules get the same
              // save-and-restore of their container.
              MapRuleData mapRule=data.getMapRule();
              
              if(mapRule!=null)
              {
            	  mapContainer=mapRule.getContainer();
            	  
            	  board.addMapRule(mapRule);
            	  
            	  ((MapRuleDataImpl)mapRule).setContainer(mapContainer);
              }
          
          }
          
          target.addBoard(board);
          
          target.validateData();
          
          String address=Tools.getHexString(baseAddr);
          
          // The base address is passed as a hex string from Tools.getHexString.
          mainBoard.addLibraryData(TargetDataType.MemoryLib,name,name,address,libFile,projPath);
          
	}
	
	/**
	 * Creates one ".pcf" peripheral library per peripheral, carrying that peripheral's registers,
	 * bit fields and enumerations, and registers each on the main board at the peripheral's own
	 * offset.
	 */
	private void splitDataAccordPeriLib(BoardData mainBoard,String container,boolean fromCmd)throws Exception
	{
		PeripheralData[] pds = this.pList.toArray(new PeripheralData[0]);
		
        IDataContainer pdContainer=null;
		
		IDataContainer rdContainer=null;
		
		IDataContainer bdContaienr=null;
		
		IDataContainer edContainer=null;
		
		for(PeripheralData pd:pds)
        {
        	String fileNameWithLib=container.substring(container.lastIndexOf(File.separator)+1);
        	
         	String projPath = 
   				 container.substring(0,
   				 container.lastIndexOf(fileNameWithLib)-1)
   				 +File.separator+fileNameWithLib;
		 
         	String fileName = null;
         	
         	if(!fromCmd)
         	{
         		// Outside the command line each file is named after the board and the peripheral,
         		// e.g. container ".board1_lib" and peripheral "UART0" give "board1_UART0.pcf".
         		fileName = fileNameWithLib.substring(1,fileNameWithLib.lastIndexOf("_"))+"_"+pd.getName();
         	}
         	else
         	{
         		// From the command line every peripheral gets the same name "<container
         		// name>_peripheral".
         		fileName = fileNameWithLib+"_peripheral";
         	}
        
            String name = fileName;
            
            fileName+=".pcf";
          
            String validatedName=this.validateName(fileName);
          
            File libFile=new File(container+File.separator+validatedName);
          
            fileList.add(libFile);
          
            TargetBoard target=DataFactory.createTargetBoard(libFile,true);
          
            target.setType(TargetType.PeripheralLib);
            
            // The library file is marked as split output.
            target.setIsSplited(true);
          
            BoardData board=DataFactory.createBoardData();
          
            board.setName(mainBoard.getName());
            board.setDescription(mainBoard.getDescription());
            board.setCategory(mainBoard.getCategory());
            board.setType(mainBoard.getType());
            board.setSw_bkpts(mainBoard.getSw_bkpts());;
            board.setConnectMode(mainBoard.getConnectMode());
            board.setDisconnectMode(mainBoard.getDisconnectMode());
        	
            pdContainer=pd.getContainer();
          
          
            board.addPeripheral(pd);
          
            ((PeripheralDataImpl)pd).setContainer(pdContainer);
          
            // As with memories, each register, bit field and enumeration has its container read
            // before adding and set back afterwards, so the objects keep their previous
            // containers.
            for(RegisterData rd:pd.getRegisters())
            {
          	  rdContainer=rd.getContainer();
          	  
                board.addRegister(rd);
                
                ((RegisterDataImpl)rd).setContainer(rdContainer);
            
                for(BitFieldData bd:rd.getBitFields())
                {
           	        bdContaienr=bd.getContainer();
           	        
                        board.addBitField(bd);
                        
                        ((BitFieldDataImpl)bd).setContainer(bdContaienr);
                     
                        EnumerationData ed=bd.getEnumeration();
                     
                        // Bit fields without an enumeration are added on their own.
                        if(ed!=null)
                        {
                     	   edContainer=ed.getContainer();
                     	   
                             board.addEnumeration(ed);
                             
                             ((EnumerationDataImpl)ed).setContainer(edContainer);
                        }           
                }
            }
          
            target.addBoard(board);
          
            target.validateData();
          
            // Unlike the memory library, the address is the peripheral's own offset rather than a
            // minimum over several items.
            String address=Tools.getHexString(pd.getOffsetValue());
          
            mainBoard.addLibraryData(TargetDataType.PeripheralLib,name,name,address,libFile,projPath);
        }
		
	}
	
	private void splitDataGroupViewFile(BoardData mainBoard, String container, boolean fromCmd) throws Exception {
	}
	
	/**
	 * Replaces each character that is illegal in file names on the detected platform with '_',
	 * e.g. "a:b.tcf" becomes "a_b.tcf" on Windows; replace changes every occurrence, so a repeated
	 * character is already gone when the loop reaches it again.
	 */
	private String validateName(String name)
	{
		char[]cs=name.toCharArray();
		
		for(int i=0;i<cs.length;i++)
		{
			char c=cs[i];
			// Any platform not reported as Linux falls under the Windows character set.
			if(this.getSystemType().equals("windows"))
			{
				if(c=='\\'||c=='/'||c==':'||c=='*'||c=='?'||c=='\"'||c=='<'||c=='>'||c=='|')
				{
					name=name.replace(c,'_');
				}
			}
			else if(this.getSystemType().equals("linux"))
			{
				if(c=='/'||c=='\0')
				{
					name=name.replace(c,'_');
				}
			}
		}
		return name;
	}
	
	/**
	 * Classifies by the os.name system property: "linux" if it contains "linux" in any case,
	 * otherwise "windows".
	 */
	private String getSystemType()
	{
		if(System.getProperty("os.name").toLowerCase().contains("linux"))
		{
			return "linux";
		}
		else 
		{
			return "windows";
		}
	}
	
	/**
	 * With needSyn the file is parsed again through XMLParser; otherwise boards are taken from a
	 * TargetBoard built from the same file.
	 */
	private BoardData[] getBoards(File tcfFile,boolean needSyn)
	{       
		if(needSyn)
		{		
	       XMLParser parser=XMLFactory.createXMLParser(tcfFile);
	       
	       parser.parse();
	       
	       return parser.getBoards();
		}
		else
		{
			TargetBoard target = DataFactory.createTargetBoard(tcfFile);
			
			return target.getAllBoards();
		}
	}
	
	/**
	 * True when the board has at least one memory or peripheral; null arrays count as empty.
	 */
	private boolean checkData(BoardData bd)
	{
		MemoryData[]mds=bd.getMemory();
		
        PeripheralData[]pds=bd.getPeripherals();
        
        boolean b=(mds!=null&&mds.length>0)||(pds!=null&&pds.length>0);
        
        return b;
	}
	
	/**
	 * Removes every direct entry of the container except names ending in ".project"; a missing
	 * path or a non-directory is left alone, and a SecurityException is rethrown as
	 * TargetConfigurationEditorException.
	 */
	private void deleteFile(String container)throws TargetConfigurationEditorException
	{
		File dir=new File(container);
		
		if(dir.exists()&&dir.isDirectory())
		{
			for(File file:dir.listFiles())
			{
				if(!file.toString().endsWith(".project"))
				  try {file.delete();}catch(SecurityException se)
				{
					throw new TargetConfigurationEditorException(se.getMessage());
				}
			}
		}
	}
	
	/**
	 * Returns a fresh array of every file recorded so far, main files and libraries for all
	 * boards; it is empty if no split ran.
	 */
	@Override
	public File[]getResult()
	{
		return this.fileList.toArray(new File[0]);
	}
}
