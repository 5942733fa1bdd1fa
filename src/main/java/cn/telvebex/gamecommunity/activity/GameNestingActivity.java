/*
 * Shows the recommended games in a GameListView under a title taken from resources. onDestroy
 * releases the list's decoded icons before the screen goes away.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;

import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.GameListView;

/**
 * The recommended games.
 */
public class GameNestingActivity extends BaseActivity
{
    private GameListView mGameListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(ResourcesUtil.getLayout("gc_activity_game_nesting"));
        initTitle(getString(ResourcesUtil.getString("gc_recommend_games")));
        mGameListView = (GameListView) findViewById(ResourcesUtil.getId("gcGameListView"));
        // The list type is chosen here.
        mGameListView.initView(GameType.RECOMMEND);
    }

    @Override
    protected void onDestroy()
    {
        // Icons are released before super.onDestroy.
        mGameListView.release();
        super.onDestroy();
    }
}
