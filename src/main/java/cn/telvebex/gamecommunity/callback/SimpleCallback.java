/*
 * Callback for an operation that ends in a success message or a failure message.
 */
package cn.telvebex.gamecommunity.callback;

public interface SimpleCallback {

    void onSuccess(String resultMessage);

    void onFailure(String exceptionMessage);
}
