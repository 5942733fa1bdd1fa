/*
 * Game list adapter. It decodes icon bytes lazily and caches the bitmaps by game id. While
 * setBusy(true) is in force, no new icons are decoded and those not yet cached fall back to the
 * default image. The game type only chooses the empty-list text, and release() recycles every
 * cached bitmap and empties the cache.
 */
package cn.telvebex.gamecommunity.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;

import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.HashMap;
import java.util.Map;

/**
 * Games with their icons; while the list is busy scrolling, icons not yet decoded show the
 * default game icon.
 */
public class GameListAdapter extends ListStateAdapter<Game> {

    /**
     * Only compared with RECOMMEND, to choose the empty-list text.
     */
    private int mGameType;
    private boolean mBusy = false;
    /**
     * Bitmaps keyed by game id; entries stay until release().
     */
    private Map<String, Bitmap> mIcons = new HashMap<String, Bitmap>();

    public GameListAdapter(Context context) {
        super(context);
    }

    public void setGameType(int gameType) {
        mGameType = gameType;
    }

    public void setBusy(boolean busy) {
        mBusy = busy;
    }

    @Override
    protected String getEmptyText() {
        return mGameType == GameType.RECOMMEND ? "gc_game_no_recommend" : super.getEmptyText();
    }

    @Override
    protected View getItemView(Game game, View convertView, ViewGroup parent) {
        Bitmap icon = mIcons.get(game.getGameId());
        // While busy, nothing is decoded or cached, so a later getView after busy is cleared
        // decodes the icon. Games with no icon bytes never get an entry and always show the
        // default.
        if (icon == null && !mBusy && game.getIcon() != null) {
            icon = Util.getBitmapFromBytes(game.getIcon());
            // Rows with the same game id share this one bitmap.
            mIcons.put(game.getGameId(), icon);
        }
        Drawable drawable = icon != null ? new BitmapDrawable(mContext.getResources(), icon)
                : mContext.getResources().getDrawable(Const.IMG_GAME);
        return row(mContext, convertView, parent, drawable, game.getGameName(), game.getIntro(), null);
    }

    public void release() {
        for (Bitmap icon : mIcons.values()) {
            if (icon != null) {
                // Recycling frees the pixel memory; the map is cleared afterwards, so a later
                // getView decodes the icon again.
                icon.recycle();
            }
        }
        mIcons.clear();
    }
}
