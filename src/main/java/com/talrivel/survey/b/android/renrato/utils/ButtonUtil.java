/*
 * Debounces taps through static state: isFastDoubleClick returns true within 2000 ms of the last
 * accepted call, and only accepted calls update lastClickTime.
 */
package com.talrivel.survey.b.android.renrato.utils;

public class ButtonUtil {
    private static long lastClickTime = 0;  
    private static int clicktimes = 0;
        public static boolean isFastDoubleClick() {  
        long time = System.currentTimeMillis();  
        long timeD = time - lastClickTime;  
        if ( 0 < timeD && timeD < 2000) {   
            return true;     
        }     
        lastClickTime = time;     
        return false;  
        } 
}
