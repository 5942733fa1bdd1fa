/*
 * Share composer. It prefills an editable text from the intent extras and sends it through
 * BaseActivity.submit to route "share", with login required; on success the screen closes. The
 * text is read when the button is clicked, so the user's edits are what gets sent.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;

/**
 * Composes a share to the community, starting from the game's name (this game's without extras)
 * and page address.
 */
public class ShareCreateActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_share_create"));
        initTitle(getString(ResourcesUtil.getString("gc_share_create_title")));

        final String gameId = getIntent().getStringExtra("gameId");
        String gameName = getIntent().getStringExtra("gameName");
        String gameUrl = getIntent().getStringExtra("gameUrl");
        // With no gameName extra, the SDK's app name stands in.
        if (gameName == null)
        {
            gameName = GameCommunityMain.getInstance().getAppName();
        }
        final EditText content = (EditText) findViewById(ResourcesUtil.getId("gcEdtShareContent"));
        // The name is wrapped on both sides by Const.PREFIX_GAME, followed by the url after one
        // space when given. For name "Chess" and url "u" the text is PREFIX_GAME + "Chess" +
        // PREFIX_GAME + " u"; with no url the text ends right after the second prefix.
        content.setText(Const.PREFIX_GAME + gameName + Const.PREFIX_GAME + (gameUrl == null ? "" : " " + gameUrl));

        findViewById(ResourcesUtil.getId("gcBtnShareSend")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Reads the field at click time, so the user's edits are sent.
                send(gameId, content.getText().toString());
            }
        });
    }

    private void send(String gameId, String content)
    {
        RequestArgs args = new RequestArgs();
        // gameId is sent only when an extra gave one, not when the host app itself is being
        // shared.
        if (gameId != null)
        {
            args.put("gameId", gameId);
        }
        args.put("content", content);
        // true: the share needs a signed-in user.
        submit(ResourcesUtil.getString("gc_share_sending"), "share", args, true);
    }
}
