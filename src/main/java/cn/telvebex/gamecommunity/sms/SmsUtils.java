/*
 * sendMessage numbers each message and builds a sent action and a delivered action from that
 * number. It registers one Sending receiver for both actions on the application context,
 * optionally posts the same object as a timeout runnable, then asks SmsManager to send with one
 * PendingIntent per action. Sending passes the results to the callback and unregisters itself once
 * the outcome is settled: after a failed send, after a delivery report, or at timeout.
 */
package cn.telvebex.gamecommunity.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.telephony.SmsManager;

/**
 * Sends a text message and reports its sent and delivered results to a SmsSendCallback.
 */
public class SmsUtils {

    private static final String ACTION_SENT = "cn.telvebex.gamecommunity.SMS_SENT.";
    private static final String ACTION_DELIVERED = "cn.telvebex.gamecommunity.SMS_DELIVERED.";

    /**
     * Counter behind the per-message action suffix. It is incremented under the class lock so
     * concurrent sends get distinct actions, e.g. the third send listens for ...SMS_SENT.3 and
     * ...SMS_DELIVERED.3.
     */
    private static int sCount = 0;

    /**
     * @param timeoutMs when more than 0, onTimeout is called if no sent result came within this
     *            many milliseconds; a later result is then ignored
     */
    public static void sendMessage(Context context, String to, String text, SmsSendCallback callback,
            int timeoutMs) {
        int id;
        synchronized (SmsUtils.class) {
            id = ++sCount;
        }
        // The receiver and the pending intents are tied to the application context, so they do not
        // depend on the caller's activity staying alive until Sending unregisters.
        Context app = context.getApplicationContext();
        Sending sending = new Sending(app, to, text, callback, ACTION_SENT + id);
        IntentFilter filter = new IntentFilter(ACTION_SENT + id);
        filter.addAction(ACTION_DELIVERED + id);
        // From Android 13 a runtime receiver must state whether it is exported. Not exported keeps
        // other apps from delivering these actions, while the pending intents, made explicit to
        // this package, still reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            app.registerReceiver(sending, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            app.registerReceiver(sending, filter);
        }
        if (timeoutMs > 0) {
            // The runnable is the receiver itself, so a sent result can cancel the timeout with
            // removeCallbacks(this).
            sending.handler.postDelayed(sending, timeoutMs);
        }
        SmsManager.getDefault().sendTextMessage(to, null, text, pending(app, ACTION_SENT + id),
                pending(app, ACTION_DELIVERED + id));
    }

    private static PendingIntent pending(Context app, String action) {
        // setPackage makes the broadcast explicit to this app. Both pending intents use request
        // code 0 but have different actions, which keeps them distinct PendingIntents.
        Intent intent = new Intent(action).setPackage(app.getPackageName());
        return PendingIntent.getBroadcast(app, 0, intent, PendingIntent.FLAG_IMMUTABLE);
    }

    /** One message on its way: receives its sent and delivered results, and runs as its timeout. */
    private static class Sending extends BroadcastReceiver implements Runnable {
        private final Context mApp;
        private final String mTo;
        private final String mText;
        private final SmsSendCallback mCallback;
        private final String mSentAction;
        final Handler handler;

        Sending(Context app, String to, String text, SmsSendCallback callback, String sentAction) {
            mApp = app;
            mTo = to;
            mText = text;
            mCallback = callback;
            mSentAction = sentAction;
            handler = new Handler(callback.context.getMainLooper());
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // RESULT_OK counts as success for either action.
            boolean ok = getResultCode() == Activity.RESULT_OK;
            if (mSentAction.equals(intent.getAction())) {
                // Any sent result, good or bad, cancels the timeout, so onTimeout cannot follow
                // it.
                handler.removeCallbacks(this);
                if (ok) {
                    // stays registered for the delivery report
                    mCallback.onSendSuccess(mTo, mText);
                } else {
                    // A failed send brings no delivery report, so the receiver is dropped before
                    // reporting.
                    mApp.unregisterReceiver(this);
                    mCallback.onSendFailure(mTo, mText);
                }
            } else {
                // A delivery report ends the message's tracking. A successful delivery is silent;
                // only a failure reaches the callback.
                mApp.unregisterReceiver(this);
                if (!ok) {
                    mCallback.onDeliverFailure(mTo, mText);
                }
            }
        }

        @Override
        public void run() {
            // Unregistering here means a sent result arriving after the timeout is never received.
            mApp.unregisterReceiver(this);
            mCallback.onTimeout();
        }
    }
}
