package cn.telvebex.gamecommunity.request;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * A call to the community server. HTTP 200 hands the parsed answer to onSuccess; any other
 * status, or no answer at all (status 0), hands the server's error message to onFailure.
 */
public abstract class BaseRequest {

    private final RequestArgs mArgs;

    public BaseRequest() {
        // Starts with no arguments. The client still adds app_key to every call.
        this(new RequestArgs());
    }

    public BaseRequest(RequestArgs args) {
        mArgs = args;
    }

    public RequestArgs getArgs() {
        return mArgs;
    }

    public abstract String method();

    public abstract String path();

    public boolean wantsLogin() {
        return false;
    }

    public void onResponse(int status, byte[] body) {
        if (status != 200) {
            // Also covers status 0, where the body is the error answer the client built from the
            // exception.
            onResponseError(ServerException.messageOf(body));
            return;
        }
        Response response;
        try {
            response = Response.parse(body);
        } catch (Exception e) {
            // A 200 whose body does not parse is reported as a format error, never as a success.
            onResponseError(GameCommunityMain.getRString(
                ResourcesUtil.getString("gc_unexpected_response_format")));
            return;
        }
        onSuccess(response);
    }

    /**
     * Every failure path goes through here, so an override sees both server errors and parse
     * errors.
     */
    public void onResponseError(String message) {
        onFailure(message);
    }

    public void onSuccess(Object response) {
    }

    public void onFailure(String exceptionMessage) {
    }
}
