/*
 * Asks the server's get_token path for a login token and wraps the answer with the IMSI it was
 * asked for. getLoginToken launches an anonymous GET NetRequest carrying the imsi and random args.
 * On an answer it reads data.token and calls onSuccess only when the token is non-empty; otherwise
 * it passes the server's message to onFailure. Transport failures go straight to onFailure.
 */
package cn.telvebex.gamecommunity.resource;

import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;

/**
 * The login token the server hands for a SIM (its encrypted IMSI) once the token SMS was sent.
 */
public class UserToken {

    private final String mToken;
    private final String mIMSI;

    public UserToken(String token, String imsi) {
        mToken = token;
        mIMSI = imsi;
    }

    public String getToken() {
        return mToken;
    }

    public String getIMSI() {
        return mIMSI;
    }

    /**
     * imsi is final so the anonymous request can put it into the UserToken it returns.
     */
    public static void getLoginToken(final String imsi, String randomString, final TokenCallback callback) {
        RequestArgs args = new RequestArgs();
        args.put("imsi", imsi);
        args.put("random", randomString);
        new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("get_token");
            }

            @Override
            public void onSuccess(Object response) {
                // The answer arrives as Object and is cast to Response. optString gives an empty
                // string when token is absent, so an answer without a token counts as a failure.
                String token = ((Response) response).getData().optString("token");
                if (token.length() == 0) {
                    callback.onFailure(((Response) response).getMessage());
                } else {
                    callback.onSuccess(new UserToken(token, imsi));
                }
            }

            @Override
            public void onFailure(String exceptionMessage) {
                callback.onFailure(exceptionMessage);
            }
        }.launch();
    }

    public interface TokenCallback {
        void onSuccess(UserToken token);

        void onFailure(String exceptionMessage);
    }
}
