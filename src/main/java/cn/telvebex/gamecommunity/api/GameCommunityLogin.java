/*
 * Manages sign-in to the game community service over four routes: stored account and password, a
 * carrier auto-registration request used when a proxy is active, an SMS-bound token, and a
 * fallback to LoginActivity. Every successful route goes through userLoggedIn, which caches the
 * user in DES-encrypted SyncedStore entries and in the DBHelper database, then saves category and
 * module config and replays requests queued while signed out. The mIsLoging flag is shared by all
 * routes so that only one login runs at a time, and onLoginFailure resets it together with the
 * progress dialog and the current user. Token login runs in stages: read the SIM subscriber id,
 * send an SMS carrying a random code, poll for the token on a timer, then post the token.
 */
package cn.telvebex.gamecommunity.api;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.telvebex.gamecommunity.activity.CommunityActivity;
import cn.telvebex.gamecommunity.activity.LoginActivity;
import cn.telvebex.gamecommunity.callback.IHttpRsp;
import cn.telvebex.gamecommunity.callback.ILogin;
import cn.telvebex.gamecommunity.db.DBHelper;
import cn.telvebex.gamecommunity.request.BaseRequest;
import cn.telvebex.gamecommunity.request.Client;
import cn.telvebex.gamecommunity.request.NetRequest;
import cn.telvebex.gamecommunity.request.RequestArgs;
import cn.telvebex.gamecommunity.request.RequestDelegate;
import cn.telvebex.gamecommunity.resource.Achievement;
import cn.telvebex.gamecommunity.resource.Category;
import cn.telvebex.gamecommunity.resource.CurrentUser;
import cn.telvebex.gamecommunity.resource.User;
import cn.telvebex.gamecommunity.resource.UserAchievement;
import cn.telvebex.gamecommunity.resource.UserToken;
import cn.telvebex.gamecommunity.response.LoginResponse;
import cn.telvebex.gamecommunity.response.Response;
import cn.telvebex.gamecommunity.sms.SmsSendCallback;
import cn.telvebex.gamecommunity.sms.SmsUtils;
import cn.telvebex.gamecommunity.utility.Const;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

public class GameCommunityLogin {

    /**
     * Stored under "GC_SP_NEED_NETWORK_ALERT" when the user ticks the checkbox in
     * showNetworkConfirm. YES makes later calls start the login flow without asking, and NO makes
     * them return without doing anything.
     */
    private static final String AUTO_LOGIN_YES = "Y";
    private static final String AUTO_LOGIN_NO = "N";
    /**
     * Timeout in milliseconds passed to SmsUtils.sendMessage. If it expires, onTimeout runs and
     * the flow falls back to LoginActivity.
     */
    private static final int SMS_TIME_OUT = 20000;
    /**
     * Used as both the first delay and the repeat period, in milliseconds, of the timer that polls
     * for the SMS-bound token. Polls therefore start about 8, 16 and 24 seconds after the SMS is
     * sent.
     */
    private static final int TOKEN_FETCH_DELAY = 8000;
    /**
     * Number of failed token fetches after which fetchLoginToken gives up and opens LoginActivity.
     * The poll timer also stops issuing fetches once this count is reached.
     */
    private static final int TOKEN_FETCH_COUNT = 3;

    // 本地存储加密用的DES密钥
    private static final String DES_KEY = "CHANGEME";

    /**
     * Decides whether a successful cmwap, cmnet or token login also opens CommunityActivity and
     * shows the progress dialog. The instance initializer sets it to true, and the silent paths
     * (login, showNetworkConfirm) set it to false.
     */
    private boolean mIsRedirectToMain;
    /**
     * Set while any login request is in flight. login, loginByCmwap and loginByCmnet check it so a
     * second login is not started, and onLoginFailure or the success handlers clear it.
     */
    private boolean mIsLoging;
    /**
     * Stops loginFromActivity from starting LoginActivity again while one is already open. Only
     * code outside this class can reset it, through setInLoginActivity.
     */
    private boolean mInLoginActivity;

    /**
     * Non-null exactly while a user is signed in, which is all isUserLoggedIn tests. It is
     * replaced on every successful login and cleared by logout or onLoginFailure.
     */
    private CurrentUser mCurrentUser;

    private Context mContext;

    private ILogin mLoginDelegate;

    private ProgressDialog mDialog;

    /**
     * Requests made while no user was signed in, replayed by postQuequedRequests after the next
     * successful login. The list stays null until the first enqueue and is set back to null after
     * each replay.
     */
    private List<BaseRequest> mQueuedRequests;

    /**
     * Counts consecutive failed token fetches for the current SMS round. sendMsgBindToken and a
     * successful fetch reset it to zero.
     */
    private int mFetchUserTokenTimes = 0;
    /**
     * Created lazily by getPrefs. Use that method instead of reading the field, because the field
     * is null until the first call.
     */
    private SyncedStore mPrefs;

    {
        // Instance initializer. It runs before the constructor body, so new instances redirect to
        // the main screen and are not marked as inside LoginActivity.
        mIsRedirectToMain = true;
        mInLoginActivity = false;
    }

    /**
     * One progress dialog is created here and reused by every login attempt. Because it is
     * cancelable the user can dismiss it, which does not cancel the request or clear mIsLoging.
     */
    public GameCommunityLogin(Context context) {
        mContext = context;

        mDialog = new ProgressDialog(context);
        mDialog.setMessage(context.getString(ResourcesUtil.getString("gc_logining")));
        mDialog.setCancelable(true);
    }

    /**
     * Writes the DES-encrypted, hex-encoded serialized user and, when present, the encrypted user
     * id into the given editor but does not commit; the caller commits. If encryption throws,
     * neither entry is written, because both puts come after both encryptions.
     */
    private void saveUser(SyncedStore.Editor e, User u) {
        try {
            String encryptedUser = DESUtils.encryptToString(u.generate().getBytes("UTF-8"),
                DES_KEY);
            String encryptedUserId = TextUtils.isEmpty(u.getUserId()) ? null
                : DESUtils.encryptToString(u.getUserId().getBytes("UTF-8"), DES_KEY);
            // The serialized user includes the account, password and remember flag set by the
            // login handlers. getLastLoggedUser reads this entry back for silent re-login.
            e.putString("last_logged_in_user", encryptedUser);
            if (!TextUtils.isEmpty(u.getUserId())) {
                e.putString("last_logged_user_id", encryptedUserId);
            }

        } catch (Exception exception) {
            exception.printStackTrace();
        }
    }

    /**
     * Lazily builds the SyncedStore on first use. Every read and write in this class goes through
     * here.
     */
    public SyncedStore getPrefs() {
        if (mPrefs == null) {
            mPrefs = new SyncedStore(mContext);
        }
        return mPrefs;
    }

    /**
     * Persists the fetched token only when it is non-empty, committing its own editor.
     * isExistAvailableToken later reads these two keys to skip the SMS round.
     */
    private void saveUserToken(UserToken token) {
        try {
            SyncedStore.Editor e = getPrefs().edit();
            if (token != null && !TextUtils.isEmpty(token.getToken())) {
                String encryptedToken = DESUtils.encryptToString(token.getToken().getBytes("UTF-8"),
                    DES_KEY);
                // The IMSI is stored exactly as the token object returns it. isExistAvailableToken
                // compares it with Const.sSimId, which getCurrentIMSI sets to the DES-encrypted
                // subscriber id, so a match needs the stored value to be in that same encrypted
                // form.
                String encryptedIMSI = token.getIMSI();

                e.putString("GC_SP_KEY_TOKEN", encryptedToken);
                e.putString("GC_SP_KEY_IMSI", encryptedIMSI);
                e.commit();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reverses saveUser: it reads the hex string, turns it into bytes, decrypts it with DES_KEY
     * and parses it with Util.userFromString. When nothing is stored, null is passed on to the
     * parser. The reader is completed in the finally block even if decryption throws.
     */
    private User getLastLoggedUser() {
        String s = null;
        SyncedStore.Reader r = getPrefs().read();
        try {
            String urep = r.getString("last_logged_in_user", null);
            s = urep != null ? DESUtils.decryptToString(DESUtils.hexStringToBytes(urep),
                DES_KEY) : null;
        } finally {
            r.complete();
        }
        return Util.userFromString(s);
    }

    /**
     * Removes only the serialized user. "last_logged_user_id" stays, so userLoggedIn can still
     * tell later whether a different account signed in.
     */
    private void clearUser(SyncedStore.Editor e) {
        e.remove("last_logged_in_user");
    }

    /**
     * Returns the decrypted id of the last signed-in user, or null if none was saved. userLoggedIn
     * uses it to detect an account switch.
     */
    private String loadLastloggedUserId() {
        String s = null;
        SyncedStore.Reader r = getPrefs().read();
        try {
            String savedUserId = r.getString("last_logged_user_id", null);
            s = savedUserId != null ? DESUtils.decryptToString(DESUtils.hexStringToBytes(savedUserId),
                DES_KEY) : null;
            return s;
        } finally {
            r.complete();
        }
    }
    
    /**
     * Common success step for every login route. If the new user id differs from the previously
     * saved one, it wipes the local database and preferences first, then builds the CurrentUser,
     * persists it, syncs it with the user cache, fetches achievements and notifies the delegate.
     * For example, a saved id "A" and an incoming id "B" trigger the wipe, while "A" with "A", or
     * no saved id at all, does not.
     */
    public void userLoggedIn(User loggedInUser) {
        SyncedStore.Editor e = getPrefs().edit();
        String lastUserId = loadLastloggedUserId();
        // All three conditions must hold, so a first login with nothing saved, or a user without
        // an id, keeps the existing data.
        if (loggedInUser != null && !TextUtils.isEmpty(loggedInUser.getUserId()) &&
            !TextUtils.isEmpty(lastUserId) && !lastUserId.equals(loggedInUser.getUserId())) {
            // 清除之前的数据
            DBHelper.getHelper(mContext).deleteData(mContext);
            // 清空Preference
            clearPrefs(false);
        }

        // The field is replaced before the user is saved. getMyAchievements, called further down,
        // reads its id from getCurrentUser.
        mCurrentUser = new CurrentUser();
        mCurrentUser.shallowCopyAncestorType(loggedInUser);

        try {
            // The commit sits in a finally block so the editor is committed even if saving throws
            // an unchecked exception; saveUser already catches checked ones.
            saveUser(e, loggedInUser);
        } finally {
            e.commit();
        }

        // With an empty user id, the user is still saved in preferences, but the database is not
        // touched, achievements are not fetched and the delegate is not notified.
        if (!TextUtils.isEmpty(mCurrentUser.getUserId())) {
            User cacheUser = DBHelper.getHelper(mContext).getUserById(mCurrentUser.getUserId());
            // Reuses a cached profile blob when one exists. Otherwise the user is inserted and the
            // returned row id is kept on CurrentUser.
            if (cacheUser != null && cacheUser.getProfileBlob() != null) {
                mCurrentUser.setProfileBlob(cacheUser.getProfileBlob());
            } else {
                mCurrentUser.setId(DBHelper.getHelper(mContext).saveUser(loggedInUser));
            }

            // Runs on its own thread and returns at once, so the delegate below can be notified
            // before the achievements arrive.
            getMyAchievements();

            if (getLoginDelegate() != null) {
                getLoginDelegate().userLoggedIn(mCurrentUser);
            }
        }
    }
    
    
    /**
     * Only local state changes here; the server logout request is sent by logout. With no current
     * user this does nothing, and the delegate is not called.
     */
    private void userLoggedOut() {
        if (mCurrentUser != null) {
            User previousLocalUser = mCurrentUser;

            // Keeps the saved user record when the user chose to remember the password, so login
            // can sign in again silently. Otherwise the record is removed.
            clearPrefs(previousLocalUser.isRememberPassword());

            mCurrentUser = null;

            if (getLoginDelegate() != null) {
                getLoginDelegate().userLoggedOut(previousLocalUser);
            }
        }
    }
    
    /**
     * Picks a login route from the network state, checked in this order: airplane mode or no
     * connection shows a message; several active networks do nothing; no usable SIM opens
     * LoginActivity; a proxy uses cmwap auto-registration; anything else uses the SMS/token route.
     */
    public void lanuchLoginFlow() {

        if (Util.isAirplaneModeOn(this.mContext)) {
            Util.showMessage(this.mContext,
                ResourcesUtil.getString("gc_network_is_airplane_mode"));
        } else if (!Util.isNetworkConnected(this.mContext)) {
            Util.showMessage(this.mContext,
                ResourcesUtil.getString("gc_error_network"));
        } else if (Util.isMultiNetworks(this.mContext)) {
            // 多个网络同时连接时不进行登录
        } else if (!Util.isSimcardAvailable(this.mContext)) {
            // Without a SIM neither the carrier nor the token route can identify the user, so the
            // user has to sign in manually.
            loginFromActivity();
            return;
        } else if (GameCommunityMain.isUseProxy()) {
            // The public overload shows the dialog and guards against a login that is already
            // running.
            loginByCmwap();
        } else {
            loginByCmnet();
        }
    }
    
    /**
     * The flag makes repeated fallbacks from several failure paths open at most one LoginActivity.
     * FLAG_ACTIVITY_NEW_TASK is needed because mContext may not be an Activity.
     */
    private void loginFromActivity() {
        if (!isInLoginActivity()) {
            setInLoginActivity(true);
            Intent i = new Intent(this.mContext, LoginActivity.class);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.mContext.startActivity(i);
        }
    }

    /**
     * Always removes "last_logged_in_user_name", and removes the saved user unless
     * rememberPassword is true. It commits in a finally block.
     */
    private void clearPrefs(boolean rememberPassword) {
        SyncedStore.Editor e = getPrefs().edit();
        try {
            // Nothing else in this class writes this key; it is removed here together with the
            // user record.
            e.remove("last_logged_in_user_name");
            if (!rememberPassword) {
                clearUser(e);
            }
        } finally {
            e.commit();
        }
    }

    /**
     * Forgets the saved token and IMSI so the next cmnet login has to run the SMS round again.
     * loginByToken calls it when the server answers 1004.
     */
    private void clearPrefsToken() {
        SyncedStore.Editor e = getPrefs().edit();
        try {
            e.remove("GC_SP_KEY_TOKEN");
            e.remove("GC_SP_KEY_IMSI");
        } finally {
            e.commit();
        }
    }

    /**
     * Silent login, posted to the main thread because it may show dialogs and start activities. It
     * does nothing if a login is already running or a user is signed in.
     */
    public void login() {

        Runnable r = new Runnable() {
            @Override
            public void run() {
                // Redirect is turned off first, so none of the routes below opens
                // CommunityActivity on success.
                if (!mIsLoging && !isUserLoggedIn()) {
                    setRedirectToMain(false);
                    // 代理网络登录处理
                    if (GameCommunityMain.isUseProxy()) {
                        loginByCmwap();
                    }
                    // 非代理网络登录处理
                    else {
                        // 获取已保存的用户信息
                        User savedUser = getLastLoggedUser();

                        // Both account and password must be non-empty to sign in again directly.
                        // Anything less clears the stale record and starts the full flow.
                        if (savedUser != null && !TextUtils.isEmpty(savedUser.getAccount()) &&
                            !TextUtils.isEmpty(savedUser.getPassword())) {
                            // 立即登录

                            loginByWlan(savedUser.getAccount(), savedUser.getPassword(), null,
                                savedUser.isRememberPassword());
                        } else {
                            // 清除之前的保存的用户信息
                            clearPrefs(false);
                            // 启动登录流程

                            lanuchLoginFlow();
                        }
                    }
                }
            }
        };

        // Runs on the main thread whichever thread called login.
        GameCommunityMain.getInstance().getMainThreadHandler().post(r);
    }

    /**
     * 发送请求队列中的请求
     */
    private void postQuequedRequests() {
        // Each queued request is posted as its own main-thread task, and every task keeps its own
        // request reference. The list can therefore be cleared and dropped at once even though the
        // requests run later.
        if (mQueuedRequests != null && !mQueuedRequests.isEmpty()) {
            for (final BaseRequest req : mQueuedRequests) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        ((Client) GameCommunityMain.getInstance().getClient()).makeRequest(req);
                    }

                };
                GameCommunityMain.getInstance().getMainThreadHandler().post(runnable);
            }
            // Setting the field back to null makes the next enQuequeRequests call create a fresh
            // list.
            mQueuedRequests.clear();
            mQueuedRequests = null;
        }
    }

    /**
     * Adds a request to the replay queue, collapsing duplicates by kind. For scores or challenge
     * scores it keeps one entry and replaces a lower one; for achievements it drops a repeat of
     * the same achievementId; anything else is always added. If reading or parsing the arguments
     * throws, the request is added unchanged.
     */
    public void enQuequeRequests(BaseRequest req) {
        if (getQueuedRequests() == null) {
            setQueuedRequests(new ArrayList<BaseRequest>());
        }
        
        // 对于提交分数的请求只保留分数最高的一个
        try {
            // The first non-empty key decides the branch, in this order: score, then
            // challenge_score, then achievementId.
            String thisScore = req.getArgs().getValue("score");
            String thisChallengeScore = req.getArgs().getValue("challenge_score");
            String thisAchievement = req.getArgs().getValue("achievementId");
            if (!TextUtils.isEmpty(thisScore)) {
                boolean isFind = false;
                // The new score replaces the first queued score that is strictly lower. Returning
                // straight after the change stops the loop, so it never continues over the
                // modified list.
                for (final BaseRequest request : getQueuedRequests()) {
                    String oldScore = request.getArgs().getValue("score");
                    if (!TextUtils.isEmpty(oldScore)) {
                        isFind = true;
                        // Example: queued score 100 and new 150 replaces the entry; new 80 or 100
                        // finds a queued score (isFind is true) but nothing lower, so the new
                        // request is dropped. A non-numeric score makes parseLong throw, and the
                        // catch block adds the request.
                        if (Long.parseLong(thisScore) > Long.parseLong(oldScore)) {
                            getQueuedRequests().remove(request);
                            getQueuedRequests().add(req);
                            return;
                        }
                    }
                }
                
                // A score request is appended only when the queue holds no score request yet.
                if (!isFind) {
                    getQueuedRequests().add(req);
                }
                return;
            } else if (!TextUtils.isEmpty(thisChallengeScore)) {
                // Same keep-the-higher rule as the score branch, applied to challenge_score
                // entries only.
                boolean isFind = false;
                for (final BaseRequest request : getQueuedRequests()) {
                    String oldChallengeScore = request.getArgs().getValue("challenge_score");
                    if (!TextUtils.isEmpty(oldChallengeScore)) {
                        isFind = true;
                        if (Long.parseLong(thisChallengeScore) > Long.parseLong(oldChallengeScore)) {
                            getQueuedRequests().remove(request);
                            getQueuedRequests().add(req);
                            return;
                        }
                    }
                }

                if (!isFind) {
                    getQueuedRequests().add(req);
                }
                return;
            } else if (!TextUtils.isEmpty(thisAchievement)) {
                // For an achievement, only an exact achievementId match counts. Unlocking "7"
                // twice queues one request, while "7" and "8" queue two.
                boolean isFind = false;
                for (final BaseRequest request : getQueuedRequests()) {
                    String oldAchievement = request.getArgs().getValue("achievementId");
                    if (!TextUtils.isEmpty(oldAchievement)) {
                        if (thisAchievement.equals(oldAchievement)) {
                            isFind = true;
                            break;
                        }                            
                    }
                }
                
                if (!isFind) {
                    getQueuedRequests().add(req);
                }
                return;
            } else {
                // Requests with none of the three keys are never merged or dropped.
                getQueuedRequests().add(req);
            }
        } catch (Exception e) {
            // Reached for example when a queued or new score is not a valid long, so no request is
            // lost to a parse error.
            getQueuedRequests().add(req);
            e.printStackTrace();
        }
    }

    /**
     * Account and password login with a GET to the "login" path. The credentials are added only
     * when both are non-null, and "combination" is always sent. It sets mIsLoging before launching
     * and clears it on success or failure.
     */
    public void loginByWlan(final String account, final String password, String userID,
        final boolean rememberPassword, final IHttpRsp delegate) {
        RequestArgs args = new RequestArgs();
        args.put("combination", "1");
        if (account != null && password != null) {
            args.put("user_name", account);
            args.put("user_pwd", password);
        }

        // Set it to logging
        mIsLoging = true;

        // Anonymous NetRequest: method and path choose the endpoint, and onSuccess receives the
        // parsed body as a LoginResponse.
        NetRequest userLogin = new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("login");
            }

            @Override
            public void onSuccess(Object responseBody) {
                // The flag is cleared before processing, so an exception below still leads to
                // onFailure, which clears it again.
                mIsLoging = false;
                try {
                    LoginResponse loginResponse = (LoginResponse) responseBody;
                    User user = loginResponse.getUser();
                    // The credentials are copied onto the returned user so that saveUser stores
                    // them, letting login sign in silently next time.
                    user.setAccount(account);
                    user.setPassword(password);
                    user.setRememberPassword(rememberPassword);
                    // Order matters: the user must be set before the config is saved and queued
                    // requests are replayed, because those requests need a signed-in session. The
                    // delegate is told last.
                    userLoggedIn(user);
                    // 保存配置信息
                    saveConfigInfos(loginResponse.getCategoryVersion(),
                        loginResponse.getCategories(), loginResponse.getModules());
                    // 发送队列中的请求
                    postQuequedRequests();
                    delegate.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any cast, null or processing error is turned into a generic format-error
                    // failure. That also runs onLoginFailure and clears the user set above.
                    onFailure(GameCommunityMain
                            .getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                }
            }

            @Override
            public void onFailure(String exceptionMessage) {
                // Resets the dialog, the flag and the current user before the caller's delegate
                // hears about the failure.
                onLoginFailure();
                if (delegate != null) {
                    delegate.onFailure(exceptionMessage);
                }
            }
        };
        userLogin.launch();
    }

    /**
     * Overload used by the silent login: it shows a welcome or error message and opens no
     * activity.
     */
    private void loginByWlan(final String account, final String password, String userID,
        final boolean rememberPassword) {
        loginByWlan(account, password, userID, rememberPassword, new IHttpRsp() {
            @Override
            public void onSuccess(Object response) {
                if (response instanceof User) {
                    String msg = String.format(GameCommunityMain
                            .getRString(ResourcesUtil.getString("gc_login_success")), ((User) response)
                        .getName());
                    Util.showMessage(mContext, msg);
                }
            }

            @Override
            public void onFailure(String errorMessage) {
                Util.showMessage(mContext, errorMessage);
            }
        });
    }

    /**
     * Carrier auto-registration with a GET to "auto_reg" and no credentials. The server identifies
     * the user, presumably through the carrier network. On failure only mIsLoging is reset here;
     * the public overload calls onLoginFailure.
     */
    private void loginByCmwap(final IHttpRsp delegate) {
        mIsLoging = true;
        RequestArgs args = new RequestArgs();
        args.put("combination", "1");
        NetRequest userLogin = new NetRequest(args) {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("auto_reg");
            }

            @Override
            public void onSuccess(Object responseBody) {
                mIsLoging = false;
                try {
                    LoginResponse loginResponse = (LoginResponse) responseBody;

                    // 保存之前的用户信息
                    User savedUser = getLastLoggedUser();

                    // When the auto-registered user has the same id as the saved one, the saved
                    // credentials and remember flag are carried over. Without this, saveUser would
                    // overwrite them with empty values.
                    User user = loginResponse.getUser();
                    if (savedUser != null && user != null &&
                        savedUser.getUserId().equals(user.getUserId())) {
                        user.setAccount(savedUser.getAccount());
                        user.setPassword(savedUser.getPassword());
                        user.setRememberPassword(savedUser.isRememberPassword());
                    }

                    // The same success order as the account login: user, config, queued requests,
                    // then the delegate.
                    userLoggedIn(user);
                    // 保存配置信息
                    saveConfigInfos(loginResponse.getCategoryVersion(),
                        loginResponse.getCategories(), loginResponse.getModules());
                    // 发送队列中的请求
                    postQuequedRequests();
                    delegate.onSuccess(user);
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(GameCommunityMain
                            .getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                }
            }

            @Override
            public void onFailure(String exceptionMessage) {
                // This handler does not clear the dialog or the user; the delegate passed in by
                // the public overload does that through onLoginFailure.
                mIsLoging = false;
                if (delegate != null) {
                    delegate.onFailure(exceptionMessage);
                }
            }
        };
        userLogin.launch();
    }

    /**
     * Entry point for the proxy route. If a login is already running it only brings back the
     * dialog when redirecting; otherwise it shows the dialog and starts auto-registration.
     */
    public void loginByCmwap() {
        if (mIsLoging) {
            // A second call during a login starts no new request, so the running one finishes as
            // before.
            if (isRedirectToMain() && !mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            // 显示登录提示信息
            if (isRedirectToMain()) {
                mDialog.show();
            }
            // The callback closes the dialog, opens CommunityActivity when redirecting and greets
            // the user by name.
            loginByCmwap(new IHttpRsp() {

                @Override
                public void onSuccess(Object response) {
                    mIsLoging = false;
                    // 跳转主界面
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }
                    // When the flow was started silently (redirect false), no screen is opened;
                    // the message below is still shown.
                    if (isRedirectToMain()) {
                        mContext.startActivity(new Intent(mContext, CommunityActivity.class));
                    }

                    if (response instanceof User) {
                        String msg = String.format(GameCommunityMain
                                .getRString(ResourcesUtil.getString("gc_login_success")),
                            ((User) response).getName());
                        Util.showMessage(mContext, msg);
                    }
                }

                @Override
                public void onFailure(String errorMessage) {
                    Util.showMessage(mContext, errorMessage);
                    onLoginFailure();
                }
            });
        }
    }

    /**
     * Sends the server logout request with GameCommunityMain.makeRequest and then clears local
     * state at once, without waiting for the response.
     */
    public void logout(RequestDelegate delegate) {
        NetRequest userLogout = new NetRequest() {
            @Override
            public String method() {
                return "GET";
            }

            @Override
            public String path() {
                return getRelatedPath("logon");
            }
        };
        // The path is "logon". The request is started before the local user is cleared below.
        GameCommunityMain.makeRequest(userLogout);

        // Clears the saved user unless the password is remembered, and notifies the delegate.
        userLoggedOut();
    }

    /**
     * Returns true only when a saved token and IMSI exist and the IMSI matches the current SIM. In
     * that case the decrypted token is also put in Const.sLoginToken for loginByToken.
     */
    private boolean isExistAvailableToken() {
        Util.log("CommunityActivity", "Validate token saved in local file...");
        SyncedStore.Reader r = getPrefs().read();
        try {
            String savedToken = r.getString("GC_SP_KEY_TOKEN", null);
            String savedIMSI = r.getString("GC_SP_KEY_IMSI", null);
            
            // 获取当前的sim卡id
            getCurrentIMSI();
            
            // A different or missing SIM makes the saved token unusable, so the SMS round runs
            // again.
            if (TextUtils.isEmpty(savedToken) || TextUtils.isEmpty(savedIMSI) ||
                !savedIMSI.equals(Const.sSimId)) {
                return false;
            } else {
                // If decryption throws, the exception propagates out of this method after the
                // reader is completed in the finally block.
                Const.sLoginToken = DESUtils.decryptToString(
                    DESUtils.hexStringToBytes(savedToken), DES_KEY);
            }
        } finally {
            r.complete();
        }
        return true;
    }

    /**
     * Stores the DES-encrypted subscriber id in Const.sSimId. A null or empty id is left as it is,
     * which sendMsgBindToken treats as "no SIM id".
     */
    private void getCurrentIMSI() {
        Util.log("CommunityActivity", "Get current sim id...");
        // 获取当前的sim卡标识
        TelephonyManager tm = (TelephonyManager) mContext
            .getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // getSubscriberId can throw, for example without phone-state permission. The catch
            // block then keeps whatever Const.sSimId already held.
            Const.sSimId = tm
                .getSubscriberId();
            // Encryption runs only on a non-empty id, so an empty id stays empty and never becomes
            // an encrypted empty string.
            if (!TextUtils.isEmpty(Const.sSimId)) {
                Const.sSimId = DESUtils.encryptToString(Const.sSimId.getBytes("UTF-8"),
                    DES_KEY);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One asynchronous token request. A success stores the token and finishes with loginByToken;
     * failures are counted toward TOKEN_FETCH_COUNT.
     */
    private void fetchLoginToken(String imsi, String randomString) {
        UserToken.getLoginToken(imsi, randomString, new UserToken.TokenCallback() {
            @Override
            public void onFailure(String exceptionMessage) {
                mFetchUserTokenTimes++;
                // The check is for equality, so the fallback fires once, on the third failure, and
                // not again on later failures.
                if (mFetchUserTokenTimes == TOKEN_FETCH_COUNT) {
                    loginFromActivity();
                    onLoginFailure();
                }
            }

            @Override
            public void onSuccess(UserToken token) {
                // The flag is cleared here and loginByToken sets it again straight away for the
                // token request.
                mFetchUserTokenTimes = 0;
                mIsLoging = false;
                Const.sLoginToken = token.getToken();
                saveUserToken(token);
                loginByToken();
            }
        });

    }

    /**
     * Shared failure cleanup: it closes the dialog, allows a new login and drops the current user.
     * The saved preferences are kept and the delegate is not notified.
     */
    private void onLoginFailure() {
        // 关闭登录提示
        if (mDialog.isShowing()) {
            mDialog.dismiss();
        }
        mIsLoging = false;
        // Unlike userLoggedOut, this sets the field directly, so stored credentials and the
        // delegate are left as they are.
        setCurrentUser(null);
    }

    /**
     * Starts the SMS round. The message carries the encrypted SIM id and a fresh six-digit code,
     * and after it is sent a timer polls the server for the token bound to that pair.
     */
    private void sendMsgBindToken() {
        // 无法获取Sim ID时,跳转到登录界面
        if (TextUtils.isEmpty(Const.sSimId)) {
            loginFromActivity();
            onLoginFailure();
        } else {
            // Resets the failure count and any old token so the poll timer's conditions start
            // fresh for this round.
            mFetchUserTokenTimes = 0;
            Const.sLoginToken = null;
            // 发送短信,获取验证码
            Const.sRandomId = getRandomNum(6);
            // The message takes the form "#cmnetToken#<encrypted SIM id>#<six digits>#". The same
            // id and digits are sent later in each fetchLoginToken call.
            final String msg = "#cmnetToken#" + Const.sSimId + "#" + Const.sRandomId + "#";
            Util.log("CommunityActivity", "Start send message...");
            // SMS_TIME_OUT is the last argument. Delivery failure and timeout both go through
            // onSendFailure, so every failure ends in LoginActivity.
            SmsUtils.sendMessage(this.mContext, "1065000000", msg, new SmsSendCallback(
                    mContext) {
                @Override
                public void onSendSuccess(String to, String text) {
                    Util.log("CommunityActivity", "Send sms successfully.");
                    final Timer smsTimer = new Timer();
                    // Each tick starts a fetch while no token is held and fewer than
                    // TOKEN_FETCH_COUNT fetches have failed. The timer cancels itself on the first
                    // tick where either condition fails.
                    smsTimer.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Fetches are asynchronous, so a tick can start another fetch before
                            // the previous one has answered.
                            if (TextUtils.isEmpty(Const.sLoginToken) &&
                                mFetchUserTokenTimes < TOKEN_FETCH_COUNT) {
                                fetchLoginToken(Const.sSimId, Const.sRandomId);
                            } else {
                                smsTimer.cancel();
                            }

                        }
                    }, TOKEN_FETCH_DELAY, TOKEN_FETCH_DELAY);
                }

                @Override
                public void onSendFailure(String to, String text) {
                    Util.log("CommunityActivity", "Send sms to [" + to + "] failed.");
                    loginFromActivity();
                    onLoginFailure();
                }

                @Override
                public void onDeliverFailure(String to, String text) {
                    // A delivery failure is handled like a send failure: LoginActivity opens and
                    // the login state is reset.
                    onSendFailure("1065000000", msg);
                    Util.log("CommunityActivity", "Send sms is deliver failure");
                }

                @Override
                public void onTimeout() {
                    // Reached after SMS_TIME_OUT milliseconds without a send result; handled like
                    // a send failure.
                    onSendFailure("1065000000", msg);
                    Util.log("CommunityActivity", "Send sms is timeout...");
                }
            }, SMS_TIME_OUT);
        }
    }

    /**
     * Builds a string of length digits, each 0 to 9 from SecureRandom. Leading zeros are kept, so
     * a length of 6 can give "043917".
     */
    protected String getRandomNum(int length) {
        Random random = new SecureRandom();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // nextInt(10) returns 0 to 9 inclusive, so each character is a single decimal digit.
            int seed = random.nextInt(10);
            sb.append(String.valueOf(seed));
        }

        return sb.toString();
    }

    /**
     * POSTs the IMSI and token to "token_login", leaving out either one if it is empty. Status 0
     * signs in; 1004 wipes the stored token and SIM id so the next attempt sends a new SMS; any
     * other status fails with the server's message.
     */
    private void loginByToken(final String imsi, final String token, final IHttpRsp delegate) {
        // Set it to logging
        mIsLoging = true;

        RequestArgs args = new RequestArgs();
        // Empty values are left out rather than sent as blank parameters.
        if (!TextUtils.isEmpty(imsi)) {
            args.put("imsi", imsi);
        }
        if (!TextUtils.isEmpty(token)) {
            args.put("token", token);
        }
        args.put("combination", "1");

        NetRequest userLogin = new NetRequest(args) {
            @Override
            public String method() {
                return "POST";
            }

            @Override
            public String path() {
                return getRelatedPath("token_login");
            }

            @Override
            public void onSuccess(Object responseBody) {
                try {
                    // The dialog is closed before the status is checked, so it disappears on
                    // success and on every failure status.
                    if (mDialog.isShowing()) {
                        mDialog.dismiss();
                    }

                    Response rsp = (Response) responseBody;
                    // The same body is cast to Response here and to LoginResponse in the success
                    // case.
                    switch (rsp.getStatus()) {
                        case 0:
                            mIsLoging = false;
                            LoginResponse loginResponse = (LoginResponse) responseBody;
                            User user = loginResponse.getUser();
                            userLoggedIn(user);
                            // 保存配置信息
                            saveConfigInfos(loginResponse.getCategoryVersion(),
                                loginResponse.getCategories(), loginResponse.getModules());
                            // 发送队列中的请求
                            postQuequedRequests();

                            delegate.onSuccess(user);
                            break;
                        // The saved token is rejected. Clearing Const.sSimId as well makes the
                        // next isExistAvailableToken call read the SIM again before it compares.
                        case 1004:
                            clearPrefsToken();
                            Const.sSimId = null;
                            Const.sLoginToken = null;
                            onFailure(GameCommunityMain.getRString(
                                ResourcesUtil.getString("gc_login_with_token_fail")));
                            break;
                        // Any other status ends in onFailure, which resets the login state and
                        // passes the server's message to the delegate.
                        default:
                            onFailure(rsp.getMessage());
                            break;

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    onFailure(GameCommunityMain
                            .getRString(ResourcesUtil.getString("gc_unexpected_response_format")));
                }
            }

            @Override
            public void onFailure(String exceptionMessage) {
                onLoginFailure();
                if (delegate != null) {
                    delegate.onFailure(exceptionMessage);
                }
            }
        };
        userLogin.launch();
    }

    /**
     * Rewrites the categories, and the modules before them, only when the server version is newer
     * than the stored "CategoryVersion" row. A stored "3" with version 4 rewrites everything,
     * while version 3 changes nothing.
     */
    private void saveConfigInfos(int version, List<Category> categories,
        List<cn.telvebex.gamecommunity.resource.Module> modules) {
        Category category = DBHelper.getHelper(mContext).getCategory("CategoryVersion");
        // The version is kept as the name of a category row. A missing row counts as out of date,
        // and a name that is not a number makes Integer.valueOf throw.
        if (category == null || Integer.valueOf(category.getName()) < version) {
            // 保存模块信息
            saveSystemModules(modules);

            // Old categories are deleted before the lock is taken; the version row and the new
            // categories are then inserted under lockDatabase.
            DBHelper.getHelper(mContext).deleteCategories();
            Category category2 = new Category();
            category2.setCategoryId("-1");
            category2.setParentId("0");
            category2.setName(String.valueOf(version));
            category2.setKey("CategoryVersion");
            // The version row is inserted first, with id "-1" and parent "0", so the check above
            // can find it by its "CategoryVersion" key.
            DBHelper.getHelper(mContext).lockDatabase();
            DBHelper.getHelper(mContext).insertCategory(category2);
            for (Category item : categories) {
                DBHelper.getHelper(mContext).insertCategory(item);
            }
            DBHelper.getHelper(mContext).unlockDatabase();
        }

    }

    /**
     * Replaces all module rows and keeps each insert's returned row id on its module object.
     */
    private void saveSystemModules(List<cn.telvebex.gamecommunity.resource.Module> modules) {
        DBHelper.getHelper(mContext).deleteModules();
        DBHelper.getHelper(mContext).lockDatabase();
        for (cn.telvebex.gamecommunity.resource.Module module : modules) {
            module.setId(DBHelper.getHelper(mContext).insertModule(module));
        }
        DBHelper.getHelper(mContext).unlockDatabase();
    }

    /**
     * Uses whatever Const.sSimId and Const.sLoginToken hold at call time. It is called from
     * loginByCmnet after a token was found, or from fetchLoginToken after one was fetched.
     */
    private void loginByToken() {
        loginByToken(Const.sSimId, Const.sLoginToken, new IHttpRsp() {
            @Override
            public void onSuccess(Object response) {
                // 跳转主界面

                if (isRedirectToMain()) {
                    mContext.startActivity(new Intent(mContext, CommunityActivity.class));
                }

                if (response instanceof User) {
                    String msg = String.format(GameCommunityMain
                        .getRString(ResourcesUtil.getString("gc_login_success")),
                        ((User) response).getName());
                    Util.showMessage(mContext, msg);
                }
            }

            @Override
            public void onFailure(String exception) {
                Util.showMessage(mContext, exception);
            }
        });
    }

    /**
     * Entry point for the direct-network route. It reuses a token saved for this SIM, or else runs
     * the SMS round to get one.
     */
    public void loginByCmnet() {
        // 显示登录提示信息
        if (mIsLoging) {
            if (isRedirectToMain() && !mDialog.isShowing()) {
                mDialog.show();
            }
        } else {
            // 显示登录提示信息
            if (isRedirectToMain()) {
                mDialog.show();
            }

            // The flag is set before the slower checks so repeated calls take the early branch
            // above.
            mIsLoging = true;
            // 检查本地是否保存了有效的token
            if (isExistAvailableToken()) {
                loginByToken();
            } else {
                sendMsgBindToken();
            }
        }
    }

    /**
     * Asks once before the network login. A remembered "Y" logs in silently, a remembered "N"
     * returns at once, and anything else shows a dialog whose checkbox decides whether the choice
     * is remembered.
     */
    public void showNetworkConfirm() {
        try {
            // 读取Preference中的设置,记录了用户是否选择了下次不再显示
            SyncedStore.Reader r = getPrefs().read();
            // An empty default means "never answered", which falls through to the dialog.
            String savedAlert = r.getString("GC_SP_NEED_NETWORK_ALERT", "");
            r.complete();
            // Redirect is turned off so the automatic login does not take the user away from the
            // current screen.
            if (AUTO_LOGIN_YES.equals(savedAlert)) {
                setRedirectToMain(false);
                // 自动进行登录
                lanuchLoginFlow();
                return;
            } else if (AUTO_LOGIN_NO.equals(savedAlert)) {
                // The user chose not to log in and asked not to be asked again.
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Dialog layout
        LayoutInflater inflater = (LayoutInflater) mContext
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(
            ResourcesUtil.getLayout("gc_dialog_network_alert"), null);
        TextView tvAlertContent = (TextView) layout
            .findViewById(ResourcesUtil.getId("gcTvAlertContent"));

        // 设置默认提示信息
        Category category = DBHelper.getHelper(mContext).getCategory(
            "AlertInfoType");
        // The default text from the layout is replaced only when a non-empty "AlertInfoType"
        // message exists in the category cache.
        if (category != null) {
            Category cgLoginMsg = DBHelper.getHelper(mContext).getCategory("0",
                category.getCategoryId());
            if (cgLoginMsg != null && !TextUtils.isEmpty(cgLoginMsg.getName())) {
                tvAlertContent.setText(cgLoginMsg.getName());
            }
        }

        // Declared final because the button listeners read its state when clicked.
        final CheckBox ckbSaveAlert = (CheckBox) layout
            .findViewById(ResourcesUtil.getId("gcCkbSaveAlert"));
        // Dialog
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder
            .setTitle(
                ResourcesUtil.getString("gc_dialog_information"))
            .setView(layout)
            .setPositiveButton(ResourcesUtil.getString("gc_dialog_sure"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录用户选择
                        try {
                            SyncedStore.Editor e = getPrefs().edit();
                            // The choice is saved only when the box is ticked; otherwise the
                            // dialog appears again next time.
                            if (ckbSaveAlert.isChecked()) {
                                e.putString("GC_SP_NEED_NETWORK_ALERT",
                                    AUTO_LOGIN_YES);
                            }
                            e.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Confirming always starts the flow silently, whether or not the choice
                        // was saved.
                        setRedirectToMain(false);
                        lanuchLoginFlow();
                    }
                })
            .setNegativeButton(
                ResourcesUtil.getString("gc_dialog_clear"),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // 记录用户选择
                        try {
                            SyncedStore.Editor e = getPrefs().edit();
                            // Declining only records the choice; no login starts.
                            if (ckbSaveAlert.isChecked()) {
                                e.putString("GC_SP_NEED_NETWORK_ALERT",
                                    AUTO_LOGIN_NO);
                            }
                            e.commit();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
        // 获取一个Builder并再用show()显示
        AlertDialog alert = builder.create();
        alert.show();
    }
    
    /**
     * Reads the current user's id now and loads that user's achievements on a background thread.
     * If getCurrentUser() is null here, the call throws before the thread starts.
     */
    public void getMyAchievements() {
        // the user is read now: by the time the list comes back the user may have logged out
        final String userId = getCurrentUser().getUserId();
        // A new thread per call; nothing stops two loads for the same user from overlapping.
        Thread thread = new Thread(){
            @Override
            public void run()
            {
                Achievement.getUserAchievements(userId, new Achievement.ListCallback(){

                    @Override
                    public void onSuccess( List<Achievement> achievements ) {
                        // An empty or null result returns before anything is deleted, so the
                        // cached achievements survive a failed or empty fetch.
                        if (achievements == null || achievements.isEmpty()) {
                            return;
                        }
                        
                        // Deletes the user's type-0 records, then saves every achievement as type
                        // 0, so the cache reflects the latest list.
                        DBHelper.getHelper(mContext).deleteUserAchievements(userId, 0);
                        for( Achievement achievement : achievements) {
                            achievement.setType(0);
                            DBHelper.getHelper(mContext).saveAchievement(achievement);
                            // Only unlocked achievements get a user-achievement row, stamped with
                            // the unlock date the server returned.
                            if (achievement.isUnlocked()) {
                                UserAchievement userAchievement = new UserAchievement(userId,
                                    achievement.getAchievementId(), achievement.getUnlockDate());
                                DBHelper.getHelper(mContext).insertUserAchievement(userAchievement);
                            }
                        }
                    }

                    @Override
                    public void onFailure( String exceptionMessage ) {
                        Util.log("CommunityActivity", exceptionMessage);
                    }
                });
             
            }
        };        
        thread.start();
    }

    /**
     * Checks the fields before an account login and shows the first problem found. Empty fields
     * are checked first, then spaces, CR or LF in the account, then in the password; tabs are not
     * rejected. For example "a b" with "pw" fails on the account, and "ab" with "p w" fails on the
     * password.
     */
    public static boolean verifyLoginInfo(Context context, String account, String pwd) {
        boolean canLogin = false;
        // TextUtils.isEmpty treats null and "" the same, so a null argument never reaches indexOf.
        if (TextUtils.isEmpty(account) || TextUtils.isEmpty(pwd)) {
            Util.showMessage(context, ResourcesUtil.getString("gc_login_account_or_password_null"));
        } else if (account.indexOf(' ') > -1 || account.indexOf('\r') > -1 ||
            account.indexOf('\n') > -1) {
            Util.showMessage(context, ResourcesUtil.getString("gc_login_need_avail_account"));
        } else if (pwd.indexOf(' ') > -1 || pwd.indexOf('\r') > -1 || pwd.indexOf('\n') > -1) {
            Util.showMessage(context, ResourcesUtil.getString("gc_login_need_avail_password"));
        } else {
            canLogin = true;
        }
        return canLogin;
    }
    
    /**
     * The silent paths set this to false before they start a login.
     */
    public void setRedirectToMain( boolean mIsRedirectToMain ) {
        this.mIsRedirectToMain = mIsRedirectToMain;
    }

    public boolean isRedirectToMain() {
        return mIsRedirectToMain;
    }

    /**
     * External code must set this back to false when LoginActivity closes, or loginFromActivity
     * will not open it again.
     */
    public void setInLoginActivity( boolean inLoginActivity ) {
        this.mInLoginActivity = inLoginActivity;
    }

    public boolean isInLoginActivity() {
        return this.mInLoginActivity;
    }
    
    public boolean isLoging() {
        return mIsLoging;
    }

    /**
     * Lets external code clear a stuck flag, for example after the user dismisses the cancelable
     * dialog while a request is still running.
     */
    public void setIsLoging( boolean isLoging ) {
        this.mIsLoging = isLoging;
    }
    
    /**
     * Based only on the in-memory field, so it is false after a restart until a login succeeds.
     */
    public boolean isUserLoggedIn() {
        return getCurrentUser() != null;
    }

    public CurrentUser getCurrentUser() {
        return mCurrentUser;
    }

    public void setCurrentUser( CurrentUser user ) {
        mCurrentUser = user;
    }
    
    public void setLoginDelegate( ILogin mLoginDelegate ) {
        this.mLoginDelegate = mLoginDelegate;
    }
    
    public ILogin getLoginDelegate() {
        return mLoginDelegate;
    }
    
    /**
     * Replaces the queue wholesale. Passing null makes the next enqueue start a new list.
     */
    public void setQueuedRequests( List<BaseRequest> mQueuedRequests ) {
        this.mQueuedRequests = mQueuedRequests;
    }
    
    public List<BaseRequest> getQueuedRequests() {
        return mQueuedRequests;
    }

}
