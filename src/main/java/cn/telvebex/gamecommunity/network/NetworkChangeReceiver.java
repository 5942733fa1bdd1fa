package cn.telvebex.gamecommunity.network;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.telvebex.gamecommunity.api.GameCommunityMain;

/**
 * Once listening, a connectivity change makes the SDK check the network again, so the route
 * (Wi-Fi, cmwap with its proxy, cmnet) follows the new connection.
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    /**
     * False until setListening(true), so broadcasts that arrive before then are ignored.
     */
    private boolean mListening;

    public void setListening(boolean listening) {
        mListening = listening;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final GameCommunityMain main = GameCommunityMain.getInstance();
        if (mListening && main != null) {
            // Marks the network as unchecked before the new check starts.
            main.setHasCheckedNetwork(false);
            // onReceive runs on the main thread, so the check gets a thread of its own.
            new Thread() {
                @Override
                public void run() {
                    main.checkNetwork();
                }
            }.start();
        }
    }
}
