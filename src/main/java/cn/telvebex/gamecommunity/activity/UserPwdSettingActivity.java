/*
 * Password change form. The click handler reads both fields and passes them to changePassword,
 * which sends them through BaseActivity.submit to route "password_change" with login required. On
 * success the screen closes, and on failure the error message is shown while the form stays open.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * Changes the signed-in user's password; the server checks the old one and answers.
 */
public class UserPwdSettingActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_pwd_setting"));
        initTitle(getIntent().getStringExtra("title"));

        final EditText oldPwd = (EditText) findViewById(ResourcesUtil.getId("gcEdtOldPwd"));
        final EditText newPwd = (EditText) findViewById(ResourcesUtil.getId("gcEdtNewPwd"));
        findViewById(ResourcesUtil.getId("gcBtnPwdSubmit")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Both fields are read at click time and are not checked for emptiness or equality
                // here before sending.
                changePassword(oldPwd.getText().toString(), newPwd.getText().toString());
            }
        });
    }

    private void changePassword(String oldPwd, String newPwd)
    {
        RequestArgs args = new RequestArgs();
        args.put("old_pwd", oldPwd);
        args.put("new_pwd", newPwd);
        // On success the server's message is shown and the screen closes; on failure its message
        // is shown and the fields keep their text.
        submit(ResourcesUtil.getString("gc_pwd_changing"), "password_change", args, true);
    }
}
