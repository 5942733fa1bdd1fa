/*
 * Collects an account and password, checks them locally, and logs in through the shared login
 * controller, showing a progress dialog while it waits. On start it fills the form from the last
 * logged-in user, which is read from the controller's preferences as a hex string and decrypted
 * with DESUtils. The controller's in-login-activity flag is set true when the controls are built
 * and set false on login failure, on login success, and on the back key. After a successful login
 * the activity either opens CommunityActivity or just closes, depending on the controller's
 * redirect setting.
 */
package cn.telvebex.gamecommunity.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class LoginActivity extends BaseActivity
{

    private EditText account;
    private EditText password;
    private CheckBox remenberPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // 加载布局资源
        setContentView(ResourcesUtil.getLayout("gc_activity_login"));

        initCtrol();
    }

    /**
     * Also runs again after each orientation change, so it must be safe to repeat: it re-finds the
     * views, reattaches listeners and sets the flag true again.
     */
    private void initCtrol()
    {
        GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(true);

        account = (EditText) findViewById(ResourcesUtil.getId("gcEdtAccount"));
        password = (EditText) findViewById(ResourcesUtil.getId("gcEdtPassword"));
        remenberPassword = (CheckBox) findViewById(ResourcesUtil.getId("gcCkdRememberPwd"));

        Button login = (Button) findViewById(ResourcesUtil.getId("gcBtnLogin"));
        login.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                String name = account.getText().toString();
                String pwd = password.getText().toString();

                // The login request is only sent when verifyLoginInfo accepts the entered name and
                // password.
                if (GameCommunityLogin.verifyLoginInfo(LoginActivity.this, name, pwd))
                {
                    login();
                }
            }
        });

        Button register = (Button) findViewById(ResourcesUtil.getId("gcBtnRegister"));
        register.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                startActivity(new Intent(LoginActivity.this, UserRegisterActivity.class));
            }
        });

        // 查找之前登录过的用户，如果有，则填充控件
        User current = getLastLoggedUser();
        // Prefills account, password and the remember option from the stored user; with no stored
        // user the fields stay as the layout defines them.
        if (current != null)
        {
            account.setText(current.getAccount());
            // 移动到文字结尾
            account.setSelection(account.getText().length());
            password.setText(current.getPassword());
            remenberPassword.setChecked(current.isRememberPassword());
        }
    }

    private void login()
    {
        this.showProgressDialog(ResourcesUtil.getString("gc_logining"));
        // Reads the fields at send time, so edits made after the click are not used; the third
        // argument is passed as null.
        GameCommunityMain.getInstance().getLoginControllor().loginByWlan(account.getText().toString(), password.getText().toString(), null, remenberPassword.isChecked(), new IHttpRsp()
        {
            @Override
            public void onFailure(String errorMessage)
            {
                closeProgressDialog();
                Util.showMessage(LoginActivity.this, errorMessage);
                GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(false);
                // Clears the current user so that a failed attempt leaves no one logged in.
                GameCommunityMain.getInstance().getLoginControllor().setCurrentUser(null);
            }

            @Override
            public void onSuccess(Object response)
            {
                closeProgressDialog();
                // BaseActivity.exit runs before the redirect check, so the next screen is started
                // after it, or this activity is finished when no redirect is set.
                BaseActivity.exit();
                GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(false);
                if (GameCommunityMain.getInstance().getLoginControllor().isRedirectToMain())
                {
                    startActivity(new Intent(LoginActivity.this, CommunityActivity.class));
                }
                else
                {
                    finish();
                }

                if (response instanceof User)
                {
                    // A welcome text is shown only when the response is a User; the name fills the
                    // format placeholder in the gc_login_success string.
                    String msg = String.format(GameCommunityMain.getRString(ResourcesUtil.getString("gc_login_success")), ((User) response).getName());
                    Util.showMessage(LoginActivity.this, msg);
                }
            }
        });
    }

    private User getLastLoggedUser()
    {
        String userJson = null;
        SyncedStore.Reader reader = GameCommunityMain.getInstance().getLoginControllor().getPrefs().read();
        try
        {
            // Returns null when nothing has been saved, so userJson stays null and is passed to
            // userFromString as null.
            String encryptedUserJson = reader.getString("last_logged_in_user", null);
            if (encryptedUserJson != null)
            {
                userJson = DESUtils.decryptToString(DESUtils.hexStringToBytes(encryptedUserJson), "CHANGEME");
            }
        }
        finally
        {
            // Releases the reader in finally, so it is completed even when hex decoding or
            // decryption throws.
            reader.complete();
        }
        return Util.userFromString(userJson);
    }

    @Override
    protected void onUIResetedWhenLandscape()
    {
        super.onUIResetedWhenLandscape();
        // Values are saved before initCtrol, because initCtrol refills the form from the last
        // logged-in user and would overwrite what was typed; they are put back afterwards.
        String savedAccount = account.getText().toString();
        String savedPwd = password.getText().toString();
        boolean savedRememberPwd = remenberPassword.isChecked();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard for both fields before the controls are rebuilt.
        imm.hideSoftInputFromWindow(account.getWindowToken(), 0);
        imm.hideSoftInputFromWindow(password.getWindowToken(), 0);
        initCtrol();
        account.setText(savedAccount);
        password.setText(savedPwd);
        remenberPassword.setChecked(savedRememberPwd);
    }

    @Override
    protected void onUIResetedWhenPortrait()
    {
        // Portrait uses the same rebuild-and-restore steps as landscape.
        onUIResetedWhenLandscape();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Only clears the flag; the key is still passed to super, so the default back
                // handling closes the activity.
                GameCommunityMain.getInstance().getLoginControllor().setInLoginActivity(false);
                break;
            default:
                break;
        }
        return super.onKeyDown(keyCode, event);
    }

}
