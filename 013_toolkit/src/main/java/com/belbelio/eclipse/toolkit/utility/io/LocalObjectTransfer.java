/*
 * Lets SWT drag and drop or the clipboard carry arrays of Java objects within one running program
 * without serializing them. Only a unique type name crosses the native layer. The objects stay in
 * the mData field of the shared per-class transfer, which setTransferObjects must fill before the
 * drop. nativeToJava hands them back when the received bytes match that name.
 */
package com.belbelio.eclipse.toolkit.utility.io;

import java.util.HashMap;

import org.eclipse.swt.dnd.ByteArrayTransfer;
import org.eclipse.swt.dnd.TransferData;

public class LocalObjectTransfer<T> extends ByteArrayTransfer {
    /**
     * One transfer per data class, shared by all get callers, so source and target use the same
     * instance and the same stored array.
     */
    private static final HashMap<Class<?>, LocalObjectTransfer<?>> MAP = new HashMap<Class<?>, LocalObjectTransfer<?>>();

    @SuppressWarnings("unchecked")
    public static final <T> LocalObjectTransfer<T> get(Class<? extends T> dataType) {
        LocalObjectTransfer<T> transfer = (LocalObjectTransfer<T>) MAP.get(dataType);
        if (transfer == null) {
            transfer = new LocalObjectTransfer<T>((Class<T>) dataType);
            MAP.put(dataType, transfer);
        }
        return transfer;
    }

    private Class<T> mDataType;

    private String mTypeName;

    private int mTypeID;

    private T[] mData;

    private LocalObjectTransfer(Class<T> dataType) {
        mDataType = dataType;
        // The name combines this class, the data class and the current time in milliseconds;
        // registerType maps it to the native id returned by getTypeIds.
        mTypeName = getClass().getName() + ":" + mDataType.getName() + ":" + System.currentTimeMillis(); //$NON-NLS-1$ //$NON-NLS-2$
        mTypeID = registerType(mTypeName);
    }

    /*
     * @see org.eclipse.swt.dnd.Transfer#getTypeIds()
     */
    @Override
    protected int[] getTypeIds() {
        return new int[] { mTypeID };
    }

    /*
     * @see org.eclipse.swt.dnd.Transfer#getTypeNames()
     */
    @Override
    protected String[] getTypeNames() {
        return new String[] { mTypeName };
    }

    /**
     * @see org.eclipse.swt.dnd.Transfer#javaToNative(java.lang.Object, org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public void javaToNative(Object object, TransferData transferData) {
        // The object argument is ignored: only the bytes of the type name are placed on the native
        // side.
        super.javaToNative(mTypeName.getBytes(), transferData);
    }

    /**
     * @see org.eclipse.swt.dnd.Transfer#nativeToJava(org.eclipse.swt.dnd.TransferData)
     */
    @Override
    public Object nativeToJava(TransferData transferData) {
        Object result = super.nativeToJava(transferData);
        // Bytes from any other transfer, or no bytes at all, give null rather than the stored
        // array.
        if (result instanceof byte[] && mTypeName.equals(new String((byte[]) result))) {
            return mData;
        }
        return null;
    }

    /*
     * @see org.eclipse.swt.dnd.ByteArrayTransfer#validate(java.lang.Object)
     */
    @Override
    protected boolean validate(Object object) {
        // Accepts non-null objects whose class is the data class or a subtype of it; null is
        // rejected.
        if (object != null && mDataType.isAssignableFrom(object.getClass())) {
            // we can handle the object, since it's the correct class
            return true;
        }
        // can't deal with this object
        return false;
    }

    public T[] getTransferObjects() {
        return mData;
    }

    public void setTransferObjects(T[] transferObjects) {
        mData = transferObjects;
    }
}
