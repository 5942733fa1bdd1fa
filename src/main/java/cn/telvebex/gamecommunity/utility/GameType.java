package cn.telvebex.gamecommunity.utility;

public class GameType {

    // 游戏列表类型：逛逛里的热门游戏、推荐游戏
    public static final int HOT = 0;
    public static final int RECOMMEND = 1;

    /**
     * Key of a list's paging status in the database, one per game list type.
     */
    public static String getFilterKey(int gameType) {
        // E.g. HOT gives "GameList_0" and RECOMMEND gives "GameList_1".
        return "GameList_" + gameType;
    }
}
