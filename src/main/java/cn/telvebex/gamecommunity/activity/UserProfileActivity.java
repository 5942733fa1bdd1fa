/*
 * Shows the current user held by GameCommunityMain: the stored profile picture or the default user
 * image, and one formatted line with name, account and user id. The title comes from the "title"
 * intent extra.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

/**
 * The signed-in user's details.
 */
public class UserProfileActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_user_profile"));
        initTitle(getIntent().getStringExtra("title"));

        CurrentUser user = GameCommunityMain.getInstance().getCurrentUser();
        ImageView icon = (ImageView) findViewById(ResourcesUtil.getId("gcIvUserIcon"));
        // With no stored profile bytes, the default Const.IMG_USER image is shown.
        if (user.getProfileBlob() != null)
        {
            icon.setImageBitmap(Util.getBitmapFromBytes(user.getProfileBlob()));
        }
        else
        {
            icon.setImageResource(Const.IMG_USER);
        }
        ((TextView) findViewById(ResourcesUtil.getId("gcTvUserInfo"))).setText(getString(
                ResourcesUtil.getString("gc_profile_info_format"), user.getName(), user.getAccount(), user.getUserId()));
    }
}
