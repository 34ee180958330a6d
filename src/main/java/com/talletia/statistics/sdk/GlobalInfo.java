/*
 * Holds SDK-wide state as mutable static fields that ZTEStatistics.init fills once and other
 * classes read; URL_BASE starts at the ConstantDefine default and setCloudUrl replaces it.
 */
package com.talletia.statistics.sdk;

import com.talletia.statistics.sdk.comm.ConstantDefine;

/**
 * global information class
 */
public class GlobalInfo
{
	public static boolean bCrypt = false;
	public static boolean initialized = false;
	public static String apiKey = null;
	public static String market = null;
	public static String version;
	public static long criterion = 0;
	public static int networkType;
	public static String currentCarrier;
	public static String carrier;
	public static String userEmail;
	public static String userPhone;
	public static String imei;
	public static String URL_BASE = ConstantDefine.defualtUrl;
}
