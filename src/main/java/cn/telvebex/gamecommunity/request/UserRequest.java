package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

import org.json.JSONException;

/**
 * A call to a named route for the signed-in user, so it waits for a login when nobody is
 * signed in. An answer without the fields onAnswer reads is a failure.
 */
public abstract class UserRequest extends NetRequest {

    private final String mMethod;
    private final String mName;

    public UserRequest(String method, String name, RequestArgs args) {
        super(args);
        mMethod = method;
        mName = name;
    }

    /** Sends a call whose answer is only its message. */
    public static void send(String method, String name, RequestArgs args,
        final SimpleCallback callback) {
        new UserRequest(method, name, args) {
            @Override
            protected void onAnswer(Response response) {
                // Only the message is passed on. The answer's data is not read.
                callback.onSuccess(response.getMessage());
            }

            @Override
            public void onFailure(String exceptionMessage) {
                callback.onFailure(exceptionMessage);
            }
        }.launch();
    }

    /**
     * Throw JSONException when a needed field is missing. onSuccess turns it into a format error
     * for onFailure.
     */
    protected abstract void onAnswer(Response response) throws JSONException;

    @Override
    public String method() {
        return mMethod;
    }

    @Override
    public String path() {
        return getRelatedPath(mName);
    }

    @Override
    public boolean wantsLogin() {
        // Every user route waits for a signed-in user.
        return true;
    }

    @Override
    public void onSuccess(Object response) {
        try {
            // The cast holds because BaseRequest passes only objects from Response.parse.
            onAnswer((Response) response);
        } catch (JSONException e) {
            onFailure(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
        }
    }
}
