/*
 * Callback for a network call. BaseActivity casts the untyped success object to Response, and
 * failure receives a message.
 */
package cn.telvebex.gamecommunity.callback;

public interface IHttpRsp {

    void onSuccess(Object response);

    void onFailure(String errorMessage);
}
