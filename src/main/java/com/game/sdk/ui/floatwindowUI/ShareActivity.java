/*
 * Fetches a share link for the current user in the background, shows its URL and tip, and lets the
 * player copy the tip and share it through ShareSDK to QQ, QZone, WeChat or WeChat Moments.
 * ShareLinkAsyTask posts the request, and on success onPostExecute hands the ResultCode to
 * mHandler, which fills resultCode and share_tip on the UI thread. The submit button stays inert
 * until resultCode is set; it then copies share_tip and opens the platform picker dialog. Each
 * ShareSDK outcome goes back through mHandler, which dismisses the progress dialog, shows a toast
 * and returns to FloatActivity.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 分享窗口
 *
 */
public class ShareActivity extends Activity {

	/**
	 * Holds this activity so that anonymous listeners, the handler and the task can use it as
	 * their Context.
	 */
	private Activity instance;
	private static final String TAG = "-----ShareActivity-----";
	private TextView link,tip;
	private Button submit;
	private ImageView cancel;
	/**
	 * Stays null until the server answers with code 1, so a null value means the link is still
	 * loading or the request failed.
	 */
	private ResultCode resultCode;
	/**
	 * The server tip cut before the copy marker; it is both the clipboard text and the text of
	 * every share.
	 */
	private String share_tip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation follows the SDK setting and is requested before the layout is inflated.
		if (YXFSDKManager.getInstance(ShareActivity.this).isLandscape()) {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_layout_share"));
		//给予初始值
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance,240,20);


		// Must run before the click listeners are attached below, since submit and cancel are null
		// until initView finds them.
		initView();
		// The progress dialog is dismissed in onPostExecute on every branch.
		DialogUtil.showDialog(instance, "正在生成链接...");
		new ShareLinkAsyTask().execute();
		submit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reached while the request is in flight or after it failed; the tap only shows
				// the network tip and nothing is copied.
				if (resultCode == null) {
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
					return;
				}
				// Devices below API 11 only have the text-based clipboard service; newer ones take
				// a ClipData with no label.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					android.text.ClipboardManager clipboardManager = (android.text.ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setText(share_tip);
				} else {
					android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager) instance.getSystemService(Context.CLIPBOARD_SERVICE);
					clipboardManager.setPrimaryClip(ClipData.newPlainText(null, share_tip));
				}
				// The activity is hidden while the picker is open; the picker's cancel button and
				// each platform row make it visible again.
				instance.setVisible(false);
				showPopWindow(resultCode);
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Leaves the share screen by reopening FloatActivity and finishing this one, the
				// same as onBackPressed.
				Intent intent = new Intent(instance,FloatActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Builds the modal picker from the second share layout; the URL comes from code and the text
	 * from the share_tip field.
	 */
	private void showPopWindow(final ResultCode code) {
		final Dialog shareDialog = new Dialog(instance, MResource.getIdByName(instance, "style", "YXFcustomDialog"));
		View shareView = LayoutInflater.from(instance).inflate(MResource.getIdByName(instance, "layout", "yxf_layout_share_two"), null);

		LinearLayout qq = (LinearLayout) shareView.findViewById(MResource.getIdByName(instance, "id", "qq"));
		LinearLayout qzone = (LinearLayout) shareView.findViewById(MResource.getIdByName(instance, "id", "qzone"));
		LinearLayout wechat = (LinearLayout) shareView.findViewById(MResource.getIdByName(instance, "id", "wechat"));
		LinearLayout wechatmoments = (LinearLayout) shareView.findViewById(MResource.getIdByName(instance, "id", "wechatmoments"));
		LinearLayout sinaweibo = (LinearLayout) shareView.findViewById(MResource.getIdByName(instance, "id", "sinaweibo"));
		ImageView cancel = (ImageView) shareView.findViewById(MResource.getIdByName(instance, "id", "title_cancel"));

		// The Weibo row is hidden, so only the four rows QQ, QZone, WeChat and WeChat Moments are
		// offered.
		sinaweibo.setVisibility(View.GONE);
		Drawable drawable = instance.getResources().getDrawable(MResource.getIdByName(instance, "drawable", "ic_launcher"));
		// The cast needs ic_launcher to resolve to a bitmap drawable; its bitmap is the thumbnail
		// for every platform.
		BitmapDrawable bitmapDrawable = (BitmapDrawable)drawable;
		final Bitmap bitmap = bitmapDrawable.getBitmap();

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});

		qq.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This progress dialog stays up until a MyListener callback dismisses it on the UI
				// thread.
				DialogUtil.showDialog(instance, true, "正在生成链接...");
				cn.sharesdk.tencent.qq.QQ.ShareParams qq_sp = new cn.sharesdk.tencent.qq.QQ.ShareParams();
				qq_sp.setTitle("游戏Fan");
				qq_sp.setTitleUrl(code.share_url); // 标题的超链接
				qq_sp.setText(share_tip);
				qq_sp.setImageData(bitmap);
				Platform qq = ShareSDK.getPlatform(cn.sharesdk.tencent.qq.QQ.NAME);

				qq.setPlatformActionListener(new MyListener());
				qq.share(qq_sp);
				// The picker closes as soon as share() is called; the result arrives later through
				// MyListener.
				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});
		qzone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialog(instance, true, "正在生成链接...");
				cn.sharesdk.tencent.qzone.QZone.ShareParams sp = new cn.sharesdk.tencent.qzone.QZone.ShareParams();
				sp.setTitle("游戏Fan");
				sp.setTitleUrl(code.share_url); //标题的超链接
				sp.setText(share_tip);
				sp.setImageData(bitmap);
				// QZone also takes a site name and site URL, and both reuse the app title and the
				// same share link.
				sp.setSite("游戏Fan");
				sp.setSiteUrl(code.share_url);

				Platform qzone = ShareSDK.getPlatform(cn.sharesdk.tencent.qzone.QZone.NAME);

				qzone.setPlatformActionListener(new MyListener());
				qzone.share(sp);
				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});
		wechat.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialog(instance, "正在生成链接...");
				Wechat.ShareParams wechat_ShareParams = new Wechat.ShareParams();
				// The webpage share type makes WeChat show a link card that opens share_url.
				wechat_ShareParams.setShareType(Platform.SHARE_WEBPAGE);
				wechat_ShareParams.setTitle("游戏Fan");
				wechat_ShareParams.setText(share_tip);
				wechat_ShareParams.setImageData(bitmap);
				wechat_ShareParams.setUrl(code.share_url);

				Platform wechat = ShareSDK.getPlatform(Wechat.NAME);

				wechat.setPlatformActionListener(new MyListener());
				wechat.share(wechat_ShareParams);

				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});
		wechatmoments.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialog(instance, "正在生成链接...");
				WechatMoments.ShareParams wechat_Moments_ShareParams = new WechatMoments.ShareParams();
				// Same webpage card as the WeChat row, but sent to the Moments platform.
				wechat_Moments_ShareParams.setShareType(Platform.SHARE_WEBPAGE);
				wechat_Moments_ShareParams.setTitle("游戏Fan");
				wechat_Moments_ShareParams.setText(share_tip);
				wechat_Moments_ShareParams.setImageData(bitmap);
				wechat_Moments_ShareParams.setUrl(code.share_url);

				Platform wechat_Moments = ShareSDK.getPlatform(WechatMoments.NAME);

				wechat_Moments.setPlatformActionListener(new MyListener());
				wechat_Moments.share(wechat_Moments_ShareParams);

				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});
		sinaweibo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DialogUtil.showDialog(instance, "正在生成链接...");
				// Weibo gets only text and image, with no link field set.
				SinaWeibo.ShareParams sinaShareParams = new SinaWeibo.ShareParams();
				sinaShareParams.setText(share_tip);
				sinaShareParams.setImageData(bitmap);
				Platform sinaPlatform = ShareSDK.getPlatform(SinaWeibo.NAME);

				sinaPlatform.setPlatformActionListener(new MyListener());
				sinaPlatform.share(sinaShareParams);
				shareDialog.dismiss();
				instance.setVisible(true);
			}
		});
		// With outside touches and the back key both disabled, only title_cancel or a platform row
		// closes the picker.
		shareDialog.setCanceledOnTouchOutside(false); // touch other area
		// not switch
		shareDialog.setCancelable(false);// KeyDown not take effect
		shareDialog.setContentView(shareView);

		shareDialog.show();
	}

	/**
	 * Created during activity construction on the main thread, so both handled messages and posted
	 * runnables run on the UI thread.
	 */
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 0:
					// Case 0 is sent only from onPostExecute when the code is 1.
					resultCode = (ResultCode) msg.obj;
					link.setText(resultCode.share_url);
					link.setTextIsSelectable(true);

					// The tip view shows the full server text, while share_tip keeps only the part
					// before the marker.
					tip.setText(resultCode.share_tip);
					LogUtils.i(TAG + "tip = " + resultCode.share_tip.toString());
					// Keeps only the text before the marker "分享链接已复制". For example,
					// "abc分享链接已复制xyz" gives tipParts[0] = "abc". If the marker is absent, tipParts[0] is the
					// whole tip, so share_tip is never cut short.
					String[] tipParts = resultCode.share_tip.split("分享链接已复制");
					LogUtils.i(TAG + "url = " + tipParts[0].toString());
					share_tip = tipParts[0].toString();
					break;
			}
		}
	};

	/**
	 * Views are found by resource name through MResource, so the layout must define link, tip,
	 * submit and title_cancel.
	 */
	private void initView() {
		link = (TextView) findViewById(MResource.getIdByName(instance, "id", "link"));
		tip = (TextView) findViewById(MResource.getIdByName(instance, "id", "tip"));
		submit = (Button) findViewById(MResource.getIdByName(instance, "id", "submit"));
		cancel = (ImageView) findViewById(MResource.getIdByName(instance, "id", "title_cancel"));

	}

	/**
	 * Sends a JSON body of the form {"shareLink": {userid, gameid, username, appid, agent}} built
	 * from YXFAppService's static state, and yields the parsed ResultCode.
	 */
	private class ShareLinkAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject object = new JSONObject();
				object.put("userid", YXFAppService.userinfo.userid);
				object.put("gameid", YXFAppService.gameid);
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				object.put("agent", YXFAppService.agentid);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("shareLink", object);
				LogUtils.i(TAG + "分享链接-----jsonObject = " + jsonObject);
				// The network call runs on the AsyncTask worker thread; a null result is passed on
				// to onPostExecute unchanged.
				resultCode = GetDataImpl.getInstance(instance).shareLink(jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG + "分享链接-----code = " + resultCode.code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// Null when building the JSON throws or when shareLink returns nothing.
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// A null result (no response, or a JSONException in the background) always shows the
			// network tip. A non-1 code takes this branch only while DialogUtil.timedOut is set;
			// otherwise it falls through to the server message below.
			if (resultCode == null || (DialogUtil.timedOut && resultCode.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(resultCode);
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Code 1 is the only success value; the result reaches the fields through
				// mHandler's case 0, not by direct assignment.
				if (resultCode.code == 1) {
					Message msg = new Message();
					msg.what = 0;
					msg.obj = resultCode;
					mHandler.sendMessage(msg);
				} else {
					// A blank server message is replaced with the network tip, so the toast never
					// shows empty text.
					if (resultCode.msg == null || "".equals(resultCode.msg)) {
						resultCode.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, resultCode.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	@Override
	public void onBackPressed() {
		// The base call finishes the activity first; FloatActivity is then reopened, as with the
		// title cancel button.
		super.onBackPressed();
		Intent intent = new Intent(instance,FloatActivity.class);
		startActivity(intent);
		finish();
	}

	/**
	 * All three callbacks follow the same path: log, then post to mHandler to dismiss the progress
	 * dialog, toast the outcome and return to FloatActivity.
	 */
	class MyListener  implements  PlatformActionListener {

		@Override
		public void onComplete(Platform platform, int action, HashMap<String, Object> result) {
			LogUtils.d(TAG + "分享成功");
			/** 此方法并不是在主线程中被调用。如果需要实现UI操作，可以在你的activity中创建一个handler实例。并异步发送消息给这个Handler，然后利用这个handler来进行UI操作。这样你就可以在handleMessage方法中进行UI操作了*/
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					// Exceptions from the dialog, the toast or the start of FloatActivity are
					// caught and printed, so a failure here cannot escape the posted runnable.
					try {
						DialogUtil.dismissDialog();
						Toast.makeText(instance, "分享成功", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(instance,FloatActivity.class);
						instance.startActivity(intent);
						instance.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onError(Platform platform, int action, Throwable throwable) {
			// Only the throwable's localized message is logged; the platform and action codes are
			// ignored.
			LogUtils.d(TAG + "分享失败-----error = " + throwable.getLocalizedMessage());
			/** 此方法并不是在主线程中被调用。如果需要实现UI操作，可以在你的activity中创建一个handler实例。并异步发送消息给这个Handler，然后利用这个handler来进行UI操作。这样你就可以在handleMessage方法中进行UI操作了*/
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						DialogUtil.dismissDialog();
						Toast.makeText(instance, "分享失败", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(instance,FloatActivity.class);
						instance.startActivity(intent);
						instance.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}

		@Override
		public void onCancel(Platform platform, int action) {
			// A cancel is handled like success and error: the same screen change, with a different
			// toast.
			LogUtils.d(TAG + "分享取消");
			/** 此方法并不是在主线程中被调用。如果需要实现UI操作，可以在你的activity中创建一个handler实例。并异步发送消息给这个Handler，然后利用这个handler来进行UI操作。这样你就可以在handleMessage方法中进行UI操作了*/
			mHandler.post(new Runnable() {

				@Override
				public void run() {
					try {
						DialogUtil.dismissDialog();
						Toast.makeText(instance, "分享取消", Toast.LENGTH_SHORT).show();
						Intent intent = new Intent(instance,FloatActivity.class);
						instance.startActivity(intent);
						instance.finish();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			});
		}
	}
}
