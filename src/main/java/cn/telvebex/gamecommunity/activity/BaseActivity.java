/*
 * Base class for the SDK's screens. It keeps a static registry of open screens, a progress dialog
 * made on demand, and a POST form helper. onCreate adds each screen to the registry, and onDestroy
 * dismisses the dialog and then removes the screen, so exit() can finish every screen still
 * registered. setContentView(int) records the layout id, so when onConfigurationChanged is called
 * the two reset hooks can inflate the layout again. submit shows the dialog and launches a
 * NetRequest; on success it shows the server's message and finishes the screen, and on failure it
 * shows the error and leaves the screen open.
 */
package cn.telvebex.gamecommunity.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.res.Configuration;
import android.os.Bundle;

import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

/**
 * The SDK's screens: a progress dialog, a title, form calls, the layout set again when the
 * screen turns, and exit() to close them all.
 */
public class BaseActivity extends Activity {

    /**
     * Shared by every screen instance: a screen joins in onCreate and leaves in onDestroy.
     */
    private static final List<BaseActivity> sOpened = new ArrayList<BaseActivity>();

    private ProgressDialog mProgressDialog;
    /**
     * Stays 0 until setContentView(int) is called, and the reset hooks inflate nothing while it is
     * 0.
     */
    private int mLayoutResId;

    public static void exit() {
        // Loops over a copy, so the loop is unaffected if sOpened changes while screens are being
        // finished.
        for (BaseActivity activity : new ArrayList<BaseActivity>(sOpened)) {
            activity.finish();
        }
        // Empties the registry at once; a later onDestroy then removes nothing, since List.remove
        // of a missing element just returns false.
        sOpened.clear();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sOpened.add(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses a dialog that is still showing before the window goes away.
        closeProgressDialog();
        sOpened.remove(this);
        super.onDestroy();
    }

    @Override
    public void setContentView(int layoutResID) {
        mLayoutResId = layoutResID;
        super.setContentView(layoutResID);
    }

    protected void showProgressDialog(int resId) {
        // The dialog is created once per screen and reused, so later calls only change its
        // message.
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
            // Being cancelable, the back key can hide the dialog; nothing here stops the request,
            // which still reaches onSuccess or onFailure.
            mProgressDialog.setCancelable(true);
        }
        mProgressDialog.setMessage(getString(resId));
        mProgressDialog.show();
    }

    protected void closeProgressDialog() {
        // Does nothing when no dialog was ever made or it is already hidden, so it can run twice,
        // as it does in onSuccess and again in onDestroy.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Sends a form's call to the named route with the progress dialog up; the server's message is
     * shown, and the screen closes once the call succeeded.
     */
    protected void submit(int progressResId, final String name, RequestArgs args,
        final boolean wantsLogin) {
        showProgressDialog(progressResId);
        // The anonymous request holds a reference to this screen through BaseActivity.this, which
        // its callbacks use.
        new NetRequest(args) {
            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                // The path comes from getRelatedPath for the route name given, such as "share",
                // "password_change" or "register" in the subclasses.
                return getRelatedPath(name);
            }

            @Override
            public boolean wantsLogin() {
                // Register passes false here; share and password change pass true.
                return wantsLogin;
            }

            @Override
            public void onSuccess(Object response) {
                closeProgressDialog();
                // The success response is cast to Response, and its message is shown before the
                // screen closes.
                Util.showMessage(BaseActivity.this, ((Response) response).getMessage());
                finish();
            }

            @Override
            public void onFailure(String exceptionMessage) {
                closeProgressDialog();
                // The screen stays open, so the user can correct the form and send it again.
                Util.showMessage(BaseActivity.this, exceptionMessage);
            }
        }.launch();
    }

    protected void initTitle(String title) {
        setTitle(title);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Any orientation other than landscape, portrait or undefined alike, goes to the portrait
        // hook.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            onUIResetedWhenLandscape();
        } else {
            onUIResetedWhenPortrait();
        }
    }

    /**
     * Sets the screen's layout again; subclasses then find their views anew.
     */
    protected void onUIResetedWhenLandscape() {
        // Calls super directly, which sets the same id again. The layout's views are new
        // instances, so listeners set on the old views are not carried over.
        if (mLayoutResId != 0) {
            super.setContentView(mLayoutResId);
        }
    }

    protected void onUIResetedWhenPortrait() {
        // Portrait does exactly the same reset as landscape.
        onUIResetedWhenLandscape();
    }
}
