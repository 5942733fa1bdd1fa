/*
 * Loads the user's list of settings and writes one setting back, both as UserRequest calls marked
 * as needing a login. The list answer's configs array is turned into Config objects field by
 * field. An update sends the new value as text and reports only the server's message.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.UserRequest;
import cn.telvebex.gamecommunity.response.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One entry of the signed-in user's personal settings, switched on (1) or off (0) on the server.
 */
public class Config {

    public boolean isChecked;
    private String mConfigId;
    private String mName;
    private int mConfigValue;

    public String getConfigId() {
        return mConfigId;
    }

    public String getName() {
        return mName;
    }

    public int getConfigValue() {
        return mConfigValue;
    }

    public static void getCfgDetails(final ListCallback callback) {
        new UserRequest("GET", "config_list", new RequestArgs()) {
            @Override
            protected void onAnswer(Response response) throws JSONException {
                List<Config> configs = new ArrayList<Config>();
                JSONArray items = response.getData().getJSONArray("configs");
                for (int i = 0; i < items.length(); i++) {
                    JSONObject item = items.getJSONObject(i);
                    // Fields are assigned directly because Config has only its implicit
                    // constructor and no setters.
                    Config config = new Config();
                    config.mConfigId = item.getString("configId");
                    config.mName = item.getString("name");
                    // getInt throws when value is missing or not numeric. Any such error fails the
                    // whole list rather than skipping that entry.
                    config.mConfigValue = item.getInt("value");
                    configs.add(config);
                }
                callback.onSuccess(configs);
            }

            @Override
            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void UpdateConfig(String configId, int value, UpdateCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("configId", configId);
        // The value goes as decimal text, e.g. 1 is sent as "1".
        args.put("value", String.valueOf(value));
        UserRequest.send("POST", "config_update", args, callback);
    }

    public interface ListCallback {
        void onSuccess(List<Config> configs);

        void onFailure(String exceptionMessage);
    }

    public interface UpdateCallback extends SimpleCallback {
    }
}
