/*
 * Maps each validation ErrorType to a message looked up through Messages.getString with keys
 * prefixed "ErrorMessages.". Most keys repeat the constant's name, but a few differ. A type with
 * no case reaches the default branch and returns null, so callers must handle a null message.
 */
package com.belbelio.eclipse.targetregistereditor.exporter.share;

import com.belbelio.eclipse.targetregistereditor.core.data.ErrorType;

public class ErrorMessages {

	public static String getErrorMsg(ErrorType type) {
		// Passing a null type throws a NullPointerException at the switch.
		switch (type) {
		case Name_Empty:
			return Messages.getString("ErrorMessages.Name_Empty");
		case Name_Invalid:
			return Messages.getString("ErrorMessages.Name_Invalid");
		case Name_CStyle_Invalid:
			return Messages.getString("ErrorMessages.Name_CStyle_Invalid");
		case Name_InUse:
			return Messages.getString("ErrorMessages.Name_InUse");
		case Mem_Size_Missing:
			// Key differs from the constant: the entry is Size_Missing, not Mem_Size_Missing.
			return Messages.getString("ErrorMessages.Size_Missing");
		case Address_Negative:
			return Messages.getString("ErrorMessages.Address_Negative");
		case Address_BadFormat:
			return Messages.getString("ErrorMessages.Address_BadFormat");
		case Offset_Overlap:
			return Messages.getString("ErrorMessages.Offset_Overlap");
		case Size_Exceed:
			return Messages.getString("ErrorMessages.Size_Exceed");
		case Size_Unsupported:
			return Messages.getString("ErrorMessages.Size_Unsupported");
		case Address_Overlap:
			return Messages.getString("ErrorMessages.Address_Overlap");
		case Address_Out_of_Peripheral:
			return Messages
					.getString("ErrorMessages.Address_Out_of_Peripheral");
		case Address_Out_of_Register:
			return Messages.getString("ErrorMessages.Address_Out_of_Register");
		case Bits_Overlap:
			return Messages.getString("ErrorMessages.Bits_Overlap");
		case Bits_Invalid:
			return Messages.getString("ErrorMessages.Bits_Invalid");
		case Bit_Uncompleted:
			// Bit_Uncompleted reads the Bits_Null entry.
			return Messages.getString("ErrorMessages.Bits_Null");
		case Children_HasError:
			// Children_HasError reads the Bits_HasErrors entry, so edits to that text belong under
			// that key.
			return Messages.getString("ErrorMessages.Bits_HasErrors");
		case Base_Conditional:
			return Messages.getString("ErrorMessages.Base_Conditional");
		case MapRule_Not_Apply:
			return Messages.getString("ErrorMessages.MapRule_Not_Apply");
		case Access_Conflict:
			return Messages.getString("ErrorMessages.Access_Conflict");
		default:
			return null;
		}
	}

}
