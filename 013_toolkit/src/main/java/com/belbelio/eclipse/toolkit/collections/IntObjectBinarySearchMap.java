/*
 * Maps int keys to values. A Trove hash map owns the entries, and every put rebuilds a sorted key
 * array and a parallel value array. The get method then runs a binary search over those arrays
 * without touching the hash map. Each put pays for a full sort and copy.
 */
package com.belbelio.eclipse.toolkit.collections;

import gnu.trove.TIntObjectHashMap;

import java.util.Arrays;

/**
 * &lt;int, Object&gt; entries held in a array form
 */
public class IntObjectBinarySearchMap<V>
{
    TIntObjectHashMap<V> mMap = new TIntObjectHashMap<V>();
    /**
     * Sorted ascending. It stays null until the first put, so get needs at least one put first.
     */
    int[] mKeyToIndexTable;
    /**
     * The value at position i belongs to the key at the same position in the key table.
     */
    V[] mIndexToValueTable;

    public void put(int key, V value)
    {
        // Putting a key that already exists replaces its value, so size stays the same and the
        // rebuild just refreshes that slot.
        mMap.put(key, value);
        rebuildTables();
    }

    private void rebuildTables()
    {
        int size = mMap.size();
        // rebuild ordered key table
        mKeyToIndexTable = mMap.keys();
        Arrays.sort(mKeyToIndexTable);
        // rebuild indexed value table
        mIndexToValueTable = (V[]) new Object[size];
        for ( int maxi = size, i = 0 ; i < maxi ; ++i )
        {
            mIndexToValueTable[i] = mMap.get( mKeyToIndexTable[i] );
        }
    }

    public final V get(int key)
    {
        int low = 0;
        int high = mKeyToIndexTable.length - 1;

        while (low <= high)
        {
            // The unsigned shift keeps the midpoint non-negative even if low + high overflows int.
            int mid =(low + high) >>> 1;
            int midVal = mKeyToIndexTable[mid];

            if (midVal < key)
            {
                low = mid + 1;
            }
            else if (midVal > key)
            {
                high = mid - 1;
            }
            else
            {
                return mIndexToValueTable[mid]; // key found
            }
        }

        return null; // key not found
    }

    public int size()
    {
        return mMap.size();
    }
}
