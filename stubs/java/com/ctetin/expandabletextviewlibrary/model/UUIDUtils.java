// Stand-in for ExpandableTextView (com.ctetin.expandabletextviewlibrary): random ids.
package com.ctetin.expandabletextviewlibrary.model;

import java.util.UUID;

public class UUIDUtils {
    /** A random UUID without dashes. */
    public static String getUuid() {
        return UUID.randomUUID().toString().replace("-", "");
    }
}
