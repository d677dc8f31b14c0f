/*
 * Keeps the most recent values in a fixed-size ring buffer. Until the array first fills, add
 * writes slots in order. After that, each add overwrites the oldest slot, and the insertion point
 * marks where the oldest remaining value sits. The get method turns a logical index, where 0 is
 * the oldest value, into a physical slot by offsetting from the insertion point. The iterator uses
 * only size and get, so it returns values oldest first.
 */
package com.belbelio.eclipse.toolkit.collections;

import java.util.Iterator;

public class CircleBuffer<T> implements Iterable<T>{

    /**
     * The array length is the capacity, which stays fixed after construction.
     */
    private Object[] mStorage = null;

    private static class CBIterator<T> implements Iterator<T>
    {
        private final CircleBuffer<T> mCircleBuffer;
        private int mIndex = 0;

        public CBIterator(CircleBuffer<T> circleBuffer) {
            mCircleBuffer = circleBuffer;
        }

        public boolean hasNext() {
            // Calls size on every check, so values added during iteration are included while the
            // buffer is still filling.
            if (mIndex < mCircleBuffer.size()){
                return true;
            }
            return false;
        }

        public T next() {
            return mCircleBuffer.get(mIndex++);
        }

        public void remove() {
            throw new UnsupportedOperationException();
        }
    }

    private int mInsertionPoint = 0;
    /**
     * Counts every add since the last clear, including values later overwritten, so it can be
     * larger than the capacity.
     */
    private int mObjectsAdded = 0;
    /**
     * Becomes true the first time the insertion point wraps, and stays true until clear.
     */
    private boolean mFull = false;

    public int getObjectsAdded() {
        return mObjectsAdded;
    }

    public CircleBuffer(int capacity) {
        // With a capacity of 0, the first add indexes into an empty array and throws.
        mStorage = new Object[capacity];
    }

    public int getMaxCapacity()
    {
        return mStorage.length;
    }

    public int size()
    {
        return mFull ? mStorage.length : mObjectsAdded;
    }

    @SuppressWarnings("unchecked")
    public T get(int index) {
        if (index < 0 || index >= size()) {
            throw new IndexOutOfBoundsException();
        }
        else {
            // With capacity 4 and six adds, the insertion point is 2, so logical 0 maps to slot 2
            // and logical 3 maps to 5 - 4 = 1.
            if ( mFull ) {
                index += mInsertionPoint;
                if ( index >= mStorage.length ) {
                    index -= mStorage.length;
                }
            }
            return (T)mStorage[index];
        }
    }

    public void add(T newObject) {
        mStorage[mInsertionPoint] = newObject;
        mInsertionPoint++;
        if ( mInsertionPoint >= mStorage.length ) {
            mInsertionPoint = 0;
            mFull = true;
        }
        mObjectsAdded++;
    }

    public void clear()
    {
        mInsertionPoint = 0;
        mFull = false;
        mObjectsAdded = 0;
        for (int i = 0; i < mStorage.length; i++) {
            // Nulls every slot so the buffer holds no references to cleared values.
            mStorage[i] = null;
        }
    }

    public Iterator<T> iterator() {
        return new CBIterator<T>(this);
    }

    public void addAll(Iterable<T> records)
    {
        for ( T entry : records )
        {
            add(entry);
        }
    }

    public boolean isFull()
    {
        return mFull;
    }

    public boolean isEmpty() {
        if (size() == 0)
            return true;
        return false;
    }
}
