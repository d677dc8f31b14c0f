/*
 * Carries peripherals and their registers through the SWT clipboard or drag and drop under one
 * custom type. javaToNative writes each peripheral name and each register line as separate
 * modified-UTF records. nativeToJava joins the records and splits them back into a grid of
 * strings, one row per line and one cell per tab. What comes back is therefore text rows, not
 * PeripheralData objects.
 */
package com.belbelio.eclipse.targetregistereditor.basetab;

import com.belbelio.eclipse.targetregistereditor.core.data.PeripheralData;
import com.belbelio.eclipse.targetregistereditor.core.data.RegisterData;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class TargetDataTransfer extends ByteArrayTransfer {
	private static final String typeName = "com.belbelio.eclipse.targetregistereditor.data.peripheral";
	/**
	 * Registered once at class load. The id returned by the platform is paired with typeName in
	 * getTypeIds and getTypeNames.
	 */
	private static final int typeID = registerType(typeName);

	/**
	 * Single shared instance, reachable only through getInstance because the constructor is
	 * private.
	 */
	private static final TargetDataTransfer _instance = new TargetDataTransfer();
	private TargetDataTransfer() {}
	
	public static TargetDataTransfer getInstance() {
		return _instance;
	}
	
	String newLine = "\n"; //$NON-NLS-1$
	String tab = "\t"; //$NON-NLS-1$
	
	@Override
	public void javaToNative(Object object, TransferData transferData) {
		// Anything that is not a PeripheralData array is ignored, leaving the transfer data unset.
		if(object == null || !(object instanceof PeripheralData[])) return;
        if(isSupportedType(transferData)) {
        	PeripheralData[] pds = (PeripheralData[])object;
        	try {
        		ByteArrayOutputStream out = new ByteArrayOutputStream();
	        	DataOutputStream writeOut = new DataOutputStream(out);
	        		
	        	for (int i = 0, length = pds.length; i < length; i++) {
	        		// A peripheral record holds only its name, so on reading it becomes a one-cell
	        		// row ahead of its register rows.
	        		writeOut.writeUTF(pds[i].getName() + newLine);
					for (RegisterData r:pds[i].getRegisters()) {
						StringBuilder sb = new StringBuilder();
						// Ten fields per register in this fixed order, and a null value is written
						// as the text null.
						String s = sb.append(r.getAccess()).append(tab).append(r.getAccess_size())
								.append(tab).append(r.getDescription())
								.append(tab).append(r.getGUIName())
								.append(tab).append(r.getMemory_type())
								.append(tab).append(r.getName())
								.append(tab).append(r.getOffset())
								.append(tab).append(r.getSize())
								.append(tab).append(r.getType())
								.append(tab).append(r.getVolatile())
								.append(newLine).toString();
					    // writeUTF limits each record to 65535 encoded bytes and throws
					    // UTFDataFormatException, an IOException, beyond that. The catch then ends
					    // the copy with nothing set.
					    writeOut.writeUTF(s);
					}
				}
	        	final byte[] buffer = out.toByteArray();
	        	writeOut.close();
	        	super.javaToNative(buffer, transferData );
        	} catch(IOException e){
        		
        	}
        }
	}
	
	@Override
	public Object nativeToJava(TransferData transferData) {
		if (isSupportedType(transferData)) {
			byte[] buffer = (byte[]) super.nativeToJava(transferData);
			if (buffer == null)  return null;
			try {
				ByteArrayInputStream in = new ByteArrayInputStream(buffer);
				DataInputStream readIn = new DataInputStream(in);
				// On an empty buffer the first readUTF throws EOFException, and the catch leads to
				// a null result. Later records are appended while bytes remain.
				StringBuilder sb = new StringBuilder(readIn.readUTF());
				while (readIn.available() > 0) {
					sb.append(readIn.readUTF());
				}
				String contents = sb.toString();
				// Splitting on newline and tab mirrors how the lines were built. Because
				// String.split drops trailing empty cells, a row can have fewer than ten cells
				// when its last fields are empty.
				String[] ss = contents.split(newLine);
				int len = ss.length;
				String[][] result = new String[len][];
				for(int i = 0; i < len; i++) {
					result[i] = ss[i].split(tab);
				}
				
				readIn.close();
				return result;
			} catch (IOException ex) {
				
			}
		}
		return null;
	}

	@Override
	protected int[] getTypeIds() {
		return new int[]{typeID};
	}
	@Override
	protected String[] getTypeNames() {
		return new String[]{typeName};
	}
}
