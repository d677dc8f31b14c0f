/*
 * Supplies the icons and text for the elements of the target register outline tree. getImage
 * dispatches on the element's class. For target data, group nodes, reference nodes and library
 * peripherals, it first works out a status of error, warning or right, then picks the matching
 * icon variant. The status is worked out top-down: a peripheral checks its registers, a register
 * its bit fields, and a bit field its enumeration. Any error returns at once, while conditional
 * items only raise a warning flag that is read after the scan. getText maps each element to a
 * name, with fixed captions for group nodes.
 */
package com.belbelio.eclipse.targetregistereditor.outline;

import com.belbelio.eclipse.targetregistereditor.core.data.BitFieldData;
import com.belbelio.eclipse.targetregistereditor.core.data.BoardData;
import com.belbelio.eclipse.targetregistereditor.core.data.DataFactory;
import com.belbelio.eclipse.targetregistereditor.core.data.EnumerationData;
import com.belbelio.eclipse.targetregistereditor.core.data.MemoryData;
import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.PowerDomain;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;
import com.belbelio.eclipse.targetregistereditor.core.data.SupportRule;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetBoard;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetData;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetDataType;
import com.belbelio.eclipse.targetregistereditor.core.data.TargetType;
import com.belbelio.eclipse.targetregistereditor.utils.Images;
import com.belbelio.eclipse.targetregistereditor.utils.Images.ImageType;
import com.belbelio.eclipse.targetregistereditor.utils.Tools;
import com.belbelio.eclipse.targetregistereditors.TargetPageType;

import java.io.File;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.swt.graphics.Image;

class LabelProvier implements ILabelProvider, IOutlineConstants {

	/**
	 * The outline's source file, used as the root label and, in getText, to ask DataFactory for
	 * the target board when labelling a BoardData.
	 */
	private File file;

	public LabelProvier(File file) {
		this.file = file;
	}

	@Override
	public Image getImage(Object element) {
		if (element instanceof NodeData) {

			return getNodeImage((NodeData) element);

		} else if (element instanceof RefNodeData) {

			RefNodeData refNodeData = (RefNodeData) element;
			return getRefNodeDataImage(refNodeData);

		} else if (element instanceof PeripheralLibData) {

			PeripheralLibData peripheralLibData = (PeripheralLibData) element;
			return getPeripheralLibDataImage(peripheralLibData);
			
		} else if (element instanceof TargetData) {
			
			TargetData targetData = (TargetData) element;
			return getDataImage(targetData);
			
		} else if (element instanceof TargetBoard) {
			
			return Images.getImage(ImageType.imgTarget);
			
		} else if (element instanceof File) {

			return Images.getImage(ImageType.imgIncFile);
			
		}

		// Element kinds not matched above get a null image, so the viewer shows their label with
		// no icon.
		return null;

	}

	/**
	 * Status codes returned by the problem-type methods; callers only compare for equality, and
	 * any value other than error or warning falls to the default icon.
	 */
	private static final int typeError = 0;
	private static final int typeWarning = 1;
	private static final int typeRight = 2;

	/**
	 * An error on the data itself wins first. A board is then scanned flat across its data types,
	 * while other types delegate to their own checks; any type not handled below ends as right
	 * once its own error is ruled out.
	 */
	private int getDataProblemType(TargetData data) {
		if (data.hasError()) {
			
			return typeError;
			
		} else {

			// board
			if (data.getDataType() == TargetDataType.Board) {
				
				boolean warning = false;

				BoardData board = (BoardData) data;

				// Board-level warnings for memory, peripheral and enum data seed the flag before
				// the per-item scan.
				warning = board.hasWarning(TargetDataType.Memory)
						|| board.hasWarning(TargetDataType.Peripheral)
						|| board.hasWarning(TargetDataType.Enum);

				// Board and Configurations types are skipped, and so is PowerDomain when the
				// board's power domain support does not enable it, so disabled domains cannot mark
				// the board.
				for (TargetDataType dataType : TargetDataType.values()) {

					if (dataType == TargetDataType.Board) {
						
						continue;
						
					} else if (dataType == TargetDataType.Configurations) {
						
						continue;
						
					}else if (dataType == TargetDataType.PowerDomain && !Tools.supportPowerDomain(board.getPowerDomainSupport())) {
						
						continue;
						
					}else {

						TargetData[] datas = board.getAllDataOfType(dataType);

						for (TargetData t : datas) {
							
							if (t.getDataType() == TargetDataType.BitField) {
								
								BitFieldData b = (BitFieldData) t;
								
								// A bit field that no register references is skipped, so an error
								// on such a field leaves the board's status unchanged.
								if (b.getRefRegisters().length == 0) {
									
									continue;
									
								}
							}

							// Power domains are also checked through their support rules, since an
							// error may sit on a rule rather than on the domain.
							if (t instanceof PowerDomain) {
								
								if (isPowerDomainHasError((PowerDomain) t)) {
									
									return typeError;

								}
							}

							if (t.hasError()) {
								
								return typeError;
								
							}
							// A conditional item only sets the flag and the scan goes on, because
							// a later item may still carry an error.
							if (t.isConditional()) {
								
								warning = true;
								
							}
						}

					}

				}

				if (warning) {
					
					return typeWarning;
					
				}

			} else if (data.getDataType() == TargetDataType.Peripheral) {

				return getPeripheralDataProblemType(data);

			} else if (data.getDataType() == TargetDataType.Register) {

				return getRegisterDataProblemType(data);

			} else if (data.getDataType() == TargetDataType.BitField) {

				return getBitFieldDataProblemType(data);

			} else if (data.getDataType() == TargetDataType.Memory) {

				return getMemoryDataProblemType(data);

			} else if (data.getDataType() == TargetDataType.MapRule) {

				return getMapRuleProblemType(data);

			} else if(data.getDataType() == TargetDataType.PowerDomain){
				
				if (isPowerDomainHasError((PowerDomain)data)) {
					return typeError;
				}
			}

		}

		return typeRight;
	}

	/**
	 * For example, if register A gives warning and register B gives error, the flag is set at A
	 * and the loop then returns error at B. If no register errs, warning comes from the
	 * peripheral's own conditional flag or from any register warning.
	 */
	private int getPeripheralDataProblemType(TargetData data) {

		if (data.hasError()) {
			
			return typeError;
			
		} else {
			
			PeripheralData per = (PeripheralData) data;
			RegisterData[] regs = per.getRegisters();

			boolean warning = data.isConditional();

			// A null or empty register list leaves only the peripheral's own conditional flag to
			// decide between warning and right.
			if (regs != null && regs.length > 0) {
				
				for (RegisterData r : regs) {
					
					int type = getRegisterDataProblemType(r);
					
					if (type == typeError) {
						
						return typeError;
						
					} else if (type == typeWarning) {
						
						warning = true;
						
					}

				}
			}

			if (warning) {
				
				return typeWarning;
				
			}

		}

		return typeRight;
	}

	/**
	 * Same pattern as the peripheral check, one level down: error from the register or any bit
	 * field, otherwise warning if the register is conditional or any field warns.
	 */
	private int getRegisterDataProblemType(TargetData data) {

		if (data.hasError()) {
			
			return typeError;
			
		} else {

			RegisterData reg = (RegisterData) data;

			BitFieldData[] bits = reg.getBitFields();

			boolean warning = reg.isConditional();

			if (bits != null && bits.length > 0) {
				
				for (BitFieldData b : bits) {
					
					int type = getBitFieldDataProblemType(b);
					
					if (type == typeError) {
						
						return typeError;
						
					} else if (type == typeWarning) {
						
						warning = true;
					}

				}

			}

			if (warning) {
				
				return typeWarning;
				
			}

		}
		return typeRight;
	}

	/**
	 * An error on the enumeration counts as the field's error, but a conditional enumeration does
	 * not raise a warning here; only the field's own conditional flag does.
	 */
	private int getBitFieldDataProblemType(TargetData data) {

		if (data.hasError()) {
			
			return typeError;
			
		} else {

			BitFieldData bit = (BitFieldData) data;
			EnumerationData enu = bit.getEnumeration();
			
			if (enu != null) {
				
				if (enu.hasError()) {
					
					return typeError;
				}
			}

			if (data.isConditional()) {
				
				return typeWarning;
				
			}

		}

		return typeRight;

	}

	/**
	 * Memory has no children to visit, so only its own error and conditional flags decide the
	 * result.
	 */
	private int getMemoryDataProblemType(TargetData data) {

		if (data.hasError()) {
			
			return typeError;
			
		} else {
			
			if (data.isConditional()) {
				
				return typeWarning;
				
			}

		}
		return typeRight;

	}
	
	/**
	 * True if the domain or any of its support rules has an error; the for-each needs
	 * getSupportRule to return a non-null array or collection.
	 */
	private boolean isPowerDomainHasError(PowerDomain pd) {
		if (pd.hasError()) {
			return true;
		}
		
		for (TargetData td : pd.getSupportRule()) {
			if (td.hasError()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Map rules are judged like memory, on their own flags only.
	 */
	private int getMapRuleProblemType(TargetData data) {

		if (data.hasError()) {
			
			return typeError;
			
		} else {
			
			if (data.isConditional()) {
				
				return typeWarning;
				
			}

		}
		return typeRight;

	}

	/**
	 * The status picks the error, warning or plain icon for the data's own type.
	 */
	private Image getDataImage(TargetData data) {
		int type = getDataProblemType(data);

		switch (type) {
		case typeError:
			
			return Images.getDataErrorImage(data.getDataType());

		case typeWarning:
			
			return Images.getDataWarningImage(data.getDataType());

		default:
			
			return Images.getDataImage(data.getDataType());
			
		}
	}

	/**
	 * Reference nodes always use the memory inheritance icons, whatever type the referenced data
	 * has; only the status of that data varies the icon.
	 */
	private Image getRefNodeDataImage(RefNodeData data) {

		TargetData td = data.getData();

		int type = getDataProblemType(td);

		switch (type) {
		case typeError:

			return Images.getImage(ImageType.imgMemoryInherErr);

		case typeWarning:

			return Images.getImage(ImageType.imgMemoryInherWarn);

		default:
			
			return Images.getImage(ImageType.imgMemoryInher);
			
		}
	}
	
	/**
	 * Only a right status gives the plain library icon; both other statuses give
	 * imgPeripheralLibError.
	 */
	private Image getPeripheralLibDataImage(PeripheralLibData pld){
		
		PeripheralData pd = pld.getData();
		
		int type = getDataProblemType(pd);
		
		switch(type){
		
		case typeError:
			
			return Images.getImage(ImageType.imgPeripheralLibError);
			
		case typeWarning:
			
			return Images.getImage(ImageType.imgPeripheralLibError);
			
		default:
			
			return Images.getImage(ImageType.imgPeripheralLib);
			
		}
		
	}

	/**
	 * The status of a group node aggregates all of the board's data of the node's type. A null
	 * type, from a page NodeData does not map, returns right.
	 */
	private int getNodeDataProblemType(NodeData node) {
		TargetDataType type = node.getDataType();

		boolean warning = false;

		if (type != null) {
			// The board's own warning for this type seeds the flag before the items are checked.
			warning = node.getBoard().hasWarning(type);

			// When the board has no data of this type, control goes to the else branch, which only
			// acts for Configurations; any other empty group stays right unless seeded with a
			// warning.
			TargetData[] tDatas = node.getBoard().getAllDataOfType(type);
			if (tDatas.length > 0) {
				if (type.equals(TargetDataType.Register)) {

					// 当register的Reference不为空时，采用peripheral类型的错误判断方式
					for (int i = 0; i < tDatas.length; i++) {

						RegisterData r = (RegisterData) tDatas[i];

						// Registers that point to a peripheral are left out of this node's status.
						if (r.getRefPeripheral() == null) {

							int tp = getRegisterDataProblemType(r);
							if (tp == typeError) {

								return typeError;

							} else if (tp == typeWarning) {

								warning = true;

							}
						}
					}

				} else if (type.equals(TargetDataType.Peripheral)) {

					for (int i = 0; i < tDatas.length; i++) {

						PeripheralData per = (PeripheralData) tDatas[i];
						int tp = getPeripheralDataProblemType(per);
						if (tp == typeError) {

							return typeError;

						} else if (tp == typeWarning) {

							warning = true;

						}
					}
				} else if (type.equals(TargetDataType.Memory)) {

					for (int i = 0; i < tDatas.length; i++) {

						MemoryData m = (MemoryData) tDatas[i];
						int tp = getMemoryDataProblemType(m);
						if (tp == typeError) {

							return typeError;

						} else if (tp == typeWarning) {

							warning = true;

						}
					}

				} else if (type.equals(TargetDataType.Enum)) {

					// Enumerations, concatenated registers and map rules have no children to
					// visit, so each item's own error and conditional flags decide the result.
					for (int i = 0; i < tDatas.length; i++) {

						if (tDatas[i].hasError()) {

							return typeError;

						} else {

							if (tDatas[i].isConditional()) {
								warning = true;
							}

						}

					}
				} else if (type == TargetDataType.Concat_Register) {

					for (int i = 0; i < tDatas.length; i++) {

						if (tDatas[i].hasError()) {

							return typeError;

						} else {

							if (tDatas[i].isConditional()) {
								warning = true;
							}

						}
					}

				} else if (type == TargetDataType.MapRule) {

					for (int i = 0; i < tDatas.length; i++) {

						if (tDatas[i].hasError()) {						

							return typeError;

						} else {

							if (tDatas[i].isConditional()) {
								warning = true;
							}

						}
					}
				}else if (type == TargetDataType.PowerDomain) {
				
				for (int i = 0; i < tDatas.length; i++) {

					if (isPowerDomainHasError((PowerDomain) tDatas[i])) {
						return typeError;

					} else {

						if (tDatas[i].isConditional()) {
							warning = true;
						}

					}
				}
			}

			} else {
				
				// Configurations holds no data of its own type, so its node reflects map rules
				// and, when the board supports power domains, power domains as well.
				if (type == TargetDataType.Configurations) {

					// memory rule

					tDatas = node.getBoard().getAllDataOfType(TargetDataType.MapRule);

					for (int i = 0; i < tDatas.length; i++) {

						if (tDatas[i].hasError()) {

							return typeError;

						} else {

							if (tDatas[i].isConditional()) {
								warning = true;
							}

						}
					}
					
					if (Tools.supportPowerDomain(node.getBoard().getPowerDomainSupport())) {
						// PowerDomain
						tDatas = node.getBoard().getAllDataOfType(TargetDataType.PowerDomain);
						
						for (int i = 0; i < tDatas.length; i++) {
							if (isPowerDomainHasError((PowerDomain) tDatas[i])) {
								return typeError;
							} else if (tDatas[i].isConditional()) {
								warning = true;
							}
						}
					}
				}
			}

			if (warning) {
				
				return typeWarning;
				
			}

		}
		return typeRight;
	}

	private Image getNodeImage(NodeData node) {
		// The page type chooses the icon family, and the computed status chooses the variant
		// within it.
		TargetPageType page = node.getPageType();

		int type = getNodeDataProblemType(node);

		switch (type) {
		case typeError:

			return Images.getNodeErrorImage(page);

		case typeWarning:

			return Images.getNodeWarningImage(page);

		default:

			return Images.getNodeImage(page);

		}
	}

	@Override
	public String getText(Object element) {

		// Null gets the same placeholder as an unrecognised element.
		if (element == null) {
			
			return "<Undefined>"; //$NON-NLS-1$
			
		}

		if (element instanceof TargetBoard) {
			
			// The root element is labelled with the file name, not a board name.
			return file.getName();
			
		} else if (element instanceof BoardData) {
			
			BoardData board = (BoardData) element;
			
			// Boards in a peripheral-library target get an empty label; the target type comes from
			// DataFactory for the held file on each call.
			if (DataFactory.createTargetBoard(file).getType() == TargetType.PeripheralLib) {

				return ""; //$NON-NLS-1$

			} else {
				
				return Tools.getNameString(board.getName());
				
			}

		} else if (element instanceof File) {
			
			// This local shadows the field, so an included file is labelled with its own name
			// rather than the outline's file.
			File file = (File) element;
			return Tools.getNameString(file.getName());
			
		} else if (element instanceof TargetData) {
			TargetData data = (TargetData) element;
			return Tools.getNameString(data.getName());
		} else if (element instanceof NodeData) {
			NodeData node = (NodeData) element;
			TargetPageType page = node.getPageType();
			// Group nodes use fixed captions from IOutlineConstants; a page type not listed here
			// falls through to the placeholder at the end.
			if (page == TargetPageType.Memory) {
				return boardChild_Memory;
			} else if (page == TargetPageType.MapRule) {
				return boardChild_MapRule;
			} else if (page == TargetPageType.Register) {
				return boardChild_Register;
			} else if (page == TargetPageType.Peripheral) {
				return boardChild_Peripheral;
			} else if (page == TargetPageType.Enumeration) {
				return boardChild_Enumerations;
			} else if (page == TargetPageType.Configuration) {
				return boardChild_Configuration;
			} else if (page == TargetPageType.Concat_Register) {
				return boardChild_ConcatRegister;
			}else if (page == TargetPageType.Power_Domain) {
				return boardChild_PowerDomain;
			}else if (page == TargetPageType.ToolsInfo) {
				return boardChild_ToolsInfo;
			}

		} else if (element instanceof RefNodeData) {
			RefNodeData rData = (RefNodeData) element;
			TargetData t = rData.getData();

			return Tools.getNameString(t.getName());

		} else if (element instanceof PeripheralLibData) {

			PeripheralLibData pldata = (PeripheralLibData) element;
			PeripheralData pdata = pldata.getData();
			return Tools.getNameString(pdata.getName());

		}

		return "<Undefined>"; //$NON-NLS-1$
	}

	/**
	 * Listeners are not stored, so this provider never sends label change events to the viewer.
	 */
	@Override
	public void addListener(ILabelProviderListener listener) {

	}

	/**
	 * Nothing to release: all images come from Images and are not created here.
	 */
	@Override
	public void dispose() {

	}

	/**
	 * Returning false means no property change forces a label refresh.
	 */
	@Override
	public boolean isLabelProperty(Object element, String property) {

		return false;
	}

	@Override
	public void removeListener(ILabelProviderListener listener) {

	}

}
