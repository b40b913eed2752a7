/*
 * Holds shared string constants: a preference key and an SSL protocol name.
 */
package com.pelnerel.suyuan.utils;

public class Constants {
    /** SP操作标识 */
    public static final String SP_ALREADYRUN = "ALREADYRUN";
    /** 定义的参数 */
    public final static String SSL_PROTOCOL = "TLS";
}
