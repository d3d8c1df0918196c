/*
 * Orders any objects by the Chinese-locale collation of their toString text.
 */
package com.zalrevo.business.main.server.link;

import java.text.Collator;
import java.util.Comparator;
import java.util.Locale;

public class ChineseComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {

        // A collator is fetched on every call. Null arguments throw from toString.
        Collator collator=Collator.getInstance(Locale.CHINA);
        if(collator.compare(o1.toString(), o2.toString())<0)
        {
            return -1;
        }
        else if(collator.compare(o1.toString(), o2.toString())>0)
        {
            return 1;
        }
        else
        {
            return 0;
        }
    }
}
