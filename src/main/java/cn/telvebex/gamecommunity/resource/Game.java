/*
 * Holds games read from the game_list route and offers two calls. getGameList is a plain
 * NetRequest, not marked as needing login. It parses every entry including its Base64 icon, stores
 * page and pageCount for the list type in the local database, and then hands over the games.
 * shareSina is a UserRequest that forwards the share text and account details and passes on only
 * the server's message.
 */
package cn.telvebex.gamecommunity.resource;

import android.util.Base64;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.UserRequest;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A game of the community's lists; cacheType is the list type it is stored under locally.
 */
public class Game {

    /**
     * Local row id, written only through setId; it is not part of the server answer.
     */
    private long mId;
    /**
     * Not set by the constructor; it stays 0 until setCacheType is called.
     */
    private int mCacheType;
    private String mGameId;
    private String mGameName;
    private String mIntro;
    private String mUrl;
    private byte[] mIcon;

    public Game(String gameId, String gameName, String intro, String url, byte[] icon) {
        mGameId = gameId;
        mGameName = gameName;
        mIntro = intro;
        mUrl = url;
        mIcon = icon;
    }

    public String getGameId() {
        return mGameId;
    }

    public String getGameName() {
        return mGameName;
    }

    public String getIntro() {
        return mIntro;
    }

    public String getUrl() {
        return mUrl;
    }

    public byte[] getIcon() {
        return mIcon;
    }

    public int getCacheType() {
        return mCacheType;
    }

    public void setCacheType(int cacheType) {
        mCacheType = cacheType;
    }

    public void setId(long id) {
        mId = id;
    }

    /**
     * Fetches one list type; its paging status is stored under GameType.getFilterKey(gameType).
     */
    public static void getGameList(final int gameType, final GameListCallback callback) {
        RequestArgs args = new RequestArgs();
        // The list type goes as decimal text, e.g. type 2 is sent as "2".
        args.put("type", String.valueOf(gameType));
        new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("game_list");
            }

            @Override
            public void onSuccess(Object response) {
                List<Game> games = new ArrayList<Game>();
                JSONObject data = ((Response) response).getData();
                try {
                    // Every field of every entry is required. One missing field throws, and the
                    // whole answer becomes the unexpected-format failure with no games delivered.
                    JSONArray items = data.getJSONArray("games");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        games.add(new Game(item.getString("gameId"), item.getString("gameName"),
                                item.getString("intro"), item.getString("url"),
                                Base64.decode(item.getString("icon"), Base64.DEFAULT)));
                    }
                    // Runs only after every entry has parsed, and before the callback. A missing
                    // page or pageCount also fails the answer, even though the games themselves
                    // were read.
                    DBHelper.getHelper(GameCommunityMain.getInstance().getContext()).saveListStatus(
                            GameType.getFilterKey(gameType), data.getInt("page"), data.getInt("pageCount"));
                } catch (JSONException e) {
                    callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    // Returning here keeps onSuccess from running too, so the callback gets
                    // exactly one outcome.
                    return;
                }
                callback.onSuccess(games);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void shareSina(String gameId, String content, String account, String password,
            final SimpleCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("gameId", gameId);
        args.put("content", content);
        args.put("account", account);
        args.put("password", password);
        // UserRequest.send marks the call as needing a login and passes on only the answer's
        // message.
        UserRequest.send("POST", "share_sina", args, callback);
    }

    public interface GameListCallback {
        void onSuccess(List<Game> games);

        void onFailure(String exceptionMessage);
    }
}
