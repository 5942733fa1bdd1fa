/*
 * Registration form. The click handler reads account, password and name from three fields, checks
 * account and password with the same verifyLoginInfo used for login, and only then sends them
 * through submit to route "register" without login. On success the server's message is shown and
 * the screen closes.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * Makes a community account; the login screen can then sign in with it.
 */
public class UserRegisterActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_register"));
        findViewById(ResourcesUtil.getId("gcBtnRegister")).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    register(text("gcEdtAccount"), text("gcEdtPassword"), text("gcEdtName"));
                }
            });
    }

    /**
     * Looks the field up by its resource name on each call and returns its current text.
     */
    private String text(String id) {
        return ((EditText) findViewById(ResourcesUtil.getId(id))).getText().toString();
    }

    private void register(String account, String password, String name) {
        // When the check fails, no request is made; any message to the user is left to
        // verifyLoginInfo.
        if (!GameCommunityLogin.verifyLoginInfo(this, account, password)) {
            return;
        }
        RequestArgs args = new RequestArgs();
        args.put("user_name", account);
        args.put("user_pwd", password);
        // The nickname is sent as typed, without this check.
        args.put("nick_name", name);
        // false: registering needs no signed-in user.
        submit(ResourcesUtil.getString("gc_registering"), "register", args, false);
    }
}
