package cn.telvebex.gamecommunity.sms;

import android.content.Context;

/**
 * Hears how an SMS sent through SmsUtils.sendMessage went. The methods run on the main thread of
 * the given context.
 */
public abstract class SmsSendCallback {

    /**
     * Its main looper runs the callbacks and the timeout.
     */
    final Context context;

    public SmsSendCallback(Context context) {
        this.context = context;
    }

    public abstract void onSendSuccess(String to, String text);

    /**
     * No delivery report follows a failed send.
     */
    public abstract void onSendFailure(String to, String text);

    /** The network reported that the sent message did not reach its receiver. */
    public void onDeliverFailure(String to, String text) {
    }

    /** No sent result came within the timeout given to sendMessage. */
    public abstract void onTimeout();
}
