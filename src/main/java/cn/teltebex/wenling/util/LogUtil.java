/*
 * Logging helper whose methods all have empty bodies, so every call is dropped without output.
 */
package cn.teltebex.wenling.util;

public class LogUtil {
    public static void t(String msg){
    }
    public static void i(String TAG,String msg){
    }
    public static void d(String TAG,String msg){
    }
    public static void w(String TAG,String msg){
    }
}
