/*
 * Keeps one process-wide instance, created by initializeSDK, that holds the app settings, the HTTP
 * client, the login controller and a connectivity receiver, and that runs a background network
 * check whose result goes to a main-thread handler. Requests go through makeRequest and
 * execRequest, which reject them with an error string when the device is offline, in airplane
 * mode, or (off OMS) on several networks, and which hold them behind a login when one is needed.
 * Score, challenge, SMS-score and achievement submissions share the static mValuesState map
 * through isAvailableValueState to drop a repeat of the value last sent, and each clears its own
 * key on failure. exit() unregisters the receiver, logs out, empties that map and, on OMS, drops
 * the connection helpers.
 */
package cn.telvebex.gamecommunity.api;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import cn.telvebex.gamecommunity.activity.BaseActivity;
import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.GameNestingActivity;
import cn.telvebex.gamecommunity.callback.IChallenge;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.exception.ServerException;
import cn.telvebex.gamecommunity.network.NetworkChangeReceiver;
import cn.telvebex.gamecommunity.oms.ConnectByAp;
import cn.telvebex.gamecommunity.oms.WifiAdmin;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.Client;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Challenge;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.Score;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.Util;
import cn.telvebex.gamecommunity.view.ScoreRankView;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.impl.client.AbstractHttpClient;

/**
 * State is split between static fields (instance, network kind, proxy and OMS flags, value-state
 * map, connection helpers) and instance fields. getInstance() returns null until initializeSDK has
 * run, and the static helpers that reach through it, such as getRString, assume that it has run.
 */
public class GameCommunityMain {
	/**
	 * Posted by the check thread started in initializeSDK, and read by the handler built in the
	 * constructor.
	 */
	public static final int WHAT_NETWORK_ERROR = -1;
	public static final int WHAT_NETWORK_OK = 0;
	private GameCommunitySettings mSettings;
	private Activity mActivity;
	private Context mContext;
	/**
	 * Created only on OMS, in initializeSDK. checkNetworkForOMS may also create it lazily, and it
	 * is disconnected and nulled when Wi-Fi is found or on exit().
	 */
	public static ConnectByAp sConnectHelper;
	public static WifiAdmin sWlanManager;
	/**
	 * Written only by the two network checks: WIFI, CMWAP or CMNET. It stays unchanged when a
	 * check finds no network.
	 */
	private static Const.Network mCurrentNetwork;
	/**
	 * True only while the chosen route is cmwap or the OMS wap access point. Each Android check
	 * resets it to false first.
	 */
	private static boolean mUseProxy = false;
	private static GameCommunityMain mInstance;
	/**
	 * Set from a file-existence test in initializeSDK. It picks the OMS or Android network check
	 * and skips the multi-network rejection in execRequest.
	 */
	private static boolean mIsOMS = false;
	private boolean mUseWiFi = false;
	private Client mClient;
	private Handler mMainThreadHandler;
	private NetworkChangeReceiver mNetworkReceiver;
	private boolean mIsGetingModules = false;
	private GameCommunityLogin mLoginControllor;
	private String mAppVersion;
	private String mCurrentChallengeId;
	private String mCurrentChallengeCrossId;
	private IChallenge mChallengeDelegate;
	private boolean mNeedSavePendingData = true;
	/**
	 * Keyed by the four key_of_values_state_* strings. Each value is the last state recorded under
	 * that key, not a history.
	 */
	public static Map<String, ValueState> mValuesState = new HashMap<String, ValueState>();
	/**
	 * Once true, both check methods return true at once without probing again, until something
	 * sets it back to false.
	 */
	private boolean mHasCheckedNetwork = false;

	/**
	 * mInstance is assigned before anything else, so getInstance() already returns this object
	 * while the rest of the constructor runs. initializeSDK assigns it again afterwards.
	 */
	private GameCommunityMain(GameCommunitySettings settings, Context ctx) {
		mInstance = this;
		mContext = ctx;
		mSettings = settings;
		setLoginControllor(new GameCommunityLogin(ctx));
		// new Handler() binds to the Looper of the constructing thread, so initializeSDK must run
		// on a thread with a Looper (normally the UI thread) for check results, runOnUiThread and
		// displayErrorDialog to land there.
		setMainThreadHandler(new Handler(){
			
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == WHAT_NETWORK_ERROR) {
					Util.showMessage(ctx, ResourcesUtil.getString("gc_error_network"));
				} else {
					// A good network turns on the receiver's listening and, when nobody is logged
					// in, asks the login controller to show its network confirmation. A failed
					// check only shows a toast.
					getNetworkReceiver().setListening(true);
					if (!getLoginControllor().isUserLoggedIn()) {
						getLoginControllor().showNetworkConfirm();
					}
				}
			}
			
		});
		// Settings are verified before the Client is built from their key and secret. The Client
		// also gets the login controller's preferences, so the controller must exist first.
		mSettings.verify();
		mClient = new Client(mSettings.getKey(), mSettings.getSecret(), getLoginControllor().getPrefs());
	}
		
	public String getAppKey() {
		return mSettings.getKey();
	}
	
	public String getAppName() {
		return mSettings.getName();
	}
	
	public String getAppID() {
		return mSettings.getId();
	}
	
	public String getPackageName() {
		return mSettings.getPackageName();
	}
	
	/**
	 * Reads versionName once and caches it, and any lookup failure caches "1.0" instead. If
	 * versionName itself is null, the lookup repeats on the next call.
	 */
	public String getAppVersion() {
		if (mAppVersion == null) {
			Context context = getContext();
			try{     
			   PackageManager manager = context.getPackageManager();     
			   PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
			   mAppVersion = info.versionName;
			 }catch (Exception e) {
				 mAppVersion = "1.0";
			}
		}
		return mAppVersion;
	}
	
	/**
	 * Always queues the action on the handler, even when the caller is already on that thread,
	 * unlike Activity.runOnUiThread, which runs it at once.
	 */
	public final void runOnUiThread(Runnable action) {
	    getMainThreadHandler().post(action);
	}
	
	/**
	 * The dialog is built inside the posted runnable, so this may be called from any thread. The
	 * button label is resolved through getRString from the resource id returned by
	 * ResourcesUtil.getString.
	 */
	public void displayErrorDialog(final CharSequence errorMessage) {
		getMainThreadHandler().post(new Runnable() {
			
			@Override
			public void run() {
				new AlertDialog.Builder(GameCommunityMain.this.getContext()).setMessage(errorMessage)
				.setNegativeButton(getRString(ResourcesUtil.getString("gc_ok")), null).show();
			}
		});
	}
	
	/**
	 * Without an instance, the request gets a generated ServerException payload through onResponse
	 * with status 0 instead of an exception, so callers see the failure on their normal response
	 * path.
	 */
	public static void makeRequest(BaseRequest req) {
		GameCommunityMain gcm = GameCommunityMain.getInstance();
		if (gcm == null) {
			ServerException e = new ServerException();
			e.setExceptionClass("No game");
			e.setMessage("OpenGame has not been initialized.");
			req.onResponse(0, e.generate().getBytes());
		} else {
			gcm.execRequest(req);
		}
	}
	
	/**
	 * Checks run in a fixed order: no connection, airplane mode, several networks (non-OMS only),
	 * then login. The first that fails hands an error string to onResponseError and the request is
	 * not sent. A request that wants login while nobody is logged in is queued on the login
	 * controller, login is started, and nothing is sent here.
	 */
	private final void execRequest(BaseRequest req) {
		if (!Util.isNetworkConnected(mContext)) {
			String error = getContext().getString(ResourcesUtil.getString("gc_offline_notification"))
					+ " " + getContext().getString(ResourcesUtil.getString("gc_offline_notification_line2"));
			req.onResponseError(error);
		} else if (Util.isAirplaneModeOn(mContext)) {
			req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_is_airplane_mode")));
		} else if (!isOMS() && Util.isAvailableMultiNetworks(mContext)) {
			req.onResponseError(getContext().getString(ResourcesUtil.getString("gc_network_multi_networks_toast")));
		} else if (!req.wantsLogin()) {
			mClient.makeRequest(req);
		} else {
			if (!getLoginControllor().isUserLoggedIn()) {
				getLoginControllor().enQuequeRequests(req);
				getLoginControllor().login();
			} else {
				mClient.makeRequest(req);
			}
		}
	}
	
	/**
	 * Resolves through the singleton's stored context, so it is only usable after initializeSDK.
	 */
	public static String getRString(int id) {
		return getInstance().getContext().getResources().getString(id);
	}
	
	/**
	 * @param valueStateKey 区分成就、好友挑战、分数、分数（转短信的渠道）的键。
	 * 				对于成就的话key是：key_of_values_state_achievement；对于好友挑战的话key是：key_of_values_state_challenge
	 * 				；对于分数的话key是：key_of_values_state_score；对于分数（转短信的渠道）的话key是：key_of_values_state_score_message
	 * @param newState 提交的值及该值是被哪个APP的哪个实际用户生成的
	 * @return 该值是否与该键下上次记录的值不同（首次记录时返回true）
	 */
	public static boolean isAvailableValueState(String valueStateKey, ValueState newState) {
		// The map keeps the last state recorded for each key, and a later state is compared
		// against it, so only a repeat of the value just sent returns false. For example, scores
		// 10, 10, 20, 20, 10 under one key give true, false, true, false, true. A failed
		// submission removes its key, so the same value can be sent again. A null state always
		// returns true and records nothing. The map is emptied only by exit().
		boolean isAvailable = true;
		if (newState != null) {
			if (mValuesState.containsKey(valueStateKey)) {
				ValueState currState = mValuesState.get(valueStateKey);
				// Repeat detection rests wholly on ValueState.equals. Because a state carries app,
				// user, target and value, the same score on another leaderboard counts as new:
				// leaderboard "1" score 50 followed by leaderboard "2" score 50 returns true both
				// times.
				isAvailable = !newState.equals(currState);
			}
			// The new state replaces the old one even when it is a repeat, so the map always holds
			// the latest attempt.
			mValuesState.put(valueStateKey, newState);
		}
		return isAvailable;
	}
	
	/**
	 * 调用该方法将分数提交到某个排行榜上。
	 * 
	 * <p>
	 * <b>需要软件屏幕设计者注意：</b><br />
	 * 调用该接口不能再做多余的操作，因为该接口本身就是一个异步调用，有可能你在这里做完UI改动后，分数提交失败了，而实际用户此刻可能已经去进行别的操作了。
	 * 
	 * @param leaderboardId
	 * @param scoreValue
	 * @param callback
	 */
	public void commitScore(final String leaderboardId, final long scoreValue, final Score.SubmitToCallback callback) {
		// The duplicate gate applies only when a user is logged in. Otherwise nothing is recorded
		// and every call submits. A dropped repeat returns without calling callback at all.
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(scoreValue));
			if (!isAvailableValueState("key_of_values_state_score", newState)) {
				return;
			}
		}
		Score.submit(leaderboardId, scoreValue, new Score.SubmitToCallback() {

			@Override
			public void onSuccess(String resultMessage) {
				// On success the locally stored movement and score records are both deleted before
				// the caller's callback runs.
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				if (callback != null) callback.onSuccess(resultMessage);
			}

			@Override
			public void onFailure(String exceptionMessage) {
				// Clearing the key lets the same leaderboard and value be submitted again after a
				// failure.
				mValuesState.remove("key_of_values_state_score");
				if (callback != null) callback.onFailure(exceptionMessage);
			}
			
		});
	}
	
	/**
	 * 调用该方法将分数提交到某个排行榜上，不带任何回调。提交结果会以提示信息的形式显示。
	 * 
	 * @param leaderboardId
	 * @param scoreValue
	 */
	public void commitScore(final String leaderboardId, final long scoreValue) {
		// Same gate and clean-up as the callback overload, with the outcome shown as a toast
		// instead of returned.
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(scoreValue));
			if (!isAvailableValueState("key_of_values_state_score", newState)) {
				return;
			}
		}
		Score.submit(leaderboardId, scoreValue, new Score.SubmitToCallback() {

			@Override
			public void onSuccess(String resultMessage) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				Util.showMessage(mContext, ResourcesUtil.getString("gc_commit_score_ok"));
			}

			@Override
			public void onFailure(String exceptionMessage) {
				mValuesState.remove("key_of_values_state_score");
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))
						+ "\r\n" + exceptionMessage);
			}

		});
	}
	
	/**
	 * 调用该方法将分数提交到某个排行榜上，由回调处理提交结果及返回的排行榜。
	 * 
	 * @param leaderboardId
	 * @param scoreValue
	 * @param callback
	 */
	public void commitScoreWithRank(final String leaderboardId, final long scoreValue, final Score.SubmitScoreCallback callback) {
		// Same repeat gate and record clean-up as commitScore, but the callback also receives the
		// returned rank list and the player's own Score.
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(scoreValue));
			if (!isAvailableValueState("key_of_values_state_score", newState)) {
				return;
			}
		}
		Score.submit(leaderboardId, scoreValue, new Score.SubmitScoreCallback() {

			@Override
			public void onSuccess(String resultMessage, final List<Score> gameRankList, final Score myScore) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				
				if (callback != null) {
					callback.onSuccess(resultMessage, gameRankList, myScore);
				}
			}

			@Override
			public void onFailure(String exceptionMessage) {
				mValuesState.remove("key_of_values_state_score");
				if (callback != null) {
					callback.onFailure(exceptionMessage);
				}
			}

		});
	}
	
	/**
	 * 调用该方法将分数提交到某个排行榜上，不带任何回调。提交成功后会以对话框的形式显示排行榜，失败时显示提示信息。
	 * @param context 调用该方法的上下文环境，一般主要是由于需要弹出对话框
	 * @param leaderboardId
	 * @param scoreValue
	 */
	public void commitScoreWithRank(final Context context, final String leaderboardId, final long scoreValue) {
		// The rank view is built and shown with the caller's context, not the stored one, so that
		// context must be able to host a dialog.
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), leaderboardId, String.valueOf(scoreValue));
			if (!isAvailableValueState("key_of_values_state_score", newState)) {
				return;
			}
		}
		Score.submit(leaderboardId, scoreValue, new Score.SubmitScoreCallback() {

			@Override
			public void onSuccess(String resultMessage, final List<Score> gameRankList, final Score myScore) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				
				ScoreRankView rankView = ScoreRankView.getInstance(context);
				rankView.initView(context, gameRankList, myScore);
				rankView.showAsDialog();
			}

			@Override
			public void onFailure(String exceptionMessage) {
				mValuesState.remove("key_of_values_state_score");
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))
						+ "\r\n" + exceptionMessage);
			}

		});
	}
	
	/**
	 * 调用该方法将分数提交到默认的排行榜上，该排行榜ID为0。不带任何回调。提交结果会以提示信息的形式显示。
	 * 
	 * @param scoreValue
	 */
	public void commitScore(final long scoreValue) {
		// Goes through the three-argument overload with leaderboard "0". That overload's wrapper
		// already deletes the records and clears the score key on failure before calling this
		// callback, which then deletes the records and shows the toast.
		commitScore("0", scoreValue, new Score.SubmitToCallback() {

			@Override
			public void onSuccess(String resultMessage) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				Util.showMessage(mContext, ResourcesUtil.getString("gc_commit_score_ok"));
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))
						+ "\r\n" + exceptionMessage);
			}

		});
	}
	
	/**
	 * 调用该方法将分数提交到默认的排行榜上，该排行榜ID为0。不带任何回调。提交成功后会以对话框的形式显示排行榜，失败时显示提示信息。
	 * 
	 * @param scoreValue
	 */
	public void commitScoreWithRank(final Context context, final long scoreValue) {
		// Goes through the callback overload with leaderboard "0". Its wrapper handles the repeat
		// gate and key clearing, and this callback only shows the rank dialog or the failure
		// toast.
		commitScoreWithRank("0", scoreValue, new Score.SubmitScoreCallback() {

			@Override
			public void onSuccess(String resultMessage, final List<Score> gameRankList, final Score myScore) {
				DBHelper.getHelper(mContext).deleteMovements();
				DBHelper.getHelper(mContext).deleteScores();
				
				ScoreRankView rankView = ScoreRankView.getInstance(context);
				rankView.initView(context, gameRankList, myScore);
				rankView.showAsDialog();
			}

			@Override
			public void onFailure(String exceptionMessage) {
				Util.showMessage(mContext, mContext.getString(ResourcesUtil.getString("gc_commit_score_failed"))
						+ "\r\n" + exceptionMessage);
			}

		});
	}
	
	/**
	 * 调用该方法将分数提交到默认的排行榜上，该排行榜ID为0。需要软件屏幕设计者使用回调来处理最终排行榜的显示。
	 * 
	 * <p>
	 * <b>需要软件屏幕设计者注意：</b><br />
	 * 调用该接口不能再做多余的操作，因为该接口本身就是一个异步调用，有可能你在这里做完UI改动后，分数提交失败了，而实际用户此刻可能已经去进行别的操作了。
	 * 
	 * @param scoreValue
	 * @param callback
	 */
	public void commitScore(long scoreValue, Score.SubmitToCallback callback) {
		// Shorthand for leaderboard "0". Gate, clean-up and callback rules are those of the
		// three-argument overload.
		commitScore("0", scoreValue, callback);
	}
	
	/**
	 * 调用该方法将分数提交到默认的排行榜上，该排行榜ID为0。需要软件屏幕设计者使用回调来处理最终排行榜的显示。
	 * 
	 * <p>
	 * <b>需要软件屏幕设计者注意：</b><br />
	 * 调用该接口不能再做多余的操作，因为该接口本身就是一个异步调用，有可能你在这里做完UI改动后，分数提交失败了，而实际用户此刻可能已经去进行别的操作了。
	 * 
	 * @param scoreValue
	 * @param callback
	 */
	public void commitScoreWithRank(long scoreValue, Score.SubmitScoreCallback callback) {
		// Shorthand for leaderboard "0" with the rank-returning callback.
		commitScoreWithRank("0", scoreValue, callback);
	}
	
	/**
	 * A null or empty challenge id returns silently, without calling callback. When logged in, the
	 * state is keyed by challenge id and value, so a second identical submission for the same
	 * challenge is dropped until the first one fails.
	 */
	private void commitChallengeScore(final Context context, String challengeId, String challengeCrossId, long scoreValue, final Challenge.SubmitScoreCallback callback) {
		if (TextUtils.isEmpty(challengeId)) {
			return;
		}
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getLoginControllor().getCurrentUser().getUserId(), challengeId, String.valueOf(scoreValue));
			if (!isAvailableValueState("key_of_values_state_challenge", newState)) {
				return;
			}
		}
		Challenge.submitScore(challengeId, challengeCrossId,
				scoreValue, new Challenge.SubmitScoreChallengeCallback() {

					@Override
					public void onSuccess(String message, final Challenge challenge) {
						// The current ids are cleared before any follow-up dialog, so declining
						// leaves no current challenge and a later commitChallengeScore(context,
						// value) does nothing.
						getInstance().setCurrentChallengeId(null);
						getInstance().setCurrentChallengeCrossId(null);
						DBHelper.getHelper(mContext).deleteMovements();
						// With no follow-up challenge the callback gets the message. When the
						// server returns one, callback.onSuccess is not called and the confirm
						// dialog takes its place: confirming makes that challenge current for the
						// next submission, declining calls Challenge.endChallenge with challengeId
						// and shows its result.
						if (challenge == null) {
							if (callback != null) callback.onSuccess(message);
						} else {
							Util.showConfirmDialog(context, message, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									getInstance().setCurrentChallengeId(challenge.getChallengeId());
									getInstance().setCurrentChallengeCrossId(challenge.getChallengeCrossId());
								}
							}, new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Success and failure of the end request are both only shown
									// as toasts on the caller's context.
									Challenge.endChallenge(challengeId,
											new Challenge.EndChallengeCallback() {

												@Override
												public void onFailure(
														String exceptionMessage) {
													Util.showMessage(context, exceptionMessage);
												}

												@Override
												public void onSuccess(
														String message) {
													Util.showMessage(context, message);
												}
											});
								}
							}, null);
						}
					}

					@Override
					public void onFailure(String exceptionMessage) {
						// The challenge key is cleared so an identical retry is allowed. Without a
						// callback the error falls back to a toast.
						mValuesState.remove("key_of_values_state_challenge");
						if (callback != null) {
							callback.onFailure(exceptionMessage);
						} else {
							Util.showMessage(context, exceptionMessage);
						}
					}
		});
	}
	
	/**
	 * Supplies a callback that only shows toasts. A returned follow-up challenge still goes to the
	 * confirm dialog instead.
	 */
	private void commitChallengeScore(final Context context, String challengeId, String challengeCrossId, long scoreValue) {
		commitChallengeScore(context, challengeId, challengeCrossId, scoreValue, new Challenge.SubmitScoreCallback() {

			@Override
			public void onFailure(String exceptionMessage) {
				Util.showMessage(context, exceptionMessage);
			}

			@Override
			public void onSuccess(String message) {
				Util.showMessage(context, message);
			}
		});
	}
	
	/**
	 * 调用该方法将分数提交到对应的挑战ID上。不带任何回调。
	 * 
	 * @param scoreValue
	 */
	public void commitChallengeScore(final Context context, long scoreValue) {
		// Targets whatever challenge is current, set through setCurrentChallengeId or by
		// confirming a follow-up challenge. With none set, the private overload returns without
		// doing anything.
		String challengeId = getInstance().getCurrentChallengeId();
		String challengeCrossId = getInstance().getCurrentChallengeCrossId();
		commitChallengeScore(context, challengeId, challengeCrossId, scoreValue);
	}
	
	/**
	 * 调用该方法将分数提交到对应的挑战ID上。需要软件屏幕设计者使用回调来处理最终的显示。
	 * 
	 * <p>
	 * <b>需要软件屏幕设计者注意：</b><br />
	 * 调用该接口不能再做多余的操作，因为该接口本身就是一个异步调用，有可能你在这里做完UI改动后，分数提交失败了，而实际用户此刻可能已经去进行别的操作了。
	 * 
	 * @param scoreValue
	 * @param callback
	 */
	public void commitChallengeScore(final Context context, long scoreValue, Challenge.SubmitScoreCallback callback) {
		String challengeId = getInstance().getCurrentChallengeId();
		String challengeCrossId = getInstance().getCurrentChallengeCrossId();
		commitChallengeScore(context, challengeId, challengeCrossId, scoreValue, callback);
	}
	
	public void sendScoreMessage(String key, long scoreValue, SmsSendCallback callback) {
		// Without a SIM only a toast is shown and callback is never called.
		if (!Util.isSimcardAvailable(mContext)) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
		} else {
			// The key argument fills the user slot and "0" the target slot, so repeats are
			// detected per key and value whether or not anyone is logged in.
			ValueState newState = new ValueState(getAppID(), key, "0", String.valueOf(scoreValue));
			if (isAvailableValueState("key_of_values_state_score_message", newState)) {
				// The SMS body is the key, a bar and the score: key "abc" with score 120 sends
				// "abc|120".
				SmsUtils.sendMessage(mContext, "1065000000", (key + "|" + scoreValue), 
						new SmsSendCallback(mContext) {

							@Override
							public void onSendSuccess(String to, String text) {
								DBHelper.getHelper(mContext).deleteMovements();
								DBHelper.getHelper(mContext).deleteScores();
								if (callback != null) callback.onSendSuccess(to, text);
							}

							@Override
							public void onSendFailure(String to, String text) {
								mValuesState.remove("key_of_values_state_score_message");
								if (callback != null) callback.onSendFailure(to, text);
							}

							@Override
							public void onTimeout() {
								// A timeout leaves the key recorded, so sending the same key and
								// value again is dropped until a different value is sent or exit()
								// runs.
								if (callback != null) callback.onTimeout();
							}
						}, 0);
			}
		}
	}
	
	/**
	 * Same gate and message format as the callback overload, with each outcome shown as a toast.
	 */
	public void sendScoreMessage(String key, long scoreValue) {
		if (!Util.isSimcardAvailable(mContext)) {
			Util.showMessage(mContext, ResourcesUtil.getString("gc_error_no_sim_card"));
		} else {
			ValueState newState = new ValueState(getAppID(), key, "0", String.valueOf(scoreValue));
			if (isAvailableValueState("key_of_values_state_score_message", newState)) {
				SmsUtils.sendMessage(mContext, "1065000000", (key + "|" + scoreValue), 
						new SmsSendCallback(mContext) {

							@Override
							public void onSendSuccess(String to, String text) {
								DBHelper.getHelper(mContext).deleteMovements();
								DBHelper.getHelper(mContext).deleteScores();
								Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_ok"));
							}

							@Override
							public void onSendFailure(String to, String text) {
								mValuesState.remove("key_of_values_state_score_message");
								Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_with_message_failure"));
							}

							@Override
							public void onTimeout() {
								Util.showMessage(mContext, ResourcesUtil.getString("gc_send_score_time_out"));
							}
						}, 0);
			}
		}
	}
	
	/**
	 * use this method to open a achievement
	 * 
	 * @param achievementId
	 */
	public void openAchievement(final String achievementId) {
		// An empty id shows a toast on the stored activity and returns. When nobody is logged in,
		// neither the repeat gate nor the local cache is consulted and the unlock request is
		// always sent.
		if (TextUtils.isEmpty(achievementId)) {
			Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
			return;
		}
		
		if (getLoginControllor().isUserLoggedIn()) {
			// Achievements use the id as both target and value, so an attempt right after one for
			// the same id is dropped, unless that one failed.
			ValueState newState = new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId);
			if (!isAvailableValueState("key_of_values_state_achievement", newState)) {
				return;
			}
			
			// After the repeat gate, the local table of unlocked achievements is checked, and a
			// hit only logs and returns, so nothing is sent for an achievement this user already
			// holds on this device.
			UserAchievement cacheAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(),
					achievementId);
			if (cacheAchievement != null) {
				Util.log(CommunityActivity.class.getSimpleName(), "The achievement [" + achievementId + "] has been opened...");
				return;
			}
		}
		Achievement.unlock(achievementId, new Achievement.UnlockCallback() {

			@Override
			public void onSuccess(String resultMessage) {
				Util.showMessage(mActivity, resultMessage);
				
				// Recording the unlock with the current formatted time is what makes later calls
				// stop at the cache check above. Movement records are deleted too.
				UserAchievement userAchievement = new UserAchievement(getCurrentUser().getUserId(),
						achievementId, Const.DATE_TIME.format(new Date()));
				DBHelper.getHelper(mContext).saveUserAchievement(userAchievement);
				DBHelper.getHelper(mContext).deleteMovements();
			}

			@Override
			public void onFailure(String exceptionMessage) {
				mValuesState.remove("key_of_values_state_achievement");
				Util.showMessage(mActivity, exceptionMessage);
			}

		});
	}
	
	/**
	 * use this method to open a achievement
	 * 
	 * @param achievementId
	 * @param callback
	 */
	public void openAchievement(final String achievementId, final Achievement.UnlockCallback callback) {
		// Same gates as the toast overload. Early returns for an empty id, a repeat or a cached
		// unlock never call callback. On success the local record is written before
		// callback.onSuccess runs.
		if (TextUtils.isEmpty(achievementId)) {
			Util.showMessage(mActivity, ResourcesUtil.getString("gc_achievement_unlock_no_id"));
			return;
		}
		
		if (getLoginControllor().isUserLoggedIn()) {
			ValueState newState = new ValueState(getAppID(), getCurrentUser().getUserId(), achievementId, achievementId);
			if (!isAvailableValueState("key_of_values_state_achievement", newState)) {
				return;
			}
			
			UserAchievement cacheAchievement = DBHelper.getHelper(mContext).getUserAchievement(getCurrentUser().getUserId(),
					achievementId);
			if (cacheAchievement != null) {
				Util.log(CommunityActivity.class.getSimpleName(), "The achievement [" + achievementId + "] has been opened...");
				return;
			}
		}
		Achievement.unlock(achievementId, new Achievement.UnlockCallback() {

			@Override
			public void onSuccess(String resultMessage) {
				UserAchievement userAchievement = new UserAchievement(getCurrentUser().getUserId(),
						achievementId, Const.DATE_TIME.format(new Date()));
				DBHelper.getHelper(mContext).saveUserAchievement(userAchievement);
				DBHelper.getHelper(mContext).deleteMovements();
				
				if (callback != null) {
					callback.onSuccess(resultMessage);
				}
			}

			@Override
			public void onFailure(String exceptionMessage) {
				mValuesState.remove("key_of_values_state_achievement");
				if (callback != null) {
					callback.onFailure(exceptionMessage);
				}
			}

		});
	}
	
	/**
	 * Does nothing when initializeSDK never ran. mInstance is not cleared, so getInstance() still
	 * returns the old object after exit.
	 */
	public static void exit() {
		if (getInstance() != null) {
			BaseActivity.exit();
			getInstance().unRegisterReceiver();
			getInstance().getLoginControllor().logout(null);
			mValuesState.clear();
			if (isOMS()) {
				// Clearing the checked flag makes the next OMS check probe the network again
				// instead of returning true from the cached flag.
				getInstance().setHasCheckedNetwork(false);
				if (sConnectHelper != null) {
					sConnectHelper.disconnect();
					sConnectHelper = null;
				}
				if (sWlanManager != null) {
					sWlanManager = null;
				}
			}
		}
	}
	
	/**
	 * ResourcesUtil is initialised first because everything after it resolves resource ids through
	 * it. The OMS flag is set before the instance is built so that checkNetwork and execRequest
	 * take the right path.
	 */
	public static void initializeSDK(final Activity main, final String appName, final String key, 
			final String secret, final String appId, final String packageName) {
		ResourcesUtil.init(main);
		Const.ScreenType = Util.getScreenType(main);
		//判断是否是OMS环境
		setIsOMS(new File("/opl/etc/properties.xml").exists() || new File("/opl/etc/product_properties.xml").exists());
		mInstance = new GameCommunityMain(new GameCommunitySettings(appName, key, secret, appId, packageName), main);
		// The activity must be stored before registerReceiver, which registers through it.
		getInstance().setAppActivity(main);
		
		getInstance().registerReceiver();
		// Forces the first check below to probe the network instead of trusting an earlier result.
		getInstance().setHasCheckedNetwork(false);
		if (isOMS()) {
			sConnectHelper = new ConnectByAp(main);
			sWlanManager = new WifiAdmin(main);
		}
		// The check runs off the calling thread because the OMS path can block on two access-point
		// connect attempts. Its only output is the message posted to the main-thread handler.
		Thread check = new Thread() {
			public void run() {
				if (getInstance().checkNetwork()) {
					GameCommunityMain.getInstance().getMainThreadHandler().sendEmptyMessage(WHAT_NETWORK_OK);
				} else {
					GameCommunityMain.getInstance().getMainThreadHandler().sendEmptyMessage(WHAT_NETWORK_ERROR);
				}
			}
		};
		check.start();
	}
	
	private void registerReceiver() {
		// The action string matches ConnectivityManager.CONNECTIVITY_ACTION.
		IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
		mNetworkReceiver = new NetworkChangeReceiver();
		mActivity.registerReceiver(mNetworkReceiver, filter);
	}
	
	/**
	 * The null check and reset make a second call harmless. It unregisters from mActivity, which
	 * must still be the activity that registered.
	 */
	private void unRegisterReceiver() {
		if (mNetworkReceiver != null) {
			mActivity.unregisterReceiver(mNetworkReceiver);
			mNetworkReceiver = null;
		}
	}

	public static void enterGameCommunity(Context context) {
		GameCommunityMain main = GameCommunityMain.getInstance();
		if (main == null) {
			Util.showMessage(context, ResourcesUtil.getString("gc_sdk_no_instance"));
		} else {
			// The redirect flag is set on both branches, before login is known, so a login flow
			// started here can lead on to the community screen.
			GameCommunityMain.getInstance().getLoginControllor().setRedirectToMain(true);
			if (GameCommunityMain.getInstance().getLoginControllor().isUserLoggedIn()) {
				context.startActivity(new Intent(context, CommunityActivity.class));
			} else {
				GameCommunityMain.getInstance().getLoginControllor().lanuchLoginFlow();
			}
		}
	}
	
	public static void viewRecommendGames(Context context) {
		GameCommunityMain main = GameCommunityMain.getInstance();
		if (main == null) {
			Util.showMessage(context, ResourcesUtil.getString("gc_sdk_no_instance"));
		} else {
			// Airplane mode is checked before connectivity, so it gets its own message. With
			// several networks active nothing is shown and nothing is started.
			if (Util.isAirplaneModeOn(context)) {
				Util.showMessage(context, ResourcesUtil.getString("gc_network_is_airplane_mode"));
			} else if (!Util.isNetworkConnected(context)) {
				Util.showMessage(context, ResourcesUtil.getString("gc_error_network"));
			} else if (!Util.isMultiNetworks(context)) {
				context.startActivity(new Intent(context, GameNestingActivity.class));
			}
		}
	}

	/**
	 * check network
	 * 
	 * @return
	 */
	public synchronized boolean checkNetworkForAndroid() {
		boolean isConnected = false;
		if (mContext != null) {
			// if you have tried to connect to net work,just return.
			if (this.hasCheckedNetwork()) {
				isConnected = true;
			} else {
				ConnectivityManager conMan;
				NetworkInfo mobileNetwork;
				Const.Network newNetwork = Const.Network.CMNET;
				// Reset before probing so that a Wi-Fi or non-wap result never keeps a proxy
				// setting from an earlier check.
				mUseProxy = false;
				conMan = (ConnectivityManager) getInstance().mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
				// Wi-Fi
				NetworkInfo.State wifi = conMan.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState();
				if (Util.activeNetwork(wifi)) {
					Util.log("Network", "Network.APType=Wi-Fi");
					setCurrentNetwork(Const.Network.WIFI);
					setHasCheckedNetwork(true);
					isConnected = true;
				} else {
					mobileNetwork = conMan.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
					// mobile
					NetworkInfo.State mobile = mobileNetwork == null ? null : mobileNetwork.getState();
					//APN名字一般为：*net、*wap or uninet, uniwap or 3gnet, 3gwap
					Util.log("Network", "Network.APType=" + (mobileNetwork == null ? null : mobileNetwork.getExtraInfo()));
					if (Util.activeNetwork(mobile)) {
						// Calling equals on the literal keeps a null extra info from throwing, and
						// such a connection is treated as CMNET.
						if ("cmwap".equals(mobileNetwork.getExtraInfo())) {
							mUseProxy = true;
							newNetwork = Const.Network.CMWAP;
						}
						setCurrentNetwork(newNetwork);
						setHasCheckedNetwork(true);
						isConnected = true;
					} else {
						setHasCheckedNetwork(false);
					}
				}
			}
		}

		return isConnected;
	}
	
	/**
	 * Dispatches on the OMS flag set in initializeSDK. Both paths share the checked-flag shortcut.
	 */
	public boolean checkNetwork() {
    	if (isOMS()) {
    		return checkNetworkForOMS();
    	} else {
    		return checkNetworkForAndroid();
    	}
    }
	
	/**
	 * check network
	 * 
	 * @return
	 */
	public synchronized boolean checkNetworkForOMS() {
		boolean isConnected = false;
		if (mContext != null) {
			// if you have tried to connect to net work,just return.
			if (this.hasCheckedNetwork()) {
				isConnected = true;
			} else {
				boolean isWiFiConnected;
				if (sWlanManager != null && sWlanManager.isWifiEnabled()) {
					if (sWlanManager.getNetworkId() > -1) {
						isWiFiConnected = true;
					} else {
						isWiFiConnected = false;
					}
				} else {
					isWiFiConnected = false;
				}
				if (isWiFiConnected) {
					Util.log("Network", "Try to connect network [Wi-Fi] and result is <true>");
					
					setUseWiFi(true);
					setUseProxy(false);
					setHasCheckedNetwork(true);
					setCurrentNetwork(Const.Network.WIFI);
					
					// Once Wi-Fi is chosen, any access-point connection is dropped and the helper
					// discarded. A later fallback creates a new one at 871.
					if (sConnectHelper != null) {
						sConnectHelper.disconnect();
						sConnectHelper = null;
					}
					isConnected = true;
				} else {
					if (sConnectHelper == null) {
						sConnectHelper = new ConnectByAp(mActivity);
					}
					// OMS_NETWORK is a global holding the name of the access point last tried, so
					// after both attempts fail it still reads "internet".
					Const.OMS_NETWORK = "wap";
					setUseProxy(true);
					// The checked flag is set true before the connect results are known and is
					// cleared if both attempts fail, so the next call tries again.
					setHasCheckedNetwork(true);
					setCurrentNetwork(Const.Network.CMWAP);
					isConnected = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
					Util.log("Network", "Try to connect network [cmwap] and result is <" + isConnected + ">");
					if (!isConnected) {
						Const.OMS_NETWORK = "internet";
						setUseProxy(false);
						setHasCheckedNetwork(true);
						setCurrentNetwork(Const.Network.CMNET);
						isConnected = sConnectHelper.connect(Const.OMS_NETWORK, 10000);
						Util.log("Network", "Try to connect network [cmnet] when wap connect failed, and result is <" + isConnected + ">");
						// If both attempts fail the flag ends false and the next check tries
						// again. The current network is then left as CMNET.
						setHasCheckedNetwork(isConnected);
					}
					// After an access-point connection succeeds, Wi-Fi is disconnected and turned
					// off so the device stays on that route.
					if (isConnected) {
						setUseWiFi(false);
						if (sWlanManager != null) {
							sWlanManager.disconnectWifi();
							sWlanManager.closeWifi();
						}
					}
				}
			}
		}
		return isConnected;
	}
	
	public Context getContext() {
		return mContext;
	}
	
	public Activity getAppActivity() {
		return mActivity;
	}

	public void setAppActivity(Activity appActivity) {
		this.mActivity = appActivity;
	}

	/**
	 * Read by the two public commitChallengeScore overloads. Cleared after each successful
	 * challenge submission.
	 */
	public String getCurrentChallengeId() {
		return mCurrentChallengeId;
	}

	public void setCurrentChallengeId(String currentChallengeId) {
		this.mCurrentChallengeId = currentChallengeId;
	}

	/**
	 * Static, so it reflects the most recent check in this process rather than any one instance.
	 */
	public static boolean isUseProxy() {
		return mUseProxy;
	}
	
	public static void setUseProxy(boolean useProxy) {
		GameCommunityMain.mUseProxy = useProxy;
	}

	/**
	 * Setting this to false makes the next checkNetwork call probe again. Setting it to true makes
	 * every later check return true without probing.
	 */
	public void setHasCheckedNetwork(boolean hasCheckedNetwork) {
		mHasCheckedNetwork = hasCheckedNetwork;
	}

	public boolean hasCheckedNetwork() {
		return mHasCheckedNetwork;
	}
	
	public static void setCurrentNetwork(Const.Network currentNetwork) {
		GameCommunityMain.mCurrentNetwork = currentNetwork;
	}
	
	public static Const.Network getCurrentNetwork() {
		return mCurrentNetwork;
	}

	public IChallenge getChallengeDelegate() {
		return mChallengeDelegate;
	}

	public void setChallengeDelegate(IChallenge challengeDelegate) {
		this.mChallengeDelegate = challengeDelegate;
	}

	public static void setIsOMS(boolean mIsOMS) {
		GameCommunityMain.mIsOMS = mIsOMS;
	}

	public static boolean isOMS() {
		return mIsOMS;
	}
	
	public void setUseWiFi(boolean mUseWiFi) {
		this.mUseWiFi = mUseWiFi;
	}

	public boolean isUseWiFi() {
		return mUseWiFi;
	}

	/**
	 * Null until initializeSDK, and still set after exit().
	 */
	public static GameCommunityMain getInstance() {
		return mInstance;
	}

	/**
	 * Replaces the singleton used by every static helper and callback in this class.
	 */
	public static void setInstance(GameCommunityMain instance) {
		GameCommunityMain.mInstance = instance;
	}
	
	public void setLoginDelegate(ILogin delegate) {
		getLoginControllor().setLoginDelegate(delegate);
	}

	/**
	 * Returns the Client built in the constructor, typed as AbstractHttpClient.
	 */
	public AbstractHttpClient getClient() {
		return mClient;
	}

	public void setMainThreadHandler(Handler mMainThreadHandler) {
		this.mMainThreadHandler = mMainThreadHandler;
	}

	public Handler getMainThreadHandler() {
		return mMainThreadHandler;
	}

	public void setNetworkReceiver(NetworkChangeReceiver mNetworkReceiver) {
		this.mNetworkReceiver = mNetworkReceiver;
	}

	/**
	 * Null after exit(), which unregisters and clears it.
	 */
	public NetworkChangeReceiver getNetworkReceiver() {
		return mNetworkReceiver;
	}

	public void setGetingModules(boolean mIsGetingModules) {
		this.mIsGetingModules = mIsGetingModules;
	}

	public boolean isGetingModules() {
		return mIsGetingModules;
	}

	public void setLoginControllor(GameCommunityLogin loginControllor) {
		this.mLoginControllor = loginControllor;
	}
	
	/**
	 * Comes from the login controller. The logged-in paths above read its user id for ValueState
	 * and the achievement cache.
	 */
	public CurrentUser getCurrentUser() {
		return getLoginControllor().getCurrentUser();
	}
	
	public GameCommunityLogin getLoginControllor() {
		return mLoginControllor;
	}

	/**
	 * Stored together with the challenge id and passed with it to Challenge.submitScore. Cleared
	 * on the same success path.
	 */
	public void setCurrentChallengeCrossId(String mCurrentChallengeCrossId) {
		this.mCurrentChallengeCrossId = mCurrentChallengeCrossId;
	}

	public String getCurrentChallengeCrossId() {
		return mCurrentChallengeCrossId;
	}

	/**
	 * Defaults to true. Only this setter and its getter touch it here.
	 */
	public void setNeedSavePendingData(boolean mNeedSavePendingData) {
		this.mNeedSavePendingData = mNeedSavePendingData;
	}

	public boolean isNeedSavePendingData() {
		return mNeedSavePendingData;
	}

}
