/*
 * Runs a game SDK from one singleton bound to the first Activity it is given. Construction stores
 * key values from DesDeclaration in YXFAppService statics, starts that service, collects device
 * details, arms shake detection and fetches a popup notice. Entry points open LoginActivity or
 * ChargeActivity; after login, LoginSuccess picks a user-info dialog, the notice dialog or the
 * floating view. Role reports, share status, notice fetches and logouts run as AsyncTasks that
 * call GetDataImpl in the background and handle the reply on the main thread. Much of the state
 * sits in statics such as YXFAppService.isLogin, proclation and userinfo, so getInstance must run
 * first, and userinfo must be set before LoginSuccess, url or the share task read it.
 */
package com.game.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.game.sdk.domain.DesDeclaration;
import com.game.sdk.domain.DeviceMsg;
import com.game.sdk.domain.OnLoginListener;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.domain.RoleInfo;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.RolecallBack;
import com.game.sdk.domain.YXFSDKListener;
import com.game.sdk.domain.onRoleListener;
import com.game.sdk.fragment.RegisterFragmentManager;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.mainUI.ChargeActivity;
import com.game.sdk.ui.mainUI.GetInfoActivity;
import com.game.sdk.ui.mainUI.LoginActivity;
import com.game.sdk.util.Constants;
import com.game.sdk.util.CrashHandler;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.LogcatHelper;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.RoloeTestListener;
import com.game.sdk.util.ShakeListener;
import com.game.sdk.util.ShakeListener.OnShakeListener;
import com.game.sdk.util.ThreadPoolManager;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only one instance exists per process, and it keeps the Activity from the first getInstance call
 * in the static acontext. Later calls that pass another Activity get the same instance and the
 * same stored context.
 */
public class YXFSDKManager {

	private static final String TAG = "-----YXFSDKManager-----";
	/**
	 * Created lazily in getInstance; nothing in this class clears it, so logout and recycle leave
	 * the same instance in place.
	 */
	private static YXFSDKManager instance;
	/**
	 * Set only by the constructor. Init, the float view, the tip dialog and logout all use it; the
	 * inner getdata class has its own field of the same name that hides this one.
	 */
	private static Activity acontext;
	/**
	 * Defaults to false until setIsLandscape is called. It chooses the notice layout and which
	 * margin getWindow subtracts.
	 */
	private static boolean isLandscape; // 是否横屏
	/**
	 * Stays -1 until a redNotices reply with code 1 arrives. It is written from the thread-pool
	 * task started in LoginSuccess, not from the main thread.
	 */
	public static int redNoticesCount = -1;
	/**
	 * Mirrors the "is_show_float_tip" key in the "config" preferences. Init and showLogin load it,
	 * and showTip flips it and writes it back through tipSave.
	 */
	public static boolean is_show_float_tip = false;
	/**
	 * This class only reads it: in LoginSuccess, to decide whether to refetch the notice, and in a
	 * TimeCount log line.
	 */
	public static boolean isConnecthaveProclation = false;
	/**
	 * Holds the last dialog built by showTip, so the shake handler can close it if it is still
	 * showing.
	 */
	private static Dialog tip_dialog;
	/**
	 * The no-argument Handler binds to the Looper of the thread that first loads this class. Posts
	 * from background tasks therefore reach the UI thread only if that thread was the main thread.
	 */
	private static Handler mHandler = new Handler();
	/**
	 * The only place it is created is init, which runs once per instance. After logout or recycle
	 * stops it and sets it to null, shake detection stays off for the rest of the process.
	 */
	public ShakeListener mShakeListener = null; // 摇一摇监听器
	/**
	 * Gets onRoleResult from the three-argument getRoleInfo and onLoginOut from logout and
	 * recycle. A RoloeTestListener serves until setSDKListener supplies another listener.
	 */
	public YXFSDKListener mListener = new RoloeTestListener();

	/**
	 * The key values are copied into YXFAppService before init starts the service and the first
	 * background requests.
	 */
	private YXFSDKManager(Activity context) {
		acontext = context;
		LogUtils.i(TAG + "初始化");
		YXFAppService.desDeclaration = new DesDeclaration();
		YXFAppService.keyValue = YXFAppService.desDeclaration.getKeyValue();
		YXFAppService.iv = YXFAppService.desDeclaration.getIv();
		YXFAppService.k = YXFAppService.desDeclaration.getK();
		init();
	}

	/**
	 * The order of steps is service start, sharing init, log capture, tip preference, crash
	 * handler, device info, ids, shake listener, notice fetch, and finally the one-time init
	 * report.
	 */
	private void init() {
		Intent intent_service = new Intent(acontext, YXFAppService.class);
		acontext.startService(intent_service);
		// 初始化分享
		ShareSDK.initSDK(acontext);
		// This capture keeps running until LoginOut or recycle stops it.
		LogcatHelper.getInstance(acontext).start();

		// 默认打开提示框
		is_show_float_tip = acontext.getSharedPreferences("config",
				Context.MODE_PRIVATE).getBoolean("is_show_float_tip", true);
		tipSave(acontext, is_show_float_tip);

		// The handler is registered before device info is gathered, and the crash reports saved by
		// earlier runs are then sent.
		CrashHandler crashHandler = CrashHandler.getInstance();
		// 注册crashHandler
		crashHandler.init(acontext, "");
		// 发送以前没发送的报告
		crashHandler.collectCrashDeviceInfo(acontext);
		crashHandler.sendPreviousReportsToServer();
		// 手机信息
		TelephonyManager tm = (TelephonyManager) acontext
				.getSystemService(Context.TELEPHONY_SERVICE);
		// If no line number is available, Java string concatenation writes the text "null"; with
		// OS release "9" deviceinfo becomes "null||android9".
		DeviceMsg dm = new DeviceMsg();
		dm.imeil = tm.getDeviceId();
		dm.deviceinfo = tm.getLine1Number() + "||android"
				+ android.os.Build.VERSION.RELEASE;
		dm.userua = Util.getUserUa(acontext);
		dm.mac = NetworkImpl.getLocalMacAddressFromWifiInfo(acontext);
		dm.android_id = android.provider.Settings.Secure.getString(acontext
				.getBaseContext().getContentResolver(),
				android.provider.Settings.Secure.ANDROID_ID);
		// getRoleInfo later reads dm.imeil, dm.mac and dm.android_id, so every role report depends
		// on this assignment having run.
		YXFAppService.dm = dm;
		LogUtils.i(TAG + "设备信息 = " + dm.toString());
		// This call is expected to fill YXFAppService.appid, agentid and gameid, which the logs
		// below and every later request read.
		Util.getGameAndAppId(acontext);
		LogUtils.i(TAG + "初始化" + "-----appid = " + YXFAppService.appid);
		LogUtils.i(TAG + "初始化" + "-----agentid = " + YXFAppService.agentid);
		LogUtils.i(TAG + "初始化" + "-----gameid = " + YXFAppService.gameid);
		mShakeListener = new ShakeListener(acontext);
		// A shake first closes any open tip dialog. It then shows the float view only when the
		// user is logged in; before login it does nothing else.
		mShakeListener.setOnShakeListener(new OnShakeListener() {

			@Override
			public void onShake() {
				LogUtils.i(TAG + "摇一摇功能监听");
				if (tip_dialog != null && tip_dialog.isShowing()) {
					tip_dialog.dismiss();
				}
				LogUtils.i(TAG + "摇一摇功能监听" + "-----isLogin = "
						+ YXFAppService.isLogin);
				if (!YXFAppService.isLogin) {
					return;
				} else {
					showFloatView();
				}
			}
		});
		// First fetch of the popup notice; a reply with code 1 fills YXFAppService.proclation for
		// LoginSuccess to use later.
		new getdata(acontext).execute();

		final SharedPreferences sp = acontext.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		final Editor editor = sp.edit();
		// "isinit" defaults to true, so the TYPE_INIT_SUCCESS report goes out on the first run.
		// onSuccess stores false so later starts skip it. onError stores true so the next start
		// tries again. If no callback fires, because the reply was null or counted as a timeout,
		// the flag stays true.
		final boolean isnew = sp.getBoolean("isinit", true);
		if (isnew) {
			RoleInfo info = new RoleInfo();
			getRoleInfo(acontext, info, Constants.TYPE_INIT_SUCCESS, new onRoleListener() {

				@Override
				public void onSuccess(RolecallBack rolecallBack) {
					editor.putBoolean("isinit", false);
					editor.commit();
				}

				@Override
				public void onError(RolecallBack rolecallBack) {
					editor.putBoolean("isinit", true);
					editor.commit();
				}
			});
		}
	}

	/**
	 * Synchronized so that two callers cannot both build an instance. A call off the main thread
	 * only logs a message and still builds the instance. The context argument matters only on the
	 * very first call.
	 */
	public static synchronized YXFSDKManager getInstance(Activity context) {
		LogUtils.i(TAG + "实例化");
		if (Looper.myLooper() != Looper.getMainLooper()) {
			LogUtils.i(TAG + "实例化失败,未在主线程调用");
		}
		if (instance == null) {
			instance = new YXFSDKManager(context);
		}
		return instance;
	}

	/**
	 * 设置监听器
	 * 
	 * @param listener
	 */
	public void setSDKListener(YXFSDKListener listener) {
		// A null listener is ignored and the current one is kept.
		if (listener != null) {
			this.mListener = listener;
		}
	}

	/**
	 * Needs YXFAppService.proclation to be non-null because it reads the title and content
	 * straight from it; every caller here checks that first. The dialog cannot be cancelled, so
	 * the close control is the only way out.
	 */
	public void showPopupNotice(final Activity mContext) {
		final Dialog notice_dialog = new Dialog(mContext,
				MResource.getIdByName(mContext, "style", "YXFcustomDialog"));
		View notice_view;
		if (this.isLandscape()) {
			notice_view = LayoutInflater.from(mContext).inflate(
					MResource.getIdByName(mContext, "layout",
							"sdk_notice_land"), null);
		} else {
			notice_view = LayoutInflater.from(mContext).inflate(
					MResource.getIdByName(mContext, "layout", "sdk_notice"),
					null);
		}
		TextView tv_notic_title = (TextView) notice_view
				.findViewById(MResource.getIdByName(mContext, "id",
						"tv_notic_title"));
		TextView tv_notice_content = (TextView) notice_view
				.findViewById(MResource.getIdByName(mContext, "id",
						"tv_notice_content"));
		RelativeLayout title_cancel = (RelativeLayout) notice_view
				.findViewById(MResource.getIdByName(mContext, "id",
						"title_cancel"));
		tv_notic_title.setText(YXFAppService.proclation.title);
		tv_notice_content.setText(YXFAppService.proclation.content);
		// isLogin must be set to true before showFloatView, which otherwise returns without doing
		// anything. The Activity passed in, usually the login screen, is finished at the same
		// moment.
		title_cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				mContext.finish();
				notice_dialog.dismiss();
				YXFAppService.isLogin = true;
				showFloatView();
			}
		});

		notice_dialog.setCanceledOnTouchOutside(false);
		notice_dialog.setCancelable(false);
		notice_dialog.setContentView(notice_view);
		notice_dialog.show();
	}

	/**
	 * Shown only on the phone-login path of LoginSuccess. Any progress dialog is closed first, and
	 * failures from that dismissal are caught so the user-info dialog still opens.
	 */
	public void showUserInfo(final Activity mContext) {
		try {
			DialogUtil.dismissDialog();
		} catch (Exception e) {
			e.printStackTrace();
		}
		final Dialog userinfo_dialog = new Dialog(mContext,
				MResource.getIdByName(mContext, "style", "YXFcustomDialog"));
		final View userinfo_view = LayoutInflater.from(mContext).inflate(
				MResource.getIdByName(mContext, "layout",
						"yxf_layout_show_userinfo"), null);
		TextView username = (TextView) userinfo_view.findViewById(MResource
				.getIdByName(mContext, "id", "username"));
		TextView password = (TextView) userinfo_view.findViewById(MResource
				.getIdByName(mContext, "id", "password"));
		TextView phone = (TextView) userinfo_view.findViewById(MResource
				.getIdByName(mContext, "id", "phone"));
		LinearLayout phone_ll = (LinearLayout) userinfo_view
				.findViewById(MResource.getIdByName(mContext, "id", "phone_ll"));
		Button btn_goin = (Button) userinfo_view.findViewById(MResource
				.getIdByName(mContext, "id", "btn_goin"));
		username.setText(YXFAppService.userinfo.username);
		password.setText(YXFAppService.userinfo.password);
		// An empty phone hides the row with INVISIBLE, which keeps its space in the layout. Any
		// other value, including null, shows the row.
		if ("".equals(YXFAppService.userinfo.phone)) {
			phone_ll.setVisibility(View.INVISIBLE);
		} else {
			phone_ll.setVisibility(View.VISIBLE);
			phone.setText(YXFAppService.userinfo.phone);
		}
		// Tapping the button saves a snapshot of the dialog's view, then either moves on to the
		// notice or finishes the Activity and shows the float view, the same choice LoginSuccess
		// makes.
		btn_goin.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				saveBitmap(mContext, userinfo_view);
				userinfo_dialog.dismiss();
				if (YXFAppService.proclation != null) {
					showPopupNotice(mContext);
				} else {
					mContext.finish();
					YXFAppService.isLogin = true;
					showFloatView();
				}
			}
		});

		userinfo_dialog.setCanceledOnTouchOutside(false);
		userinfo_dialog.setCancelable(false);
		userinfo_dialog.setContentView(userinfo_view);
		userinfo_dialog.show();
	}

	/**
	 * Writes to a fixed file under the app's private files directory, replacing it each time.
	 * saveMyBitmap encodes the image as PNG whatever the file name says.
	 */
	private void saveBitmap(Activity mActivity, View mView) {
		String savePath = mActivity.getFilesDir()
				+ "/YXF_user_info.JPEG";
		saveMyBitmap(mActivity,
				getBitmapFromRootView(mView, 720, 480),
				savePath);
	}

	/**
	 * 保存bitmap到本地
	 * 
	 * @param mBitmap
	 * @param path
	 */
	private void saveMyBitmap(Context context, Bitmap mBitmap, String path) {
		File file = new File(path);
		try {
			// createNewFile returns false when the file already exists. That is harmless here,
			// because the FileOutputStream opened next truncates the file anyway.
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		FileOutputStream fOut = null;
		try {
			fOut = new FileOutputStream(file);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		// If the stream could not be opened, the method gives up without writing anything.
		if (fOut == null) {
			return;
		}
		// A null bitmap still leaves an empty file behind, since the file was already created and
		// opened. The quality value 100 has no effect on PNG output.
		if (mBitmap != null) {
			mBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
		}
		try {
			fOut.flush();
			fOut.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Renders the view off-screen at an exact pixel size, here 720 by 480, whatever size it has on
	 * screen. On success it restores the view's alpha, cache flag and cache background, and it
	 * returns a copy of the drawing cache, or null when there is no view or no cache.
	 */
	private Bitmap getBitmapFromRootView(View mView, int width, int height) {
		Bitmap bitmap = null;
		if (mView != null) {
			mView.clearFocus();
			mView.setPressed(false);
			// The current cache flag, background colour and alpha are saved so they can be put
			// back once the snapshot has been copied.
			boolean willNotCache = mView.willNotCacheDrawing();
			mView.setWillNotCacheDrawing(false);
			int color = mView.getDrawingCacheBackgroundColor();
			mView.setDrawingCacheBackgroundColor(0);
			float alpha = mView.getAlpha();
			mView.setAlpha(1.0f);
			// A non-zero background colour means an existing cache may have been drawn on that
			// colour, so it is thrown away and rebuilt on the cleared background.
			if (color != 0) {
				mView.destroyDrawingCache();
			}
			// EXACTLY forces these sizes: with 720 and 480 the view measures to 720 by 480 pixels,
			// whatever its parent would allow.
			int widthSpec = View.MeasureSpec.makeMeasureSpec(width,
					View.MeasureSpec.EXACTLY);
			int heightSpec = View.MeasureSpec.makeMeasureSpec(height,
					View.MeasureSpec.EXACTLY);
			mView.measure(widthSpec, heightSpec);
			mView.layout(0, 0, width, height); // 截取的宽和高
			mView.buildDrawingCache();
			Bitmap cacheBitmap = mView.getDrawingCache();
			if (cacheBitmap == null) {
				LogUtils.i(TAG + "failed getViewBitmap(" + mView + ")",
						new RuntimeException());
				bitmap = null;
			} else {
				// The cache is copied before destroyDrawingCache, because the cache bitmap belongs
				// to the view and is released by that call.
				bitmap = Bitmap.createBitmap(cacheBitmap);
				mView.setAlpha(alpha);
				mView.destroyDrawingCache();
				mView.setWillNotCacheDrawing(willNotCache);
				mView.setDrawingCacheBackgroundColor(color);
			}
		}
		return bitmap;
	}

	/**
	 * 登陆成功
	 * 
	 * @param mActivity
	 */
	public void LoginSuccess(final Activity mActivity, boolean isTel) {
		// Runs off the main thread: it first calls getTelAndQQ, then asks for the unread notice
		// count. Only a reply with code 1 updates redNoticesCount.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				GetDataImpl.getInstance(acontext).getTelAndQQ();
				try {
					JSONObject object = new JSONObject();
					object.put("gameid", YXFAppService.gameid);
					object.put("agent", YXFAppService.agentid);
					object.put("userid", YXFAppService.userinfo.userid);
					JSONObject jsonObject = new JSONObject();
					jsonObject.put("redNotices", object);
					LogUtils.i(TAG + "公告消息红点" + "-----jsonObject = "
							+ jsonObject);
					ResultCode code = GetDataImpl.getInstance(acontext)
							.redNotices(jsonObject.toString());
					if (code != null) {
						LogUtils.i(TAG + "公告消息红点" + "-----code = " + code.code);
						LogUtils.i(TAG + "公告消息红点" + "-----msg = " + code.msg);
					}
					if (code != null && code.code == 1) {
						redNoticesCount = code.redNoticesCount;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		});
		// A phone login always goes through the user-info dialog, which then leads on to the
		// notice or the float view.
		if (isTel) {
			LogUtils.i(TAG + "LoginSuccess" + "-----idTel");
			showUserInfo(mActivity);

		} else {
			if (YXFAppService.proclation != null) {
				LogUtils.i(TAG + "LoginSuccess" + "-----proclation != null");
				showPopupNotice(mActivity);
			} else if (YXFAppService.proclation == null) {
				LogUtils.i(TAG + "LoginSuccess" + "-----proclation == null");
				// The notice was not in hand at login but is expected, so the method shows a
				// progress dialog, fetches it again and lets TimeCount decide after the wait.
				if (isConnecthaveProclation) {
					LogUtils.i(TAG + "LoginSuccess"
							+ "-----isConnecthaveProclation");
					DialogUtil.showDialog(mActivity, "");
					new getdata(acontext).execute();
					// With 1500 and 1000, onFinish fires about 1.5 s later. If the refetch reply
					// has filled proclation by then, the notice is shown; otherwise the login
					// screen closes and the float view starts.
					TimeCount count = new TimeCount(1500, 1000, mActivity);
					count.start();
				} else {
					mActivity.finish();
					YXFAppService.isLogin = true;
					showFloatView();
				}
			}
		}
		// The "login_success" extra lets YXFAppService tell this start-up apart from the one made
		// in init.
		Intent app_intent = new Intent(mActivity, YXFAppService.class);
		app_intent.putExtra("login_success", "login_success");
		mActivity.startService(app_intent);

		// Asks the server whether sharing is enabled for this user; the reply sets
		// YXFAppService.share.
		new getShareDataAsyTask(mActivity).execute();
		RoleInfo info = new RoleInfo();
		// A registration made inside the SDK is reported as TYPE_REGISTER_SUCCESS, and any other
		// login as TYPE_LOGIN_SUCCESS. The RoleInfo is empty because no role exists yet at this
		// point.
		if (RegisterFragmentManager.isSelfRegister) {
			getRoleInfo(acontext, info, Constants.TYPE_REGISTER_SUCCESS);
		} else {
			getRoleInfo(acontext, info, Constants.TYPE_LOGIN_SUCCESS);
		}

	}

	/**
	 * 登录(是否默认使用快速登录,登录结果回调)
	 * 
	 * @param context
	 * @param isShowQuikLogin
	 * @param loginListener
	 */
	public void showLogin(Context context, boolean isShowQuikLogin,
			OnLoginListener loginListener) {
		// Without a network connection, only a toast is shown and nothing else changes. The toast
		// uses the stored acontext, not the context passed in.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			removeFloatView();
			// LoginActivity picks the listener up from a static field, so a later showLogin call
			// replaces it.
			LoginActivity.loginListener = loginListener;
			final SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			// While "isfirst_install_config" is missing or true, the caller's quick-login choice
			// is used and remember-password and the float tip are forced on. Otherwise all three
			// come from preferences, each defaulting to true. This method never writes the flag
			// itself, and the log lines print the preference values, not the ones just chosen.
			if (sp.getBoolean("isfirst_install_config", true)) {
				LoginActivity.isShowQuikLogin = isShowQuikLogin;
				LoginActivity.isRemeberPas = true;
				is_show_float_tip = true;
				LogUtils.i(TAG + "是否自动登录" + "-----showLogin-----true"
						+ "-----isshowquiklogin = "
						+ sp.getBoolean("is_show_quik_login", true));
				LogUtils.i(TAG + "是否记住密码" + "-----showLogin-----true"
						+ "-----isremeberpas = "
						+ sp.getBoolean("is_remeber_pas", true));
			} else {
				LoginActivity.isShowQuikLogin = sp.getBoolean(
						"is_show_quik_login", true);
				LoginActivity.isRemeberPas = sp.getBoolean("is_remeber_pas",
						true);
				is_show_float_tip = sp.getBoolean("is_show_float_tip", true);
				LogUtils.i(TAG + "是否自动登录" + "-----showLogin-----false"
						+ "-----isshowquiklogin = "
						+ sp.getBoolean("is_show_quik_login", true));
				LogUtils.i(TAG + "是否记住密码" + "-----showLogin-----false"
						+ "-----isremeberpas = "
						+ sp.getBoolean("is_remeber_pas", true));
			}

			Intent login_int = new Intent(context, LoginActivity.class);
			// NEW_TASK lets the call work when the context is not an Activity, for example an
			// application context.
			login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(login_int);

		}
	}

	/**
	 * 登录(是否默认使用快速登录)
	 * 
	 * @param context
	 * @param isShowQuikLogin
	 */
	public void showLogin(Context context, boolean isShowQuikLogin) {
		// Same steps as the overload above, except that LoginActivity.loginListener is left as it
		// was, so any listener set earlier still gets the result.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			removeFloatView();
			final SharedPreferences sp = context.getSharedPreferences("config",
					Context.MODE_PRIVATE);
			if (sp.getBoolean("isfirst_install_config", true)) {
				LoginActivity.isShowQuikLogin = isShowQuikLogin;
				LoginActivity.isRemeberPas = true;
				is_show_float_tip = true;
				LogUtils.i(TAG + "是否自动登录" + "-----showLogin-----true"
						+ "-----isshowquiklogin = "
						+ sp.getBoolean("is_show_quik_login", true));
				LogUtils.i(TAG + "是否记住密码" + "-----showLogin-----true"
						+ "-----isremeberpas = "
						+ sp.getBoolean("is_remeber_pas", true));
			} else {
				LoginActivity.isShowQuikLogin = sp.getBoolean(
						"is_show_quik_login", true);
				LoginActivity.isRemeberPas = sp.getBoolean("is_remeber_pas",
						true);
				is_show_float_tip = sp.getBoolean("is_show_float_tip", true);
				LogUtils.i(TAG + "是否自动登录" + "-----showLogin-----false"
						+ "-----isshowquiklogin = "
						+ sp.getBoolean("is_show_quik_login", true));
				LogUtils.i(TAG + "是否记住密码" + "-----showLogin-----false"
						+ "-----isremeberpas = "
						+ sp.getBoolean("is_remeber_pas", true));
			}
			Intent login_int = new Intent(context, LoginActivity.class);
			login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(login_int);
		}
	}

	/**
	 * 支付(支付回调)
	 * 
	 * @param context
	 * @param paymentListener
	 */

	public void showPay(Context context, String roleid, String money,
			String serverid, String productname, String productdesc,
			String fcallbackurl, String attach,
			OnPaymentListener paymentListener) {
		// Checks run in a fixed order: network first, then login state, then the amount; the first
		// failing check shows its toast and the method returns.
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			if (!YXFAppService.isLogin) {
				Toast.makeText(acontext, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				// Only unsigned digit strings get through: "100" becomes 100, while "10.5", "-5"
				// and " 5" are rejected with a toast.
				if (money == null || "".equals(money) || !money.matches("[0-9]+")) {
					Toast.makeText(acontext, "请输入金额,金额为数字", Toast.LENGTH_SHORT)
							.show();
				} else {
					int moneys = Integer.parseInt(money);
					// Every "*" in the five text fields is replaced with "-" before they go into
					// the Intent; "a*b" becomes "a-b".
					roleid = roleid.replace("*", "-");
					serverid = serverid.replace("*", "-");
					productname = productname.replace("*", "-");
					productdesc = productdesc.replace("*", "-");
					attach = attach.replace("*", "-");
					Intent pay_int = new Intent(context, ChargeActivity.class);
					ChargeActivity.paymentListener = paymentListener;
					pay_int.putExtra("roleid", roleid);
					pay_int.putExtra("money", moneys);
					pay_int.putExtra("serverid", serverid);
					pay_int.putExtra("productname", productname);
					pay_int.putExtra("productdesc", productdesc);
					pay_int.putExtra("fcallbackurl", "");
					pay_int.putExtra("attach", attach);
					pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pay_int);
				}
			}
		}
	}

	/**
	 * Unlike the overload above, this one hides the float view before the charge screen opens.
	 */
	public void showPay(Context context, String roleid, String money,
			String serverid, String productname, String productdesc,
			String attach, OnPaymentListener paymentListener) {
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			if (!YXFAppService.isLogin) {
				Toast.makeText(acontext, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				if (money == null || "".equals(money) || !money.matches("[0-9]+")) {
					Toast.makeText(acontext, "请输入金额,金额为数字", Toast.LENGTH_SHORT)
							.show();
				} else {
					int moneys = Integer.parseInt(money);
					roleid = roleid.replace("*", "-");
					serverid = serverid.replace("*", "-");
					productname = productname.replace("*", "-");
					productdesc = productdesc.replace("*", "-");
					attach = attach.replace("*", "-");
					removeFloatView();
					Intent pay_int = new Intent(context, ChargeActivity.class);
					ChargeActivity.paymentListener = paymentListener;
					pay_int.putExtra("roleid", roleid);
					pay_int.putExtra("money", moneys);
					pay_int.putExtra("serverid", serverid);
					pay_int.putExtra("productname", productname);
					pay_int.putExtra("productdesc", productdesc);
					pay_int.putExtra("fcallbackurl", "");
					pay_int.putExtra("attach", attach);
					pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pay_int);
				}
			}
		}
	}

	/**
	 * 支付(replace("*", "-"))
	 * 
	 * @param context
	 * @param roleid
	 * @param money
	 * @param serverid
	 * @param productname
	 * @param productdesc
	 * @param attach
	 */
	public void showPay(Context context, String roleid, String money,
			String serverid, String productname, String productdesc,
			String attach) {
		if (!NetworkImpl.isNetWorkConneted(context)) {
			Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			if (!YXFAppService.isLogin) {
				Toast.makeText(acontext, "请先登录！", Toast.LENGTH_SHORT).show();
			} else {
				if (money == null || "".equals(money) || !money.matches("[0-9]+")) {
					Toast.makeText(acontext, "请输入金额,金额为数字", Toast.LENGTH_SHORT)
							.show();
				} else {
					int moneys = Integer.parseInt(money);
					roleid = roleid.replace("*", "-");
					serverid = serverid.replace("*", "-");
					productname = productname.replace("*", "-");
					productdesc = productdesc.replace("*", "-");
					attach = attach.replace("*", "-");
					removeFloatView();
					Intent pay_int = new Intent(context, ChargeActivity.class);
					pay_int.putExtra("roleid", roleid);
					pay_int.putExtra("money", moneys);
					pay_int.putExtra("serverid", serverid);
					pay_int.putExtra("productname", productname);
					pay_int.putExtra("productdesc", productdesc);
					pay_int.putExtra("fcallbackurl", "");
					pay_int.putExtra("attach", attach);
					pay_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(pay_int);
				}
			}
		}
	}

	/**
	 * 提交用户角色信息
	 * 
	 * @param context
	 * @param info
	 *            角色信息
	 * @param tracking_id
	 *            事件类型
	 * @param roleListener
	 *            提交结果回调
	 */
	public void getRoleInfo(Context context, RoleInfo info, int tracking_id,
			onRoleListener roleListener) {
		LogUtils.i(TAG + "获取用户角色信息");
		LogUtils.i(TAG + "info = " + info.toString());
		LogUtils.i(TAG + "tracking_id = " + tracking_id);
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode code = null;
				try {
					JSONObject object = new JSONObject();
					object.put("tracking_id", tracking_id);
					object.put("gameid", YXFAppService.gameid);
					// Before login, username and userid are sent as empty strings so the keys are
					// always present.
					if (YXFAppService.isLogin) {
						object.put("username", YXFAppService.userinfo.username);
						object.put("userid", YXFAppService.userinfo.userid);
					} else {
						object.put("username", "");
						object.put("userid", "");
					}
					object.put("serverid", info.getServerID());
					object.put("servername", info.getServerName());
					object.put("rolename", info.getRoleName());
					object.put("level", info.getRoleLevel());
					object.put("vip_level", info.getRoleVIP());
					// YXFAppService.dm is filled in init; this is why role reports require
					// getInstance to have run.
					object.put("imie", YXFAppService.dm.imeil);
					object.put("mac", YXFAppService.dm.mac);
					object.put("android_id", YXFAppService.dm.android_id);
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("getUserGameInfo", object);
					LogUtils.i(TAG + "获取用户角色信息" + "-----jsonObject = "
							+ jsonObject);
					// The request text is posted through mHandler, so GetInfoActivity.setInfo runs
					// on the handler's thread and not on the background thread.
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							GetInfoActivity.setInfo("提交用户角色信息-----jsonObject = \n"
									+ jsonObject + "");
						}
					});

					code = GetDataImpl.getInstance(context).getUserGameInfo(
							jsonObject.toString());
					if (code != null) {
						LogUtils.i(TAG + "获取用户角色信息" + "-----code = "
								+ code.code);
						LogUtils.i(TAG + "获取用户角色信息" + "-----msg = "
								+ code.msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(ResultCode code) {
				if (code == null || (DialogUtil.timedOut && code.code != 1)) {
					LogUtils.i(Tip.NET_WORSE + ",提交角色信息失败");
				} else {
					super.onPostExecute(code);
					RolecallBack rolecallBack = new RolecallBack();
					rolecallBack.code = code.code;
					rolecallBack.msg = code.msg;
					RoleResult result = new RoleResult();
					result.setCode(code.code);
					result.setMsg(code.msg);
					GetInfoActivity.setInfo(result);
					if (code.code == 1) {
						roleListener.onSuccess(rolecallBack);
					} else {
						roleListener.onError(rolecallBack);
					}

				}

			}
		}.execute();
	}

	/**
	 * 提交用户角色信息,结果通过mListener回调
	 * 
	 * @param tracking_id
	 *            事件类型
	 */
	public void getRoleInfo(Context context, RoleInfo info, int tracking_id) {
		LogUtils.i(TAG + "获取用户角色信息");
		LogUtils.i(TAG + "info = " + info.toString());
		LogUtils.i(TAG + "tracking_id = " + tracking_id);
		new AsyncTask<Void, Void, ResultCode>() {

			@Override
			protected ResultCode doInBackground(Void... params) {
				ResultCode code = null;
				try {
					JSONObject object = new JSONObject();
					object.put("tracking_id", tracking_id);
					object.put("gameid", YXFAppService.gameid);
					if (YXFAppService.isLogin) {
						object.put("username", YXFAppService.userinfo.username);
						object.put("userid", YXFAppService.userinfo.userid);
					}
					object.put("serverid", info.getServerID());
					object.put("servername", info.getServerName());
					object.put("rolename", info.getRoleName());
					object.put("level", info.getRoleLevel());
					object.put("vip_level", info.getRoleVIP());
					object.put("imie", YXFAppService.dm.imeil);
					object.put("mac", YXFAppService.dm.mac);
					object.put("android_id", YXFAppService.dm.android_id);
					final JSONObject jsonObject = new JSONObject();
					jsonObject.put("getUserGameInfo", object);
					LogUtils.i(TAG + "获取用户角色信息" + "-----jsonObject = "
							+ jsonObject);
					mHandler.post(new Runnable() {

						@Override
						public void run() {
							GetInfoActivity.setInfo("提交用户角色信息-----jsonObject = \n"
									+ jsonObject + "");
						}
					});

					code = GetDataImpl.getInstance(context).getUserGameInfo(
							jsonObject.toString());
					if (code != null) {
						LogUtils.i(TAG + "获取用户角色信息" + "-----code = "
								+ code.code);
						LogUtils.i(TAG + "获取用户角色信息" + "-----msg = "
								+ code.msg);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
				return code;
			}

			@Override
			protected void onPostExecute(ResultCode code) {
				if (code == null || (DialogUtil.timedOut && code.code != 1)) {
					LogUtils.i(Tip.NET_WORSE + ",提交角色信息失败");
				} else {
					super.onPostExecute(code);
					final RoleResult result = new RoleResult();
					result.setCode(code.code);
					result.setMsg(code.msg);
					mListener.onRoleResult(result);
				}

			}
		}.execute();
	}

	/*********** 浮点启动 **************/
	public void showFloatView() {
		LogUtils.i(TAG + "浮点启动");
		LogUtils.i(TAG + "浮点启动" + "-----isLogin = " + YXFAppService.isLogin);
		if (YXFAppService.isLogin == false) {
			return;
		} else {
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					FloatManager.getInstance(acontext).showFloatView();
				}
			});
		}
	}

	/*********** 浮点隐藏 **************/
	public void removeFloatView() {
		// Unlike showFloatView, this always posts the removal, whatever the login state.
		LogUtils.i(TAG + "浮点隐藏");
		mHandler.post(new Runnable() {

			@Override
			public void run() {
				FloatManager.getInstance(acontext).removeFloatView();
			}
		});

	}

	/**
	 * 退出登陆（提交游戏中用户角色信息,回收资源(飘窗)）
	 * 
	 * @param info
	 *            角色信息
	 * @param tracking_id
	 * @param listener
	 */
	public void LoginOut(RoleInfo info, int tracking_id,
			onRoleListener listener) {
		if (YXFAppService.userinfo != null) {
			new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					JSONObject json = YXFAppService.userinfo.outInfoToJson();
					ResultCode code = GetDataImpl.getInstance(acontext)
							.loginOut(json.toString());
					return code;
				}

				@Override
				protected void onPostExecute(ResultCode result) {
					super.onPostExecute(result);
					if (result != null) {
						LogUtils.i(TAG + "退出登录" + "-----code = " + result.code);
						LogUtils.i(TAG + "退出登录" + "-----msg = " + result.msg);
					}
				}
			}.execute();
		}

		// The role report goes out with the caller's tracking id, and its result goes to the
		// caller's listener.
		getRoleInfo(acontext, info, tracking_id, listener);
		removeFloatView();
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		LogcatHelper.getInstance(acontext).stop();
		Intent intent = new Intent(acontext, YXFAppService.class);
		acontext.stopService(intent);
		mListener.onLoginOut();
	}

	/**
	 * 退出登陆（提交游戏中用户角色信息,回收资源(飘窗)）
	 * 
	 * @param info
	 *            角色信息
	 */
	public void LoginOut(RoleInfo info, int tracking_id) {
		if (YXFAppService.userinfo != null) {
			new AsyncTask<Void, Void, ResultCode>() {

				@Override
				protected ResultCode doInBackground(Void... params) {
					JSONObject json = YXFAppService.userinfo.outInfoToJson();
					ResultCode code = GetDataImpl.getInstance(acontext)
							.loginOut(json.toString());
					return code;
				}

				@Override
				protected void onPostExecute(ResultCode result) {
					super.onPostExecute(result);
					if (result != null) {
						LogUtils.i(TAG + "退出登录" + "-----code = " + result.code);
						LogUtils.i(TAG + "退出登录" + "-----msg = " + result.msg);
					}
				}
			}.execute();
		}
		getRoleInfo(acontext, info, tracking_id);
		removeFloatView();
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		LogcatHelper.getInstance(acontext).stop();
		Intent intent = new Intent(acontext, YXFAppService.class);
		acontext.stopService(intent);
		mListener.onLoginOut();
	}

	/**
	 * Runs the same teardown as LoginOut, but reports TYPE_EXIT_GAME with fixed role fields and a
	 * listener that ignores the result. The background logout call's reply is discarded.
	 */
	public void recycle() {
		LogUtils.i(TAG + "回收资源");
		if (YXFAppService.userinfo != null) {
			new AsyncTask<Void, Void, Void>() {

				@Override
				protected Void doInBackground(Void... params) {
					JSONObject json = YXFAppService.userinfo.outInfoToJson();
					GetDataImpl.getInstance(acontext).loginOut(json.toString());
					return null;
				}

				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
				}
			}.execute();
		}
		RoleInfo info = new RoleInfo();
		info.setRoleName("测试");
		info.setRoleVIP("");
		info.setRoleLevel("");
		info.setServerID("");
		info.setServerName("测试服务器");
		getRoleInfo(acontext, info, Constants.TYPE_EXIT_GAME, new onRoleListener() {

			@Override
			public void onSuccess(RolecallBack rolecallBack) {

			}

			@Override
			public void onError(RolecallBack rolecallBack) {

			}
		});
		removeFloatView();
		if (mShakeListener != null) {
			mShakeListener.stop();
			mShakeListener = null;
		}
		LogcatHelper.getInstance(acontext).stop();
		Intent intent = new Intent(acontext, YXFAppService.class);
		acontext.stopService(intent);
		mListener.onLoginOut();
	}

	public boolean isLandscape() {
		return isLandscape;
	}

	/**
	 * Static, so it can be called before getInstance; the value is read later by showPopupNotice
	 * and getWindow.
	 */
	public static void setIsLandscape(boolean isLandscape) {
		YXFSDKManager.isLandscape = isLandscape;
	}

	/**
	 * Takes the millisecond clock and drops its last three digits, so a 13-digit value becomes a
	 * 10-digit count of whole seconds. Both userinfo and logincallBack must be non-null, because
	 * their fields are read directly.
	 */
	public String url(String url) {
		String time = String.valueOf(System.currentTimeMillis());
		String timeStr = time.substring(0, time.length() - 3);
		return url + "?gameid=" + YXFAppService.gameid + "&username="
				+ YXFAppService.userinfo.username + "&appid="
				+ YXFAppService.appid + "&agent=" + YXFAppService.agentid
				+ "&logintime=" + timeStr + "&sign="
				+ YXFAppService.logincallBack.sign;
	}

	/**
	 * The target screen gets "url" and "title" extras, and the calling Activity is finished
	 * straight after starting it.
	 */
	public void web(Activity from, Class to, String name, String url) {
		Intent intent_view = new Intent(from, to);
		intent_view.putExtra("url", url);
		intent_view.putExtra("title", name);
		intent_view.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		from.startActivity(intent_view);
		from.finish();

	}

	/**
	 * Width is the screen width minus a margin given in dp: landWidth in landscape, width
	 * otherwise. Height is the full screen height. If dip2px turns 40 dp into 120 px on a 1080 px
	 * wide screen, the window is 960 px wide.
	 */
	public void getWindow(Activity activity, int landWidth, int width) {
		Window window = activity.getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		// 设置对话框的高宽（全屏高度）
		if (YXFSDKManager.getInstance(activity).isLandscape()) {
			layoutParams.width = DimensionUtil.getWidth(activity)
					- DimensionUtil.dip2px(activity, landWidth);
		} else {
			layoutParams.width = DimensionUtil.getWidth(activity)
					- DimensionUtil.dip2px(activity, width);
		}
		// 设置高度
		layoutParams.height = DimensionUtil.getHeight(activity);
		window.setAttributes(layoutParams);
	}

	public void showTip() {
		LogUtils.i(TAG + "showTip-----is_show_float_tip = " + is_show_float_tip);
		// The whole dialog is skipped when the preference is off. The checkbox therefore always
		// starts in the drawable used for the showing state.
		if (is_show_float_tip) {
			tip_dialog = new Dialog(acontext, MResource.getIdByName(acontext,
					"style", "YXFcustomDialog"));
			View tip_view = LayoutInflater.from(acontext).inflate(
					MResource.getIdByName(acontext, "layout", "yxf_layout_tip"),
					null);
			RelativeLayout title_cancel = (RelativeLayout) tip_view
					.findViewById(MResource.getIdByName(acontext, "id",
							"title_cancel"));
			RelativeLayout is_tip_ll = (RelativeLayout) tip_view
					.findViewById(MResource.getIdByName(acontext, "id",
							"is_tip_ll"));
			final ImageView is_tip = (ImageView) tip_view
					.findViewById(MResource.getIdByName(acontext, "id",
							"is_tip"));
			if (is_show_float_tip) {
				is_tip.setBackgroundResource(MResource.getIdByName(acontext,
						"drawable", "yxf_is_quick_login_false"));
			} else {
				is_tip.setBackgroundResource(MResource.getIdByName(acontext,
						"drawable", "yxf_is_quick_login_true"));
			}
			title_cancel.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					tip_dialog.dismiss();
				}
			});
			// Each tap flips the flag and its icon and saves the value at once. The dialog stays
			// open, and the new value is what init and showLogin load next time.
			is_tip_ll.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					if (is_show_float_tip) {
						is_show_float_tip = false;
						is_tip.setBackgroundResource(MResource.getIdByName(
								acontext, "drawable", "yxf_is_quick_login_true"));
					} else {
						is_show_float_tip = true;
						is_tip.setBackgroundResource(MResource.getIdByName(
								acontext, "drawable",
								"yxf_is_quick_login_false"));
					}
					tipSave(acontext, is_show_float_tip);
				}
			});

			tip_dialog.setCanceledOnTouchOutside(false);
			tip_dialog.setCancelable(false);
			tip_dialog.setContentView(tip_view);
			tip_dialog.show();
		}
	}

	/**
	 * commit writes synchronously, so the value is on disk before the next read.
	 */
	private void tipSave(Context context, boolean isShow) {
		final SharedPreferences sp = context.getSharedPreferences("config",
				Context.MODE_PRIVATE);
		Editor editor = sp.edit();
		editor.putBoolean("is_show_float_tip", isShow);
		editor.commit();
	}

	/**
	 * A non-static inner class, so onFinish can call showFloatView and showPopupNotice on the
	 * singleton. It gives LoginSuccess's notice refetch a fixed window before deciding what to
	 * show.
	 */
	class TimeCount extends CountDownTimer {
		Activity activity;

		public TimeCount(long millisInFuture, long countDownInterval,
				Activity activity) {
			super(millisInFuture, countDownInterval);
			this.activity = activity;
		}

		@Override
		public void onFinish() {// 计时完毕时触发
			try {
				// Closes the progress dialog opened in LoginSuccess. getdata may already have
				// closed it, and any exception from a second dismissal is caught.
				DialogUtil.dismissDialog();
			} catch (Exception e) {
				e.printStackTrace();
			}
			LogUtils.i(TAG + "isConnecthaveProclation = "
					+ isConnecthaveProclation);
			if (YXFAppService.proclation == null) {
				activity.finish();
				YXFAppService.isLogin = true;
				showFloatView();
			} else {
				showPopupNotice(activity);
			}
		}

		@Override
		public void onTick(long millisUntilFinished) {// 计时过程显示
			// Integer division truncates, so 1499 ms remaining logs as 1 second.
			LogUtils.i(TAG + "TimeCount" + millisUntilFinished / 1000 + "秒");
		}
	}

	/**
	 * A static nested class, so it holds only the Activity passed in and no reference to the
	 * manager. userinfo must already be set, since userid is read directly.
	 */
	private static class getShareDataAsyTask extends
			AsyncTask<Void, Void, ResultCode> {
		private Activity activity;

		public getShareDataAsyTask(Activity activity) {
			super();
			this.activity = activity;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code = null;

			try {
				JSONObject object = new JSONObject();
				object.put("userid", YXFAppService.userinfo.userid);
				object.put("appid", YXFAppService.appid);
				object.put("gameid", YXFAppService.gameid);
				object.put("agent", YXFAppService.agentid);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userShare", object);
				LogUtils.i(TAG + "分享" + "-----jsonObject = " + jsonObject);
				code = GetDataImpl.getInstance(activity).userShare(
						jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "分享" + "-----code = " + code.code);
					LogUtils.i(TAG + "分享" + "-----msg = " + code.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			// On failure the progress dialog is closed and a toast shown, and YXFAppService.share
			// keeps its old value.
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.SEND_CODE_FAIL,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(code);
				// Sharing is switched on only when the code is 1 and the share field is exactly
				// "true"; every other accepted reply switches it off.
				if (code.code == 1) {
					if (code.share.equals("true")) {
						YXFAppService.share = true;
					} else {
						YXFAppService.share = false;
					}
				} else {
					YXFAppService.share = false;
				}
				LogUtils.i(TAG + "shre = " + YXFAppService.share);
			}
		}
	}

	/**
	 * Non-static, and its acontext field hides the outer static one, so the toast and the request
	 * use the Activity given to this task. Both the init call and the LoginSuccess refetch run
	 * through it.
	 */
	public class getdata extends AsyncTask<Void, Void, ResultCode> {
		Activity acontext;

		public getdata(Activity acontext) {
			super();
			this.acontext = acontext;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode code = null;

			try {
				JSONObject object = new JSONObject();
				object.put("gameid", YXFAppService.gameid);
				object.put("agent", YXFAppService.agentid);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("popupNotice", object);
				LogUtils.i(TAG + "推送公告" + "-----jsonObject = " + jsonObject);
				code = GetDataImpl.getInstance(acontext).popupNotice(
						jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "推送公告" + "-----code = " + code.code);
					LogUtils.i(TAG + "推送公告" + "-----msg = " + code.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return code;
		}

		@Override
		protected void onPostExecute(ResultCode code) {
			// Whatever the outcome, the progress dialog is closed, because LoginSuccess shows one
			// before this refetch. From init no dialog is open, and the try blocks catch any
			// failure from dismissing.
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(acontext, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(code);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Only code 1 replaces proclation. Any other accepted code leaves the earlier
				// notice, or null, in place.
				if (code.code == 1) { // code 1公告推送成功
					YXFAppService.proclation = code.proclamation;
				}
			}
		}
	}

}
