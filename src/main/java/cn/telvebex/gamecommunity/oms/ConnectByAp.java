/*
 * Asks the system for a cellular network that has internet access and, once one is available,
 * binds the whole process to it, so sockets this app opens afterwards go over mobile data. connect
 * blocks its calling thread until that happens or the timeout runs out. The registered callback is
 * kept so that disconnect can unregister it and unbind the process, and connect calls disconnect
 * first so an earlier request is released before a new one is made.
 */
package cn.telvebex.gamecommunity.oms;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkRequest;

import cn.telvebex.gamecommunity.utility.Util;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Brings up the mobile data connection and routes this app through it.
 */
public class ConnectByAp {

    private final ConnectivityManager mManager;
    private ConnectivityManager.NetworkCallback mCallback;

    public ConnectByAp(Activity activity) {
        mManager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
    }

    /**
     * Waits up to timeoutMs for the mobile network.
     * @return whether this app now goes through it
     */
    public boolean connect(String apnName, int timeoutMs) {
        // Drops any earlier callback and binding first, so repeated calls do not leave old
        // requests registered.
        disconnect();
        final CountDownLatch ready = new CountDownLatch(1);
        mCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                // Runs on a system callback thread; counting down the latch hands the result to
                // the thread waiting in connect below.
                mManager.bindProcessToNetwork(network);
                ready.countDown();
            }
        };
        // apnName is only logged; the request itself asks for any cellular network with internet
        // capability.
        Util.log("ConnectByAp", "Connect to " + apnName);
        mManager.requestNetwork(new NetworkRequest.Builder()
            .addTransportType(NetworkCapabilities.TRANSPORT_CELLULAR)
            .addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET).build(), mCallback);
        try {
            // Returns true only if onAvailable counted down within timeoutMs. On a timeout the
            // callback stays registered, so a network that arrives later still binds the process.
            return ready.await(timeoutMs, TimeUnit.MILLISECONDS);
        } catch (InterruptedException e) {
            return false;
        }
    }

    public void disconnect() {
        if (mCallback != null) {
            mManager.unregisterNetworkCallback(mCallback);
            mManager.bindProcessToNetwork(null);
            mCallback = null;
        }
    }
}
