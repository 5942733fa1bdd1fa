/*
 * Shows the games of one game type in a list and caches them in the database through DBHelper.
 * initView sets up the adapter and item clicks, then calls refresh. refresh shows cached games
 * when there are any and otherwise calls fetchData, which clears the cache and requests the list
 * over the network. A successful request fills the list and writes each game back to the cache
 * under this type. Scroll state switches the adapter's busy flag. mActivity, mContext,
 * mCurrentPage, mPageCount and getStatus come from BaseView.
 */
package cn.telvebex.gamecommunity.view;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.telvebex.gamecommunity.activity.GameHomeActivity;
import cn.telvebex.gamecommunity.adapter.GameListAdapter;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.utility.GameType;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;

import java.util.ArrayList;
import java.util.List;

public class GameListView extends BaseView implements AbsListView.OnScrollListener {

  private ListView mLvGames;
  private GameListAdapter mAdapter;

  /**
   * Stays HOT until initView supplies the type.
   */
  private int mGameType = GameType.HOT;
  /**
   * Given to the adapter in initView; later updates are made in place on this list and followed by
   * a notify call.
   */
  private List<Game> mGames = new ArrayList<Game>();
  /**
   * Set while a request is running, so that overlapping fetchData calls are ignored.
   */
  private boolean mIsFetchingData = false;

  public GameListView(Context context) {
    super(context);
  }

  public GameListView(Context context, AttributeSet attrs) {
    super(context, attrs);
  }

  /**
   * Must run before refresh or fetchData, because both use mAdapter.
   */
  public void initView(int gameType) {
    mGameType = gameType;
    mAdapter = new GameListAdapter(mActivity);
    mAdapter.setGameType(mGameType);
    mAdapter.setItems(mGames);

    mLvGames = (ListView) findViewById(ResourcesUtil.getId("gcLvGames"));
    mLvGames.setAdapter(mAdapter);
    mLvGames.setOnScrollListener(this);

    mLvGames.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A null item leaves the tap with no effect.
        Game game = (Game) parent.getItemAtPosition(position);
        if (game != null) {
          Intent intent = new Intent(mContext, GameHomeActivity.class);
          intent.putExtra("gameId", game.getGameId());
          intent.putExtra("gameName", game.getGameName());
          mContext.startActivity(intent);
        }
      }

    });

    refresh();
  }

  @Override
  public void refresh() {
    // With a cache hit, getStatus restores the paging state. Example: with mCurrentPage 2 and
    // mPageCount 2, hasNextPage is set to false.
    List<Game> cacheGames = DBHelper.getHelper(mActivity).getGames(mGameType);
    if ((cacheGames == null) || cacheGames.isEmpty()) {
      fetchData();
    } else {
      getStatus(mActivity, GameType.getFilterKey(mGameType));
      mGames.clear();
      mGames.addAll(cacheGames);
      mAdapter.setShowHeader(true);
      mAdapter.setHasNextPage(!(mCurrentPage >= mPageCount));
      mAdapter.notifyDataSetChanged();
    }
  }

  @Override
  public void fetchData() {
    // The cache rows and list status for this type are deleted before the request. If it fails,
    // the next refresh finds no cache and fetches again.
    if (!mIsFetchingData) {
      DBHelper.getHelper(mActivity).deleteGames(mGameType);
      DBHelper.getHelper(mActivity).deleteListStatus(GameType.getFilterKey(mGameType));
      mGames.clear();
      mAdapter.setShowHeader(false);
      mAdapter.notifyDataSetChanged();

      mIsFetchingData = true;
      getGames();
    }
  }

  public void getGames() {
    // Both callbacks clear mIsFetchingData, so a new fetch can start after either outcome.
    Game.getGameList(mGameType, new Game.GameListCallback() {

      @Override
      public void onFailure(String exceptionMessage) {
        mIsFetchingData = false;
        Util.showMessage(mContext, exceptionMessage);

        mAdapter.setShowHeader(true);
        mAdapter.notifyDataChanged(true);
      }

      @Override
      public void onSuccess(List<Game> games) {
        mIsFetchingData = false;
        mGames.clear();
        mGames.addAll(games);
        for (Game game : games) {
          // The cache type is set before insert so that refresh's getGames(mGameType) finds the
          // row, and each game keeps the id returned by the insert.
          game.setCacheType(mGameType);
          game.setId(DBHelper.getHelper(mContext).insertGame(game));
        }

        mAdapter.setShowHeader(true);
        mAdapter.notifyDataSetChanged();
      }
    });
  }

  @Override
  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
      int totalItemCount) {

  }

  @Override
  public void onScrollStateChanged(AbsListView view, int scrollState) {
    // The adapter is marked busy while the list touch-scrolls or flings and released when it comes
    // to rest. The redraw on idle lets rows be bound again once busy is false.
    switch (scrollState) {
      case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
        // 加载图片
        mAdapter.setBusy(false);
        mAdapter.notifyDataSetChanged();
        break;
      case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
        mAdapter.setBusy(true);
        break;
      case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
        mAdapter.setBusy(true);
        break;
    }
  }

  @Override
  public void release() {
    mGames.clear();
    mAdapter.release();
  }
}
