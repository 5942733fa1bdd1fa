/*
 * Gathers app-wide constants and some shared mutable state: server and network strings, HTTP
 * method names, preference keys, result codes, date formats and default drawable ids. When the
 * class is first loaded, the static block fills the date formats, ScreenType and the IMG_ ids
 * through Util.getDateFormat and ResourcesUtil.getDrawableId. Two methods turn ChallengeType codes
 * into ListItem arrays with localized labels. OMS_NETWORK, ScreenType, sSimId, sRandomId and
 * sLoginToken are non-final and visible to all code in the process.
 */
package cn.telvebex.gamecommunity.utility;

import android.content.Context;

import cn.telvebex.gamecommunity.resource.ListItem;

import java.text.DateFormat;

public class Const {

    public static final String DEFAULT_CHAR_CODE = "UTF-8";
    /**
     * These final formats are assigned once, in the static block below, not at declaration.
     */
    public static final DateFormat DATE_SHORT;
    public static final DateFormat DATE_NORMAL;
    public static final DateFormat DATE_NORMAL_CN;
    public static final DateFormat DATE_LONG;
    public static final DateFormat DATE_TIME;

    public static final String VERSION = "2.0.0.3";

    public static final String BASE_SERVER_URL = "http://gmc.example/cmgcenter";
    public static final String REGISTER_USER_URL = "http://g.10086.cn/home/wap/do.php?ac=7060f3dec8910b4b2897b86ea332689a";
    public static final String SECRET_KEY = "CHANGEME";

    public static final String MESSAGE_SEND_TO = "1065889915";

    /**
     * Item state codes run from 1 to 5 and skip zero, so a byte field left at its default of 0
     * matches none of them.
     */
    public final static byte ITEM_NULL = 1;
    public final static byte ITEM_EMPTY = 2;
    public final static byte ITEM_GET = 3;
    public final static byte ITEM_NEXT = 4;
    public final static byte ITEM_ERROR = 5;

    /**
     * HTTP method names in the uppercase form HTTP uses.
     */
    public static final String METHOD_DELETE = "DELETE";
    public static final String METHOD_POST = "POST";
    public static final String METHOD_GET = "GET";
    public static final String METHOD_PUT = "PUT";

    public static final String PROXY_HOST = "10.0.0.172";
    public static final String ANDROID_NETWORK_CMWAP = "cmwap";
    public static final String ANDROID_NETWORK_CMNET = "cmnet";
    public static final String OMS_NETWORK_INTERNET = "internet";
    public static final String OMS_NETWORK_WAP = "wap";
    public static final String NETWORK_WIFI = "WiFi";
    /**
     * Starts as OMS_NETWORK_INTERNET and, being non-final, can be reassigned at run time.
     */
    public static String OMS_NETWORK = OMS_NETWORK_INTERNET;

    public static final int VALUE_STATE_TIME = 10;
    public static final int CACHE_TIME = 60;

    public static final String VALUE_STATE_SCORE = "key_of_values_state_score";
    public static final String VALUE_STATE_ACHIEVEMENT = "key_of_values_state_achievement";
    public static final String VALUE_STATE_CHALLENGE = "key_of_values_state_challenge";
    public static final String VALUE_STATE_SHARE = "key_of_values_state_share";
    public static final String VALUE_STATE_SCORE_MESSAGE = "key_of_values_state_score_message";

    public static final String PREFIX_USER = "@";
    public static final String PREFIX_GAME = "#";

    public static final String CATEGORY_USER_SEX = "UserSexType";
    public static final String CATEGORY_VERSION = "CategoryVersion";
    /**
     * These category ids are kept as strings, "-1" here and "-2" for the cross category, and
     * differ from each other.
     */
    public static final String CATEGORY_ID_OF_VERSION = "-1";

    public static final String CATEGORY_CHALLENGE_TIME = "ChallengeTime";
    public static final String CATEGORY_CHALLENGE_LIMITS = "ChallengePepole";
    public static final String CATEGORY_CHALLENGE_HORNOR = "ChallengeHornor";

    public static final String CATEGORY_GAME_CROSS = "GameCross";
    public static final String CATEGORY_ID_OF_CROSS = "-2";

    public static final int SHARE_USER_COUNT = 5;

    /**
     * Two pairs of preference key names, each pair for a last-used account and its password.
     */
    public static final String SP_LAST_RENREN_ACCOUNT = "last_renren_account";
    public static final String SP_LAST_RENREN_PASSWORD = "last_renren_password";

    public static final String SP_LAST_SINA_ACCOUNT = "last_sina_account";
    public static final String SP_LAST_SINA_PASSWORD = "last_sina_password";

    public static final String SP_LAST_LOGED_USER = "last_logged_in_user";
    public static final String SP_LAST_LOGED_USER_ID = "last_logged_user_id";
    public static final String SP_LAST_LOGED_USER_NAME = "last_logged_in_user_name";

    public static final String CMD_TOKEN = "cmnetToken";

    public static final String SP_LOGIN_IMSI_KEY = "GC_SP_KEY_IMSI";
    public static final String SP_LOGIN_TOKEN_KEY = "GC_SP_KEY_TOKEN";

    public static final String SP_NETWORK_ALERT_KEY = "GC_SP_NEED_NETWORK_ALERT";

    /**
     * Each of the 15 result codes has its own value from 1 to 15, so no two can be confused when
     * compared.
     */
    public static final int RESULT_CODE_MESSAGE_SEND = 1;
    public static final int RESULT_CODE_MESSAGE_DETAIL_DELETE = 2;
    public static final int RESULT_CODE_MESSAGE_DETAIL_READ = 3;
    public static final int RESULT_CODE_SEARCH_USER = 4;
    public static final int RESULT_CODE_TOPICAL_RELEASE = 5;
    public static final int RESULT_CODE_TOPICAL_REPLY = 6;
    public static final int RESULT_CODE_COMMENT_REPLY = 7;
    public static final int RESULT_CODE_REPLY_LIST = 8;
    public static final int RESULT_CODE_COMMENT_SEND = 9;
    public static final int RESULT_CODE_COMMENT_DETAIL = 10;
    public static final int RESULT_CODE_SELECT_USER = 11;
    public static final int RESULT_CODE_MESSAGE_SESSION_LIST = 12;
    public static final int RESULT_CODE_SELECT_CONTACTS = 13;
    public static final int RESULT_CODE_REPLY_COMMENT = 14;
    public static final int RESULT_CODE_MESSAGE_RECEIVER = 15;

    /**
     * Non-final; the static block sets it to 3 when the class loads, and any code may change it
     * afterward.
     */
    public static int ScreenType;

    /**
     * Drawable ids resolved by name once, in the static block; later changes to what ResourcesUtil
     * returns do not update them.
     */
    public static final int IMG_USER;
    public static final int IMG_GAME;
    public static final int IMG_MEDAL;
    public static final int IMG_FUNC;

    // 挑战类型选项
    public static ListItem[] getChallengeType(Context context) {
        // Builds a new array on each call, with ids "0", "1" and "2" made by String.valueOf from
        // the first three ChallengeType codes; each label is looked up by resource name through
        // ResourcesUtil.getString and then Context.getString, so the text comes from the context's
        // resources at call time.
        ListItem[] data = new ListItem[] {
                new ListItem(String.valueOf(ChallengeType.PK_1V1), context
                        .getString(ResourcesUtil.getString("gc_challenge_pk_1v1"))),
                new ListItem(String.valueOf(ChallengeType.PK_1VN), context
                        .getString(ResourcesUtil.getString("gc_challenge_pk_1vN"))),
                new ListItem(String.valueOf(ChallengeType.MY_ARENA_TO_ONE), context
                        .getString(ResourcesUtil.getString("gc_challenge_pk_my_arena"))) };
        return data;
    }

    // 挑战对象选项
    public static ListItem[] getChallengePeople(Context context) {
        // Same pattern as getChallengeType, but the ids are the ChallengeType target strings "1",
        // "2" and "3", used directly.
        ListItem[] contentLevel = new ListItem[] {
                new ListItem(ChallengeType.TARGET_ALL, context.getString(ResourcesUtil
                        .getString("gc_challenge_unit_all_people"))),
                new ListItem(ChallengeType.TARGET_FRIEND, context.getString(ResourcesUtil
                        .getString("gc_challenge_unit_all_friends"))),
                new ListItem(ChallengeType.TARGET_SOME_ONE, context.getString(ResourcesUtil
                        .getString("gc_challenge_unit_sepcical"))) };
        return contentLevel;
    }

    static {
        // Runs once, when Const is first initialized; the patterns give date only, two-digit year
        // with minutes, a pattern with Chinese date characters, full date and time, and time only.
        DATE_SHORT = Util.getDateFormat("yyyy-MM-dd");
        DATE_NORMAL = Util.getDateFormat("yy-MM-dd HH:mm");
        DATE_NORMAL_CN = Util.getDateFormat("yy年M月d日HH:mm");
        DATE_LONG = Util.getDateFormat("yyyy-MM-dd HH:mm:ss");
        DATE_TIME = Util.getDateFormat("HH:mm");
        ScreenType = 3;
        IMG_USER = ResourcesUtil.getDrawableId("gc_default_icon");
        IMG_GAME = ResourcesUtil.getDrawableId("gc_game_default_icon");
        IMG_MEDAL = ResourcesUtil.getDrawableId("gc_icon_open");
        IMG_FUNC = ResourcesUtil.getDrawableId("gc_menu_default");
    }

    /**
     * Three network kinds, declared separately from the matching string constants above.
     */
    public static enum Network {

        WIFI,

        CMWAP,

        CMNET

    }

    /**
     * Shared login and identity values, each starting as an empty string and non-final.
     */
    public static String sSimId = "";
    public static String sRandomId = "";
    public static String sLoginToken = "";

}
