/*
 * Builds a dialog for sharing a game to a social account. It signs in with the entered credentials
 * and can remember them encrypted in a shared store. initView inflates the layout, pre-fills saved
 * credentials through isAvailableAccount and wires the share button. showAsDialog must run after
 * initView, because it shows the inflated view and creates the dialog that the click handler
 * dismisses. A click validates the input, hides the dialog behind a progress dialog and calls
 * Game.shareSina; its callback then saves or clears the credentials, or drops the share state.
 */
package cn.telvebex.gamecommunity.view;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import cn.telvebex.gamecommunity.api.GameCommunityLogin;
import cn.telvebex.gamecommunity.api.GameCommunityMain;
import cn.telvebex.gamecommunity.callback.SimpleCallback;
import cn.telvebex.gamecommunity.resource.Game;
import cn.telvebex.gamecommunity.resource.ValueState;
import cn.telvebex.gamecommunity.utility.DESUtils;
import cn.telvebex.gamecommunity.utility.ResourcesUtil;
import cn.telvebex.gamecommunity.utility.SyncedStore;
import cn.telvebex.gamecommunity.utility.Util;

public class ShareLoginView
{

	/**
	 * Plaintext credentials written only by isAvailableAccount; initView reads them only after
	 * that call returns true.
	 */
	private String mSavedAccount;
	private String mSavedPassword;

	/**
	 * Created in showAsDialog; the share click calls dismiss on it, so showAsDialog must have run
	 * before any click.
	 */
	private Dialog mDialog;
	private ProgressDialog mProgressDialog;
	private Context mContext;
	/**
	 * Inflated by initView and used as content by showAsDialog, so initView has to come first.
	 */
	private View dialogView;
	/**
	 * Cached lazily by getPrefs; stays null until first use.
	 */
	private SyncedStore mPrefs;

	protected ShareLoginView(Context context)
	{
		mContext = context;
	}

	public void initView(final String gameId, final int type)
	{
		LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		dialogView = inflater.inflate(ResourcesUtil.getLayout("gc_dialog_login_share"), null);
		ImageView ivShareLogo = (ImageView) dialogView.findViewById(ResourcesUtil.getId("gcIvShareLogo"));
		final EditText edtAccount = (EditText) dialogView.findViewById(ResourcesUtil.getId("gcEdtAccount"));
		final EditText edtPassword = (EditText) dialogView.findViewById(ResourcesUtil.getId("gcEdtPassword"));
		final CheckBox ckbRememberPwd = (CheckBox) dialogView.findViewById(ResourcesUtil.getId("gcCkdRememberPwd"));
		Button btnShare = (Button) dialogView.findViewById(ResourcesUtil.getId("gcBtnShare"));

		// Only type 0 swaps in the sina logo and button text; any other type keeps whatever the
		// layout defines.
		if (type == 0)
		{
			ivShareLogo.setBackgroundDrawable(ResourcesUtil.getDrawable("gc_login_sina"));
			btnShare.setText(ResourcesUtil.getString("gc_share_to_sina"));
		}

		// isAvailableAccount fills mSavedAccount and mSavedPassword as a side effect, so they are
		// read only when it reports success.
		if (isAvailableAccount(type))
		{
			edtAccount.setText(mSavedAccount);
			edtPassword.setText(mSavedPassword);
			ckbRememberPwd.setChecked(true);
		}

		btnShare.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				final String account = edtAccount.getText().toString();
				final String password = edtPassword.getText().toString();

				ValueState newState = new ValueState(GameCommunityMain.getInstance().getAppID(), GameCommunityMain
						.getInstance().getCurrentUser().getUserId(), account, gameId);
				// Either failed check returns early and leaves the dialog open. That covers
				// credentials rejected by verifyLoginInfo, or a share state for this app, user,
				// account and game rejected under the share key.
				if (!GameCommunityLogin.verifyLoginInfo(mContext, account, password)
						|| !GameCommunityMain.isAvailableValueState(
						"key_of_values_state_share", newState))
					return;

				// The dialog closes before the request, so the same input cannot be submitted
				// twice while the share is in flight.
				mDialog.dismiss();
				showProgressDialog(ResourcesUtil.getString("gc_share_sending"));

				Game.shareSina(gameId, "ok", account, password, new SimpleCallback()
				{

					@Override
					public void onFailure(String exceptionMessage)
					{
						// Drops the entry under the share key, which the click handler checks
						// through isAvailableValueState before sending.
						GameCommunityMain.mValuesState.remove("key_of_values_state_share");
						closeProgressDialog();
						Util.showMessage(mContext, exceptionMessage);
					}

					@Override
					public void onSuccess(String message)
					{
						closeProgressDialog();

						// Credentials are stored only after a successful share, so a failed
						// attempt never overwrites what was remembered; an unchecked box erases
						// them instead.
						if (ckbRememberPwd.isChecked())
							saveAccount(type, account, password);
						else
							clearAccount(type);

						Util.showMessage(mContext, message);
					}

				});

			}

		});
	}

	/**
	 * Encrypts the UTF-8 bytes of both values. Type 0 writes the sina keys and any other type the
	 * renren keys. If an encryption throws, no put from this call has happened, so the commit in
	 * finally writes none of these keys.
	 */
	private void saveAccount(int type, String account, String password)
	{
		SyncedStore.Editor editor = getPrefs().edit();
		try
		{
			String encryptedAccount = DESUtils.encryptToString(account.getBytes("UTF-8"),
					"DES_KEY_PLACEHOLDER");
			String encryptedPassword = DESUtils.encryptToString(password.getBytes("UTF-8"),
					"DES_KEY_PLACEHOLDER");

			if (type == 0)
			{
				editor.putString("last_sina_account", encryptedAccount);
				editor.putString("last_sina_password", encryptedPassword);
			}
			else
			{
				editor.putString("last_renren_account", encryptedAccount);
				editor.putString("last_renren_password", encryptedPassword);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		finally
		{
			editor.commit();
		}
	}

	/**
	 * Mirrors saveAccount's key choice: type 0 removes the sina pair, anything else the renren
	 * pair.
	 */
	private void clearAccount(int type)
	{
		SyncedStore.Editor editor = getPrefs().edit();
		try
		{
			if (type == 0)
			{
				editor.remove("last_sina_account");
				editor.remove("last_sina_password");
			}
			else
			{
				editor.remove("last_renren_account");
				editor.remove("last_renren_password");
			}
		}
		finally
		{
			editor.commit();
		}

	}

	/**
	 * Returns true only when both stored strings exist and both decode and decrypt. A failure on
	 * the password after the account succeeded leaves mSavedAccount updated while returning false.
	 * The reader is completed in every case.
	 */
	public boolean isAvailableAccount(int type)
	{
		SyncedStore.Reader reader = getPrefs().read();
		try
		{
			String lastAccount;
			String lastPassword;
			if (type == 0)
			{
				lastAccount = reader.getString("last_sina_account", null);
				lastPassword = reader.getString("last_sina_password", null);
			}
			else
			{
				lastAccount = reader.getString("last_renren_account", null);
				lastPassword = reader.getString("last_renren_password", null);
			}

			if (lastAccount == null || lastPassword == null)
				return false;

			mSavedAccount = DESUtils.decryptToString(DESUtils.hexStringToBytes(lastAccount),
					"DES_KEY_PLACEHOLDER");
			mSavedPassword = DESUtils.decryptToString(DESUtils.hexStringToBytes(lastPassword),
					"DES_KEY_PLACEHOLDER");
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return false;
		}
		finally
		{
			reader.complete();
		}
		return true;
	}

	/**
	 * The first call needs GameCommunityMain's login controller to be reachable; the store is then
	 * reused.
	 */
	public SyncedStore getPrefs()
	{
		if (mPrefs == null)
			mPrefs = GameCommunityMain.getInstance().getLoginControllor().getPrefs();
		return mPrefs;
	}

	/**
	 * A dialog that is already showing is kept with its old message; otherwise a new cancelable
	 * one is shown.
	 */
	private void showProgressDialog(int resId)
	{
		if (mProgressDialog == null || !mProgressDialog.isShowing())
		{
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage(mContext.getString(resId));
			mProgressDialog.setCancelable(true);
			mProgressDialog.show();
		}

	}

	private void closeProgressDialog()
	{
		if (mProgressDialog != null)
		{
			mProgressDialog.dismiss();
			// Nulling lets the next showProgressDialog build a fresh dialog and makes a second
			// close call do nothing.
			mProgressDialog = null;
		}
	}

	/**
	 * The Dialog uses the passed context, not the one given to the constructor.
	 */
	public void showAsDialog(Context context)
	{
		mDialog = new Dialog(context, ResourcesUtil.getStyle("loginDialog"));
		mDialog.setContentView(dialogView);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

}
