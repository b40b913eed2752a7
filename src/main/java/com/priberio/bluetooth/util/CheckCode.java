/*
 * Filters repeated scans: the part of a barcode before its first dot is accepted unless it matches
 * the last accepted code within the delay. All state is static and shared by every caller.
 */
package com.priberio.bluetooth.util;

public class CheckCode {

    private static String codeS = "";
    private static Long timeS = 0L;
    private static int mDelayTime = 0;
    public static boolean check(String barcode, Long time, int delayTime) {
        mDelayTime = delayTime;
        synchronized (new Object()) {
            if(barcode!=null && barcode.length()>0) {
                // A barcode made only of dots, such as "..", splits to an empty array and is
                // rejected.
                String[] split = barcode.split("\\.");
                if (split != null && split.length > 0) {
                    return checkCodeValueAndTime(split[0], time);
                } else {
                    return false;
                }
            }
            else {
                return false;
            }
        }
    }

    private static boolean checkCodeValueAndTime(String code,Long time){
        if(code!=null && time!=0){
            // Example: the last accepted code is "A" at 1000 and the delay is 500. "A" at 1300 is
            // rejected, but "A" at 1500 passes. Rejected scans leave the stored time as it was.
            if(codeS.equals(code) && (time - timeS)<mDelayTime){
               return false;
            }
            else {
                codeS = code;
                timeS = time;
                return true;
            }
        }
        else{
            return false;
        }
    }




}
