package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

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
        new NetRequest() {
            public String method() {
                return "GET";
            }

            public String path() {
                return getRelatedPath("config_list");
            }

            public boolean wantsLogin() {
                return true;
            }

            public void onSuccess(Object response) {
                List<Config> configs = new ArrayList<Config>();
                try {
                    JSONArray items = ((Response) response).getData().getJSONArray("configs");
                    for (int i = 0; i < items.length(); i++) {
                        JSONObject item = items.getJSONObject(i);
                        Config config = new Config();
                        config.mConfigId = item.getString("configId");
                        config.mName = item.getString("name");
                        config.mConfigValue = item.getInt("value");
                        configs.add(config);
                    }
                } catch (JSONException e) {
                    callback.onFailure(GameCommunityMain.getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                    return;
                }
                callback.onSuccess(configs);
            }

            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public static void UpdateConfig(String configId, int value, final UpdateCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("configId", configId);
        args.put("value", String.valueOf(value));
        new NetRequest(args) {
            public String method() {
                return "POST";
            }

            public String path() {
                return getRelatedPath("config_update");
            }

            public boolean wantsLogin() {
                return true;
            }

            public void onSuccess(Object response) {
                callback.onSuccess(((Response) response).getMessage());
            }

            public void onFailure(String message) {
                callback.onFailure(message);
            }
        }.launch();
    }

    public interface ListCallback {
        void onSuccess(List<Config> configs);

        void onFailure(String exceptionMessage);
    }

    public interface UpdateCallback {
        void onSuccess(String resultMessage);

        void onFailure(String exceptionMessage);
    }
}
