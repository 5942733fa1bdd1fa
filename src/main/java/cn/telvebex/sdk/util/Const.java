/*
 * Shared constants for the SDK, covering network kinds, HTTP methods and header names, fixed URLs,
 * handler message codes and date formats.
 */
package cn.telvebex.sdk.util;

import cn.telvebex.gamecommunity.utility.Util;

import java.text.DateFormat;

public class Const {

	public static final String VERSION = "2.0.0.2";
	/**
	 * Network kinds recorded by GameBase's network checks, with NONE meaning no usable connection.
	 */
	public enum Network
	{
		NONE, WIFI, CMWAP, CMNET
	}

	/**
	 * Not final: GameBase.checkNetworkForOMS switches it to the wap value before the first connect
	 * attempt and back to the internet value on fallback.
	 */
	public static String OMS_NETWORK = "internet";
	public static final String METHOD_GET = "GET";
	public static final String METHOD_POST = "POST";
	public static final String METHOD_DELETE = "DELETE";
	public static final String METHOD_PUT = "PUT";

	public static final String HTTP_RESULT = "hRet";
	public static final String HTTP_RESULT_STATUS = "status";
	public static final String PROXY_HOST = "10.0.0.172";
	public static final String ANDROID_NETWORK_CMNET = "cmnet";
	public static final String ANDROID_NETWORK_CMWAP = "cmwap";
	public static final String OMS_NETWORK_WAP = "wap";
	public static final String OMS_NETWORK_INTERNET = "internet";
	public static final String NETWORK_WIFI = "WiFi";

	public static final String HTTP_CONTENT_TYPE = "Content-Type";
	public static final String HTTP_CONTENT_LENGTH = "Content-Length";
	public static final String DEFAULT_CHAR_CODE = "UTF-8";

	public static final String G_10086_CN_START = "http://game.10086.cn/a/?utm=pl1";
	public static final String G_10086_CN_EXIT = "http://game.10086.cn/a/?utm=pl2";
	public static final String G_10086_CN_MORE = "http://game.10086.cn/a/?utm=pl3";
	public static final String G_CHARGING_URL = "http://omsjf.cmgame.com/charging";
	
	/**
	 * Result codes: 0 means the network is usable, -1 means it is not.
	 */
	public static final int WHAT_NETWORK_OK = 0;
	public static final int WHAT_NETWORK_ERROR = -1;

	/**
	 * Each format is built once through Util.getDateFormat and shared by all callers.
	 */
	public static final DateFormat DATE_SHORT = Util.getDateFormat("yyyy-MM-dd");
	public static final DateFormat DATE_NORMAL = Util.getDateFormat("yy-MM-dd HH:mm");
	/**
	 * Same fields as DATE_NORMAL, but month and day are unpadded and literal characters follow the
	 * year, month and day in place of dashes.
	 */
	public static final DateFormat DATE_NORMAL_CN = Util.getDateFormat("yy\u5E74M\u6708d\u65E5HH:mm");
	public static final DateFormat DATE_LONG = Util.getDateFormat("yyyy-MM-dd HH:mm:ss");
	public static final DateFormat DATE_TIME = Util.getDateFormat("HH:mm");

}
