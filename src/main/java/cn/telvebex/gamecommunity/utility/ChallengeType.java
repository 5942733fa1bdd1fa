/*
 * Holds integer codes for challenge kinds and page commands, plus string codes for whom a
 * challenge targets.
 */
package cn.telvebex.gamecommunity.utility;

public class ChallengeType {

    public static final String KEY = "ChallengeType";

    // 挑战类型
    public static final int PK_1V1 = 0;
    public static final int PK_1VN = 1;
    /**
     * Const.getChallengeType offers only codes 0 to 2 as options; codes 3 to 5 do not appear
     * there.
     */
    public static final int MY_ARENA_TO_ONE = 2;
    public static final int MY_ARENA_TO_FRIENDS = 3;
    public static final int MY_ARENA_TO_PLAYERS = 4;
    public static final int SYSTEM_ARENA = 5;

    // 页面命令
    /** 继续挑战 */
    public static final int CMD_CONTINUE = 1;
    /** 接受挑战 */
    public static final int CMD_ACCEPT = 2;
    /** 参与挑战 */
    public static final int CMD_JOIN = 3;
    /** 查看战况 */
    public static final int CMD_SITUATION = 4;
    /** 取消 */
    public static final int CMD_CANCEL = 5;
    /** 挑战结束 */
    public static final int CMD_END = 6;

    /**
     * Target codes are strings, and Const.getChallengePeople passes them as-is as ListItem ids.
     */
    public static final String TARGET_ALL = "1";
    public static final String TARGET_FRIEND = "2";
    public static final String TARGET_SOME_ONE = "3";
}
