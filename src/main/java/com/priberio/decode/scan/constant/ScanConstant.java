/*
 * Holds one process-wide, writable scan flag that starts as true.
 */
package com.priberio.decode.scan.constant;

public class ScanConstant {
    public static boolean isScan = true;

}
