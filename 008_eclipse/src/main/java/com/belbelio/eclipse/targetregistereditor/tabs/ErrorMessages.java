/*
 * Turns a validation ErrorType into its localized text in two steps. A switch first picks a key
 * suffix, which usually matches the constant name but not always. Messages.getString then looks up
 * "ErrorMessages." plus that suffix. Types without a case are logged and yield null, so callers
 * must handle a null message.
 */
package com.belbelio.eclipse.targetregistereditor.tabs;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;
import com.belbelio.eclipse.targetregistereditor.utils.Log;

public class ErrorMessages {
  
  /**
   * Translate error type to error message
   * 
   * @param ert Error Type to be translated
   * @return String description of ErrorType or null if error
   */
  public static String getErrorMsg(ErrorType ert)
  {
      String ertStr="";
      String str=null;
      // A null ert makes the switch throw NullPointerException before any lookup.
      switch(ert)
      {
        case Name_Empty:
             ertStr = "Name_Empty"; //$NON-NLS-1$
             break;
        case Name_Invalid:
             ertStr = "Name_Invalid"; //$NON-NLS-1$
             break;
        case Name_CStyle_Invalid:
        	ertStr = "Name_CStyle_Invalid";
        	break;
        case Name_InUse:
             ertStr = "Name_InUse"; //$NON-NLS-1$
             break;
        case Mem_Size_Missing:
             // The suffix differs from the constant here, as it also does for Bit_Uncompleted,
             // Children_HasError, Invalid_Item_Names and Invalid_Item_Names_bcd.
             ertStr = "Size_Missing"; //$NON-NLS-1$
             break;
        case Address_Negative:
             ertStr = "Address_Negative";
             break;
        case Address_BadFormat:
             ertStr = "Address_BadFormat";
             break;
        case Offset_Overlap:
             ertStr = "Offset_Overlap"; //$NON-NLS-1$
             break;
        case Size_Exceed:
             ertStr = "Size_Exceed"; //$NON-NLS-1$
             break;
        case Size_Unsupported:
             ertStr = "Size_Unsupported"; //$NON-NLS-1$
             break; 
        case Address_Overlap:
        	 ertStr = "Address_Overlap";
        	 break;
        case Address_Out_of_Peripheral:
             ertStr = "Address_Out_of_Peripheral"; //$NON-NLS-1$
             break;
        case Address_Out_of_Register:
             ertStr = "Address_Out_of_Register"; //$NON-NLS-1$
             break;
        case Bits_Overlap:
             ertStr = "Bits_Overlap"; //$NON-NLS-1$
             break;
        case Bits_Invalid:
             ertStr = "Bits_Invalid"; //$NON-NLS-1$
             break;
        case Bit_Uncompleted:
             ertStr = "Bits_Null"; //$NON-NLS-1$
             break;
        case Children_HasError:
             ertStr = "Bits_HasErrors"; //$NON-NLS-1$
             break;
        case Base_Conditional:
             ertStr = "Base_Conditional"; //$NON-NLS-1$
             break;    
        case MapRule_Not_Apply:
             ertStr = "MapRule_Not_Apply"; //$NON-NLS-1$
             break;
        case Access_Conflict:
          ertStr = "Access_Conflict"; //$NON-NLS-1$
          break;
        case Invalid_Item_Names:
          ertStr = "Invalid_ItemNames"; //$NON-NLS-1$
          break;
        case Invalid_Item_Names_bcd:
          ertStr = "Invalid_ItemNames_bcd"; //$NON-NLS-1$
          break;
        case Empty_Item_Names:
          ertStr = "Empty_ItemNames"; //$NON-NLS-1$
          break;
        
        default:
             // Logs the unmapped type itself and returns null without a resource lookup.
             Log.error(Messages.getString("ErrorMessages.Log_Invalid_parameter") + " " + ert, null); //$NON-NLS-1$ //$NON-NLS-2$
             return null;
      }

      // For example, Name_Empty looks up the key "ErrorMessages.Name_Empty", and Mem_Size_Missing
      // looks up "ErrorMessages.Size_Missing".
      str = Messages.getString("ErrorMessages." + ertStr);
      return str;
  }
  
}
