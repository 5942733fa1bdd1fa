/*
 * Immutable holder of the game's name, key, secret, id and package name. verify() requires only
 * key, secret and id; name and package may be empty.
 */
package cn.telvebex.gamecommunity.api;

import android.text.TextUtils;

/**
 * The game's identity in the community: given to GameCommunityMain.initializeSDK.
 */
public class GameCommunitySettings {

    private final String mName;
    private final String mKey;
    private final String mSecret;
    private final String mId;
    private final String mPackageName;

    public GameCommunitySettings(String appName, String key, String secret, String appId,
        String packageName) {
        mName = appName;
        mKey = key;
        mSecret = secret;
        mId = appId;
        mPackageName = packageName;
    }

    /**
     * @throws IllegalArgumentException when the key, secret or app id is missing
     */
    public void verify() {
        // TextUtils.isEmpty is true for null and for "", so both fail the check.
        if (TextUtils.isEmpty(mKey) || TextUtils.isEmpty(mSecret) || TextUtils.isEmpty(mId)) {
            throw new IllegalArgumentException("The game's key, secret and id must be given.");
        }
    }

    public String getName() {
        return mName;
    }

    public String getKey() {
        return mKey;
    }

    public String getSecret() {
        return mSecret;
    }

    public String getId() {
        return mId;
    }

    public String getPackageName() {
        return mPackageName;
    }
}
