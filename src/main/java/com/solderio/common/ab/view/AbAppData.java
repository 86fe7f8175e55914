/*
 * Process-wide mutable static settings: a debug switch, a traffic-monitor switch and a start time
 * in milliseconds.
 */
package com.solderio.common.ab.view;

public class AbAppData {
    
    //DEBUG
    public static boolean DEBUG = false;
    
    //开启流量监听
    public static boolean mMonitorOpened = false;
    //启动计时单位毫秒
    public static long startLogTimeInMillis = 0;
    

}
