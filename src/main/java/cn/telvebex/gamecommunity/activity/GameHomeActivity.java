/*
 * Game page screen. It reads the gameId and gameName extras, looks the game up in the local games
 * table and fills in its icon, intro and url. The share button opens ShareCategoryView with the
 * game's id, name and url, so the share is built for this game rather than for the host app.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

/**
 * A game's page, read from the cached game lists, from which the game can be shared.
 */
public class GameHomeActivity extends BaseActivity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_home"));
        // Both extras are set by whoever starts this screen; gameName serves only as the title and
        // in the share.
        final String gameId = getIntent().getStringExtra("gameId");
        final String gameName = getIntent().getStringExtra("gameName");
        initTitle(gameName);

        // getGame returns the first cached row with this id from any list type, and the lines
        // below read from it directly.
        final Game game = DBHelper.getHelper(this).getGame(gameId);
        ((ImageView) findViewById(ResourcesUtil.getId("gcIvGameIcon"))).setImageBitmap(Util.getBitmapFromBytes(game.getIcon()));
        ((TextView) findViewById(ResourcesUtil.getId("gcTvGameIntro"))).setText(game.getIntro());
        ((TextView) findViewById(ResourcesUtil.getId("gcTvGameUrl"))).setText(game.getUrl());

        findViewById(ResourcesUtil.getId("gcBtnGameShare")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareCategoryView share = new ShareCategoryView(GameHomeActivity.this);
                share.initView();
                // The url passed here is the one stored in the cache.
                share.initData(gameId, gameName, game.getUrl());
                share.showAsDialog(GameHomeActivity.this);
            }
        });
    }
}
