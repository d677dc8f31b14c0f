/*
 * Translates validation error codes from the core data model into user-facing text. Each ErrorType
 * is looked up through Messages by a fixed resource key, and callers show the returned string.
 */
package com.belbelio.eclipse.targetregistereditor.importer.share;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;

public class ErrorMessages {

	/**
	 * Returns the localized text for err, or a '!key!' placeholder when the bundle lacks the key.
	 * err must not be null, because a switch on a null enum reference throws NullPointerException.
	 */
	public static String getErrorMsg(ErrorType err) {
		
		switch (err) {
		case Name_Empty :
			return Messages.getString("ErrorMessages.Name_undefined"); //$NON-NLS-1$
		case Name_Invalid :
			return Messages.getString("ErrorMessages.Name_invalid_characters"); //$NON-NLS-1$
		case Name_CStyle_Invalid:
			return Messages.getString("ErrorMessages.Name_CStyle_Invalid");
			
		case Name_InUse:
			return Messages.getString("ErrorMessages.Name_InUse");
		case Mem_Size_Missing:
			return Messages.getString("ErrorMessages.Size_Missing");
		case Address_Negative :
			return Messages.getString("ErrorMessages.Address_negative"); //$NON-NLS-1$
		case Address_BadFormat:
			return Messages.getString("ErrorMessages.Bad_format"); //$NON-NLS-1$
		case Offset_Overlap:
			return Messages.getString("ErrorMessages.Offset_overlap");
		case Size_Exceed:
			return Messages.getString("ErrorMessages.Size_too_big");	
		case Size_Unsupported:
			return Messages.getString("ErrorMessages.Unsupported_size");
		case Address_Overlap:
			return Messages.getString("ErrorMessages.Address_overlapped"); //$NON-NLS-1$
		case Address_Out_of_Peripheral:
			return Messages.getString("ErrorMessages.Address_out_peripheral"); //$NON-NLS-1$
		case Address_Out_of_Register:
			return Messages.getString("ErrorMessages.Address_outOf_register"); //$NON-NLS-1$
		case Bits_Overlap:
			return Messages.getString("ErrorMessages.Bits_overlap");  //$NON-NLS-1$
		case Bits_Invalid:
			return Messages.getString("ErrorMessages.Highbit_smaller"); //$NON-NLS-1$
		case Bit_Uncompleted:
			return Messages.getString("ErrorMessages.Bits_Null"); //$NON-NLS-1$
		// Keys do not always follow the constant names, as here, so change a key string and the
		// properties file together.
		case Children_HasError:
			return Messages.getString("ErrorMessages.Bits_HasErrors"); //$NON-NLS-1$
		case Base_Conditional:
			return Messages.getString("ErrorMessages.Base_Conditional");
		case MapRule_Not_Apply:
			return Messages.getString("ErrorMessages.MapRule_Not_Apply");
		case Access_Conflict:
			return Messages.getString("ErrorMessages.Access_Conflict");
		case Invalid_Item_Names:
			return Messages.getString("ErrorMessages.Invalid_ItemNames");
		case Invalid_Item_Names_bcd:
			return Messages.getString("ErrorMessages.Invalid_ItemNames_bcd");
		case Empty_Item_Names:
			return Messages.getString("ErrorMessages.Empty_ItemNames");
		// Any ErrorType constant not listed above yields null, so a newly added constant shows no
		// text until a case is added here.
		default:
			return null;
		}
	}
}
