package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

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
                changePassword(oldPwd.getText().toString(), newPwd.getText().toString());
            }
        });
    }

    private void changePassword(String oldPwd, String newPwd)
    {
        showProgressDialog(ResourcesUtil.getString("gc_pwd_changing"));
        RequestArgs args = new RequestArgs();
        args.put("old_pwd", oldPwd);
        args.put("new_pwd", newPwd);
        new NetRequest(args)
        {
            public String method()
            {
                return "POST";
            }

            public String path()
            {
                return getRelatedPath("password_change");
            }

            public boolean wantsLogin()
            {
                return true;
            }

            public void onSuccess(Object response)
            {
                closeProgressDialog();
                Util.showMessage(UserPwdSettingActivity.this, ((Response) response).getMessage());
                finish();
            }

            public void onFailure(String message)
            {
                closeProgressDialog();
                Util.showMessage(UserPwdSettingActivity.this, message);
            }
        }.launch();
    }
}
