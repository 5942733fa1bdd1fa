/*
 * Community home screen. onCreate first loads the bottom-bar categories from the local database
 * into the shared static map sCategory, then inflates the layout and wires its views. FuncMenuView
 * receives the FlipLayout and a Handler. A message's arg1 is a screen index, which the handler
 * both flips to and highlights in the menu. The share button opens ShareCategoryView for this
 * app's id. The game list starts on hot games, and its decoded icons are released in onDestroy.
 */
package cn.telvebex.gamecommunity.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.view.FlipLayout;
import cn.telvebex.gamecommunity.view.FuncMenuView;
import cn.telvebex.gamecommunity.view.GameListView;
import cn.telvebex.gamecommunity.view.ProfileView;
import cn.telvebex.gamecommunity.view.ShareCategoryView;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * The community home: screen 0 shares this game, 1 is the user home, 2 strolls the games; the
 * bottom bar switches them.
 */
public class CommunityActivity extends BaseActivity
{
    /**
     * The bottom bar's icon categories stored at login, by key.
     */
    public static Map<String, Category> sCategory = new ConcurrentHashMap<String, Category>();

    /**
     * Looked up in this order; each plain key has a matching _FOCUS key, and keys with no stored
     * category are left out of sCategory.
     */
    private static final String[] MENU_KEYS = { "INTERACTION", "USERHOME", "STROLL", "INTERACTION_FOCUS",
            "USERHOME_FOCUS", "STROLL_FOCUS" };

    private FlipLayout mFlipLayout;
    private FuncMenuView mFuncMenu;
    private GameListView mGameListView;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Cleared on every creation, so categories from an earlier session do not remain; the
        // concurrent map lets other threads read it while it refills.
        sCategory.clear();
        for (String key : MENU_KEYS)
        {
            // Returns the first stored category with this key, by insertion order, whatever its
            // parent, or null.
            Category category = DBHelper.getHelper(this).getCategory(key);
            if (category != null)
            {
                sCategory.put(key, category);
            }
        }
        // The layout must be set before initControl looks up views.
        setContentView(ResourcesUtil.getLayout("gc_activity_community"));
        initControl();
    }

    private void initControl()
    {
        mFlipLayout = (FlipLayout) findViewById(ResourcesUtil.getId("gcFlipLayout"));
        mFuncMenu = (FuncMenuView) findViewById(ResourcesUtil.getId("gcFuncMenu"));
        mFuncMenu.initView();
        mFuncMenu.setFlipLayout(mFlipLayout);
        // The Handler is created on the main thread, so handleMessage runs there; arg1 is the
        // target screen index.
        mFuncMenu.setHandler(new Handler()
        {
            @Override
            public void handleMessage(Message msg)
            {
                mFlipLayout.setToScreen(msg.arg1);
                mFuncMenu.changeBackground(msg.arg1);
            }
        });

        findViewById(ResourcesUtil.getId("gcBtnShareGame")).setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ShareCategoryView share = new ShareCategoryView(CommunityActivity.this);
                share.initView();
                // Only the app id is passed, so the share is for this app itself, unlike
                // GameHomeActivity, which passes id, name and url.
                share.initData(GameCommunityMain.getInstance().getAppID());
                share.showAsDialog(CommunityActivity.this);
            }
        });

        ((ProfileView) findViewById(ResourcesUtil.getId("gcProfileView"))).initView();
        mGameListView = (GameListView) findViewById(ResourcesUtil.getId("gcGameListView"));
        mGameListView.initView(GameType.HOT);
        // Highlights the menu entry for whichever screen the FlipLayout starts on.
        mFuncMenu.changeBackground(mFlipLayout.getCurScreen());
    }

    @Override
    protected void onDestroy()
    {
        // Recycles the list's decoded icons before the screen is torn down.
        mGameListView.release();
        super.onDestroy();
    }
}
