/*
 * Loads the editor's shared SWT colors, images and JFace image descriptors once and caches them in
 * static maps, so views fetch the same instances by key instead of creating their own. init() must
 * run before any getter returns a value; until then, and again after dispose(), every getter
 * returns null because the maps are empty. Outline icons come in three families (normal, error,
 * warning), each keyed both by TargetDataType and by TargetPageType, and the same Image object is
 * often registered under both key spaces. dispose() frees the colors and images, empties every map
 * and lets init() run again.
 */
package com.belbelio.eclipse.targetregistereditor.utils;

import com.belbelio.eclipse.targetregistereditor.Activator;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.util.HashMap;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Static-only holder: every map and the inited flag are shared by all callers in the plug-in.
 */
public class Images {
	/**
	 * Keys into allColor; init() creates a Color for each of the six constants.
	 */
	public static enum ColorType {
		colorLabel,
		colorBlock,
		colorFlash,
		colorFocus,
		colorGraphic,
		colorGray
	};
	/**
	 * Keys into both allImg and allImgDes. The six action keys (imgBoardAction, imgDisBoardAction,
	 * imgSwitchAction, imgDisSwitchAction, imgBitFieldAction, imgCloseAction) are stored only as
	 * descriptors, so getImage returns null for them and getImageDescriptor returns null for every
	 * other key.
	 */
	public static enum ImageType {
		imgAT,
		imgPD,
		imgAdd,
		imgRemove,
		imgDisAT,
		imgDisPD,
		imgMP,
		imgDisMP,
		imgDisAdd,
		imgDisRemove,
		imgUp,
		imgDn,
		imgBoardAction,
		imgDisBoardAction,
		imgSwitchAction,
		imgDisSwitchAction,
		imgBitFieldAction,
		imgCloseAction,
		imgTitle,
		imgTitleError,
		imgTarget,
		imgIncFile,
		imgMemoryInher,
		imgMemoryInherErr,
		imgMemoryInherWarn,
		imgPeripheralLib,
		imgPeripheralLibError,
		imgFolder,
		imgFolderOpen,
		imgTickPer,
	}
	
	/**
	 * Owns the Color instances built in init(); they hold OS resources and are released only in
	 * dispose().
	 */
	private static HashMap<ColorType, Color> allColor = new HashMap<ColorType, Color>();
	private static HashMap<ImageType, Image> allImg = new HashMap<ImageType, Image>();
	/**
	 * Descriptors hold no OS handle themselves, so dispose() only empties this map.
	 */
	private static HashMap<ImageType, ImageDescriptor> allImgDes = new HashMap<ImageType, ImageDescriptor>();
	/**
	 * Keyed by editor page type. Every entry except Configuration holds the same Image object that
	 * dataImages holds for the matching data type, e.g. the peripheral icon is put in both maps.
	 */
	private static HashMap<TargetPageType, Image> nodeImages = new HashMap<TargetPageType, Image>(); 
	private static HashMap<TargetPageType, Image> nodeImagesError = new HashMap<TargetPageType, Image>(); 
	/**
	 * The warning maps are sparser than the others: nodeImagesWarning has no Configuration,
	 * Power_Domain or ToolsInfo entry, and dataImagesWarning has no PowerDomain or ToolsInfo
	 * entry, so those lookups return null even after init().
	 */
	private static HashMap<TargetPageType, Image> nodeImagesWarning = new HashMap<TargetPageType, Image>();
	/**
	 * Board and BitField appear only on the data side; no page-type key maps to their icons.
	 */
	private static HashMap<TargetDataType, Image> dataImages = new HashMap<TargetDataType, Image>();
	private static HashMap<TargetDataType, Image> dataImagesError = new HashMap<TargetDataType, Image>();
	private static HashMap<TargetDataType, Image> dataImagesWarning = new HashMap<TargetDataType, Image>();
	
	/**
	 * Set only after the last entry is stored and cleared by dispose(), so repeated init() calls
	 * do not create a second set of resources.
	 */
	private static boolean inited = false;
	
	/**
	 * Returns the cached instance, not a copy; callers must not dispose it, since dispose() here
	 * disposes every cached image. Unknown keys and calls before init() yield null.
	 */
	public static Image getImage(ImageType imageType) {
		return  allImg.get(imageType);
	}
	
	/**
	 * Only the six action keys have descriptors; any Image made from one belongs to the caller who
	 * creates it.
	 */
	public static ImageDescriptor getImageDescriptor(ImageType imageType) {
	        return allImgDes.get(imageType);
	}
	
	public static Color getColor(ColorType colorType){
		return allColor.get(colorType);
	}
	
	/**
	 * Looked up by page type; may return the very object getDataImage returns for the
	 * corresponding data type.
	 */
	public static Image getNodeImage(TargetPageType type) {
		return nodeImages.get(type);
	}
	
	public static Image getNodeErrorImage(TargetPageType type) {
		return nodeImagesError.get(type);
	}
	
	/**
	 * Returns null for Configuration, Power_Domain and ToolsInfo, since no warning icon is
	 * registered for them; callers must handle null.
	 */
	public static Image getNodeWarningImage(TargetPageType type) {
		return nodeImagesWarning.get(type);
	}
	
	public static Image getDataImage(TargetDataType type) {
		return dataImages.get(type);
	}
	
	public static Image getDataErrorImage(TargetDataType type) {
		return dataImagesError.get(type);
	}
	
	public static Image getDataWarningImage(TargetDataType type) {
		return dataImagesWarning.get(type);
	}
	
	/**
	 * Builds every color, image and descriptor; a no-op while inited is true.
	 */
	public static void init(){
		if(inited){
			return;
		}
		
		// All colors are created on the default display, which Display.getDefault() creates if
		// none exists yet.
		Display display = Display.getDefault();
		//Color
		Color colorLabel = new Color(display, 10, 36, 106);
		// Each Color takes red, green and blue components in the range 0 to 255.
		allColor.put(ColorType.colorLabel, colorLabel);
		
		Color colorBlock = new Color(display, 217, 217, 217); 
		allColor.put(ColorType.colorBlock, colorBlock);
		
		Color colorFlash = new Color(display, 150, 255, 150);
		allColor.put(ColorType.colorFlash, colorFlash);
		
		Color colorFocus = new Color(display, 255, 255, 128); 
		allColor.put(ColorType.colorFocus, colorFocus);
		
		Color colorGraphic = new Color(display, 240, 241, 244); 
		allColor.put(ColorType.colorGraphic, colorGraphic);
		
		Color colorGray = new Color(display, 131, 130, 126); 
		allColor.put(ColorType.colorGray, colorGray);
		
		
		//Image
		Image imgAT = createImage("icons/filter/AddressType.png"); //$NON-NLS-1$
		allImg.put(ImageType.imgAT, imgAT);
		
		Image imgPD = createImage("icons/filter/PowerDomain.png"); //$NON-NLS-1$
		allImg.put(ImageType.imgPD, imgPD);

		Image imgAdd = createImage("icons/filter/add_block.gif");
		allImg.put(ImageType.imgAdd, imgAdd);

		Image imgRemove = createImage("icons/filter/remove_block.gif");
		allImg.put(ImageType.imgRemove, imgRemove);
				
		Image imgDisAT = createImage("icons/filter/AddressType_disable.png");
		allImg.put(ImageType.imgDisAT, imgDisAT);
		
		Image imgDisPD = createImage("icons/filter/PowerDomain_disable.png"); //$NON-NLS-1$
		allImg.put(ImageType.imgDisPD, imgDisPD);

		Image imgDisAdd = createImage("icons/filter/add_block_disable.gif");
		allImg.put(ImageType.imgDisAdd, imgDisAdd);

		Image imgDisRemove = createImage("icons/filter/remove_block_disable.png");
		allImg.put(ImageType.imgDisRemove, imgDisRemove);

		
		Image imgMP = createImage("icons/filter/MapRule.png"); //$NON-NLS-1$
		allImg.put(ImageType.imgMP, imgMP);
		
		Image imgDisMP = createImage("icons/filter/MapRule_disable.png");
		allImg.put(ImageType.imgDisMP, imgDisMP);

		Image imgUp = createImage("icons/up.gif");
		allImg.put(ImageType.imgUp, imgUp);

		Image imgDn = createImage("icons/down.gif");
		allImg.put(ImageType.imgDn, imgDn);
		
		// Only descriptors are stored for the action icons, so no Image is created or owned here
		// for these keys.
		ImageDescriptor imgBoardAction = Activator.getImageDescriptor("icons/imgBoardEnable.png");
		allImgDes.put(ImageType.imgBoardAction, imgBoardAction);

		ImageDescriptor imgDisBoardAction = Activator.getImageDescriptor("icons/imgBoardDisable.png");
		allImgDes.put(ImageType.imgDisBoardAction, imgDisBoardAction);
		
		ImageDescriptor imgSwitchAction = Activator.getImageDescriptor("icons/switch.gif");
		allImgDes.put(ImageType.imgSwitchAction, imgSwitchAction);
		
		ImageDescriptor imgDisSwitchAction = Activator.getImageDescriptor("icons/switch_disable.png");
		allImgDes.put(ImageType.imgDisSwitchAction, imgDisSwitchAction);
		
		ImageDescriptor imgBitFieldAction = Activator.getImageDescriptor("icons/editBitfield.png");
		allImgDes.put(ImageType.imgBitFieldAction, imgBitFieldAction);
		
		ImageDescriptor imgCloseAction = Activator.getImageDescriptor("/icons/close_bitfield.png");
		allImgDes.put(ImageType.imgCloseAction, imgCloseAction);
		
		// Each createImage call makes a new Image, so imgTitle and imgTarget load the same file
		// yet are two separate instances.
		Image imgTitle = createImage("icons/sample.gif");
		allImg.put(ImageType.imgTitle, imgTitle);
		
		Image imgTitleError = createImage("icons/sample_error.png");
		allImg.put(ImageType.imgTitleError, imgTitleError);
		
		Image imgMemoryInher = createImage("icons/outline/memory_inher.png");
		allImg.put(ImageType.imgMemoryInher, imgMemoryInher);
		
		Image imgMemoryInherErr = createImage("icons/outline/memory_inherError.png");
		allImg.put(ImageType.imgMemoryInherErr, imgMemoryInherErr);
		
		Image imgMemoryInherWarn = createImage("icons/outline/memory_inher_warning.png");
		allImg.put(ImageType.imgMemoryInherWarn, imgMemoryInherWarn);
		
		Image imagePeripheralLib = createImage("icons/outline/peripheral_lib.png");
		allImg.put(ImageType.imgPeripheralLib, imagePeripheralLib);
		
		Image imagePeripheralLib_Error = createImage("icons/outline/peripheral_libError.png");
		allImg.put(ImageType.imgPeripheralLibError, imagePeripheralLib_Error);
		
		Image imgTarget = createImage("icons/sample.gif");
		allImg.put(ImageType.imgTarget, imgTarget);
		
		Image imgIncFile = createImage("icons/outline/includeFile.png");
		allImg.put(ImageType.imgIncFile, imgIncFile);
		
		Image imgFolder = createImage("icons/folder.gif"); 
		allImg.put(ImageType.imgFolder, imgFolder);
		
		Image imgFolderOpen = createImage("icons/folder-open.gif"); 
		allImg.put(ImageType.imgFolderOpen, imgFolderOpen);
		
		Image imgTickPer = createImage("icons/tick-per.png"); 
		allImg.put(ImageType.imgTickPer, imgTickPer);
				
		Image imgBoard = createImage("icons/outline/board.png");
		// From here on one Image is usually registered under a TargetDataType key and the matching
		// TargetPageType key; the enums name some kinds differently, e.g. Enum versus Enumeration
		// and PowerDomain versus Power_Domain.
		dataImages.put(TargetDataType.Board, imgBoard);
		
		Image imgPeripheral = createImage("icons/outline/peripheral.png"); //$NON-NLS-1$
		dataImages.put(TargetDataType.Peripheral, imgPeripheral);
		nodeImages.put(TargetPageType.Peripheral, imgPeripheral);
		
		Image imgRegister = createImage("icons/outline/register.png");  //$NON-NLS-1$
		dataImages.put(TargetDataType.Register, imgRegister);
		nodeImages.put(TargetPageType.Register, imgRegister);
		
		Image imgEnum = createImage("icons/outline/enum.png");  //$NON-NLS-1$
		dataImages.put(TargetDataType.Enum, imgEnum);
		nodeImages.put(TargetPageType.Enumeration, imgEnum);
		
		Image imgBitfield = createImage("icons/outline/bitfield.png"); //$NON-NLS-1$
		dataImages.put(TargetDataType.BitField, imgBitfield);
		
		Image imgMapRule = createImage("icons/outline/maprule.png"); //$NON-NLS-1$
		dataImages.put(TargetDataType.MapRule, imgMapRule);
		nodeImages.put(TargetPageType.MapRule, imgMapRule);
		
		Image imgMemory = createImage("icons/outline/memory.png"); //$NON-NLS-1$
		dataImages.put(TargetDataType.Memory, imgMemory);
		nodeImages.put(TargetPageType.Memory, imgMemory);
		
		Image imgConReg = createImage("icons/outline/concat_register.png"); //$NON-NLS-1$
		dataImages.put(TargetDataType.Concat_Register, imgConReg);
		nodeImages.put(TargetPageType.Concat_Register, imgConReg);

		Image imgConfiguration = createImage("icons/outline/configuration.png");
		// Configuration is registered only under a page type, never as a data type.
		nodeImages.put(TargetPageType.Configuration, imgConfiguration);
		
		Image imgConfigurationErr = createImage("icons/outline/configuration_error.png");
		nodeImagesError.put(TargetPageType.Configuration, imgConfigurationErr);
		
		Image imgPowerDomain = createImage("icons/outline/power_domain.png");
		dataImages.put(TargetDataType.PowerDomain, imgPowerDomain);
		nodeImages.put(TargetPageType.Power_Domain, imgPowerDomain);
		
		Image imgPowerDomainErr = createImage("icons/outline/power_domain_error.png");
		dataImagesError.put(TargetDataType.PowerDomain, imgPowerDomainErr);
		nodeImagesError.put(TargetPageType.Power_Domain, imgPowerDomainErr);
		
		Image imgToolsInfo = createImage("icons/outline/tools_info.png");
		dataImages.put(TargetDataType.ToolsInfo, imgToolsInfo);
		nodeImages.put(TargetPageType.ToolsInfo, imgToolsInfo);
		
		Image imgToolsInfoErr = createImage("icons/outline/tools_info_error.png");
		dataImagesError.put(TargetDataType.ToolsInfo, imgToolsInfoErr);
		nodeImagesError.put(TargetPageType.ToolsInfo, imgToolsInfoErr);
		
		///////error////////////////////////
		Image imgBoardErr = createImage("icons/outline/board_error.png");
		// Error and warning variants follow the same pairing as the normal icons, with Board and
		// BitField again present only in the data maps.
		dataImagesError.put(TargetDataType.Board, imgBoardErr);
		
		///////warning////////////////////////
		Image imgBoardWarn = createImage("icons/outline/board_warning.png");
		dataImagesWarning.put(TargetDataType.Board, imgBoardWarn);
		
		
		///////error////////////////////////////////////////////////////////////
		Image imgPeripheralErr= createImage("icons/outline/peripheral_error.png"); //$NON-NLS-1$
		dataImagesError.put(TargetDataType.Peripheral, imgPeripheralErr);
		nodeImagesError.put(TargetPageType.Peripheral, imgPeripheralErr);
		
		///////warning////////////////////////
		Image imgPeripheralWarn= createImage("icons/outline/peripheral_warning.png"); //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.Peripheral, imgPeripheralWarn);
		nodeImagesWarning.put(TargetPageType.Peripheral, imgPeripheralWarn);

		///////error////////////////////////////////////////////////////////////
		Image imgRegisterErr = createImage("icons/outline/register_error.png");  //$NON-NLS-1$
		dataImagesError.put(TargetDataType.Register, imgRegisterErr);
		nodeImagesError.put(TargetPageType.Register, imgRegisterErr);
		
		///////warning////////////////////////
		Image imgRegisterWarn = createImage("icons/outline/register_warning.png");  //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.Register, imgRegisterWarn);
		nodeImagesWarning.put(TargetPageType.Register, imgRegisterWarn);
		
		///////error////////////////////////////////////////////////////////////
		Image imgEnumErr = createImage("icons/outline/enum_error.png");  //$NON-NLS-1$
		dataImagesError.put(TargetDataType.Enum, imgEnumErr);
		nodeImagesError.put(TargetPageType.Enumeration, imgEnumErr);
		
		///////warning////////////////////////
		Image imgEnumWarn = createImage("icons/outline/enum_warning.png");  //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.Enum, imgEnumWarn);
		nodeImagesWarning.put(TargetPageType.Enumeration, imgEnumWarn);
		
		///////error////////////////////////////////////////////////////////////
	    Image imgBitfieldErr = createImage("icons/outline/bitfield_error.png"); //$NON-NLS-1$
		dataImagesError.put(TargetDataType.BitField, imgBitfieldErr);
		
		///////warning////////////////////////
		Image imgBitfieldWarn = createImage("icons/outline/bitfield_warning.png"); //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.BitField, imgBitfieldWarn);
		
		///////error////////////////////////////////////////////////////////////
		Image imgMapRuleErr = createImage("icons/outline/maprule_error.png"); //$NON-NLS-1$
		dataImagesError.put(TargetDataType.MapRule, imgMapRuleErr);
		nodeImagesError.put(TargetPageType.MapRule, imgMapRuleErr);
		
		///////warning////////////////////////
		Image imgMapRuleWarn = createImage("icons/outline/maprule_warning.png"); //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.MapRule, imgMapRuleWarn);
		nodeImagesWarning.put(TargetPageType.MapRule, imgMapRuleWarn);
		
		///////error////////////////////////////////////////////////////////////
		Image imgMemoryErr = createImage("icons/outline/memory_error.png"); //$NON-NLS-1$
		dataImagesError.put(TargetDataType.Memory, imgMemoryErr);
		nodeImagesError.put(TargetPageType.Memory, imgMemoryErr);
		
		///////warning////////////////////////
		Image imgMemoryWarn = createImage("icons/outline/memory_warning.png"); //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.Memory, imgMemoryWarn);
		nodeImagesWarning.put(TargetPageType.Memory, imgMemoryWarn);
		
		///////error////////////////////////////////////////////////////////////
		Image imgConRegErr = createImage("icons/outline/concat_register_error.png"); //$NON-NLS-1$
		dataImagesError.put(TargetDataType.Concat_Register, imgConRegErr);
		nodeImagesError.put(TargetPageType.Concat_Register, imgConRegErr);
		
		///////warning////////////////////////
		Image imgConRegWarn = createImage("icons/outline/concat_register_warning.png"); //$NON-NLS-1$
		dataImagesWarning.put(TargetDataType.Concat_Register, imgConRegWarn);
		nodeImagesWarning.put(TargetPageType.Concat_Register, imgConRegWarn);
				
		// Reached only when every entry was created; if a createImage call throws earlier, the
		// flag stays false and the next init() starts over from the first color.
		inited = true;
	}
	
	/**
	 * Every call returns a fresh Image made from the plug-in's descriptor, and that Image must
	 * later be disposed by this class.
	 */
	private static Image createImage(String path){
		return Activator.getImageDescriptor(path).createImage();
	}
	
	/**
	 * Disposes every Color and Image held in the maps, clears all nine maps and resets inited so a
	 * later init() rebuilds everything. Instances handed out earlier are disposed afterwards and
	 * must no longer be drawn.
	 */
	public static void dispose(){
		for (Color color : allColor.values()) {
			if(color != null){
				color.dispose();
				color = null;
			}
		}
		allColor.clear();
		
		for(Image img : allImg.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		allImg.clear();
		
		// Descriptors need no dispose call; only the map is emptied below.
		for (ImageDescriptor img : allImgDes.values()) {
                    if (img != null) {
                            img = null;
                    }
		}
		allImgDes.clear();
		
		for(Image img : nodeImages.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		nodeImages.clear();
		
		for(Image img : nodeImagesError.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		nodeImagesError.clear();
		
		for(Image img : nodeImagesWarning.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		nodeImagesWarning.clear();
		
		for(Image img : dataImages.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		dataImages.clear();
		
		for(Image img : dataImagesError.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		dataImagesError.clear();
		
		for(Image img : dataImagesWarning.values()){
			if(img != null){
				img.dispose();
				img = null;
			}
		}
		dataImagesWarning.clear();
		
		// Clearing the flag last lets the next init() recreate the full set.
		inited = false;
	}
		
}
