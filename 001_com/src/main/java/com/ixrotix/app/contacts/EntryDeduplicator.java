/*
 * Removes in place every later entry whose number matches an earlier one, keeping the first of
 * each group at its position.
 */
package com.ixrotix.app.contacts;

import java.util.ArrayList;
import java.util.Iterator;

public final class EntryDeduplicator {

    public static void mergeDuplicates(ArrayList list)
    {
        int size = list.size();

        // Removed slots are set to null during this scan so the size stays fixed; e.g. [A, B, A2]
        // with A2 matching A becomes [A, B, null].
        for (int i = 0; i < size; ++i)
        {
            Mergeable entry = (Mergeable)list.get(i);
            if (entry == null) {
                continue;
            }

            for (int k = i + 1; k < size; ++k)
            {
                Mergeable entry2 = (Mergeable)list.get(k);
                if (entry2 == null) {
                    continue;
                }

                if (!entry.sameNumber(entry2)) {
                    continue;
                }
                
                entry.matches(entry2);
                list.set(k, null);
            }         
        }
                
        // A second pass drops the null markers, and also any nulls that were in the list to begin
        // with; [A, B, null] ends as [A, B].
        Iterator iter = list.iterator();
        
        while (iter.hasNext())
        {
            Object obj = iter.next();
            if (obj == null)
            {
                iter.remove();
            }            
        }         
    }    
}
