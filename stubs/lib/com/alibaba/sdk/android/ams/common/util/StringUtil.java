// Stand-in for StringUtil of Alibaba's SDK (com.alibaba.sdk.android.ams.common.util), which no registry
// here serves.
package com.alibaba.sdk.android.ams.common.util;

public class StringUtil {
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
