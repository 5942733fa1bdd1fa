/*
 * Holds game-wide settings and flags as public static fields that any class can read and write,
 * plus a fixed empty rank array, with no methods.
 */
package st;

public class DataSet {
	/** 背景音乐 **/
	public static boolean music=false;
	/** 序列帧计数器 **/
	public static int count = 1;
	/** 皮肤类型 **/
	public static int style = 1;
	public static boolean vibrator=false;
	public static boolean blueTooth=false;
	/** 被攻击 **/
	public static boolean isAttacked=false;
	/** 能否发出攻击 **/
	public static boolean attack=false;

	/** 发起是否认可连接 **/
	public static boolean agree=false;
	public static String server="";
	/** 我是否是申请端**/
	public static boolean isServer=false;
	/** 排行榜数据 **/
	public static final int[] rankData = new int[] {};

}
