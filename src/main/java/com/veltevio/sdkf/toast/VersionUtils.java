/*
 * Compares dotted version strings segment by segment and returns a negative, zero or positive
 * value.
 */
package com.veltevio.sdkf.toast;

public class VersionUtils {

    // 按点分段逐段比较版本号，缺少的段按0计，如 "0.0.0" 与 "0.0.0.0" 相等
    public static int compareVersion(String a, String b) {
        String[] partsA = a.split("\\.");
        String[] partsB = b.split("\\.");
        for (int i = 0; i < Math.max(partsA.length, partsB.length); i++) {
            // Compares numbers, not text: "1.10" against "1.9" compares 10 with 9 and returns
            // positive. A segment that is not a number throws NumberFormatException.
            int diff = Integer.compare(part(partsA, i), part(partsB, i));
            if (diff != 0) {
                return diff;
            }
        }
        return 0;
    }

    private static int part(String[] parts, int i) {
        return i < parts.length ? Integer.parseInt(parts[i].trim()) : 0;
    }
}
