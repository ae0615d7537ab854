package org.valrolix.client.qcm.util;

import java.util.Iterator;
import java.util.List;

/**
 * Helpers for log messages.
 */
public final class LogUtils {

    private LogUtils() {
    }

    /**
     * The elements in list order, as "[a, b]"; "null" for a null list.
     */
    public static String listToString(List list) {
        if (list == null)
            return "null";
        StringBuffer result = new StringBuffer("[");
        for (Iterator iter = list.iterator(); iter.hasNext();) {
            result.append(iter.next());
            if (iter.hasNext())
                result.append(", ");
        }
        return result.append("]").toString();
    }
}
