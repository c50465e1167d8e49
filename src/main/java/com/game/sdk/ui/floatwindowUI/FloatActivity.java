/*
 * Shows the SDK's floating menu as a window sized from the screen, filled from static session
 * state held in YXFAppService (user name, icon, two balances) and YXFSDKManager (notice count,
 * orientation). onCreate sets orientation, inflates the layout, binds views in initView, resizes
 * the window, then fills it in initData, so initView must come before both. Each tap reaches
 * onClick, which matches the view by resource id and, for most targets after a network check,
 * opens another screen and finishes this one, or brings back the floating view. A background task
 * can fetch a share link and show it in a dialog whose button copies it to the clipboard.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One onClick serves every view registered in initView, so a new menu entry needs both a listener
 * there and an id branch in onClick.
 */
public class FloatActivity extends Activity implements View.OnClickListener{
	
	private static final String TAG = "-----FloatActivity-----";

	/**
	 * Always this activity; it is assigned before initView because every resource lookup there
	 * passes it as the context.
	 */
	private Activity instance;
	
	private RelativeLayout notice;
	
	private TextView user_center;
	
	private LinearLayout img_ll;
	
	private LinearLayout gift;
	
	private LinearLayout charge;
	
	private LinearLayout customer_service;
	
	private LinearLayout forum;
	
	private LinearLayout share;
	
	private ImageView cancel;
	
	/**
	 * Badge over the notice entry, visible only while the SDK's red-notice count is above zero.
	 */
	private ImageView have_content;
	
	private RelativeLayout user_center_ll;
	
	private ImageView circel_img;
	
	private TextView ttb_balance;//爱心余额
	
	private TextView yxb_balance;//游戏币余额
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Orientation follows the SDK setting rather than the manifest, so the width branch below
		// uses the same landscape flag.
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_float"));
		
		// Must precede initView, which resolves view ids through instance; moving it later would
		// pass null as the context.
		instance = this;
		
		initView();
		
		Window dialogWindow = instance.getWindow();
		WindowManager.LayoutParams lp = dialogWindow.getAttributes();
		
		// Side margins in dip: 230 in landscape, 20 in portrait; with sharing hidden both grow by
		// 20 to 250 and 40.
		int marginNumL = 230;
		int marginNum = 20;
		if (YXFAppService.share) {
			share.setVisibility(View.VISIBLE);
		} else {
			share.setVisibility(View.GONE);
			//隐藏分享入口时，两侧再多留出20dip
			marginNumL += 20;
			marginNum += 20;
		}
		
		LogUtils.i(TAG + "marginNumL = " + marginNumL);
		LogUtils.i(TAG + "marginNum = " + marginNum);
		if (YXFSDKManager.getInstance(instance).isLandscape()) {
			// Width is screen width minus the converted margin; for example, if dip2px turns 20
			// dip into 60 px on a 1080 px screen, a portrait window with sharing shown is 1020 px
			// wide.
			lp.width = DimensionUtil.getWidth(instance) - DimensionUtil.dip2px(instance, marginNumL);
		} else {
			lp.width = DimensionUtil.getWidth(instance) - DimensionUtil.dip2px(instance, marginNum);
		}
		
		// Height takes the full screen height, so only the width leaves visible space around the
		// menu.
		lp.height = DimensionUtil.getHeight(instance);

		// Writing the attributes back is what makes the window take the new width and height.
		dialogWindow.setAttributes(lp);
		
		// Runs after the window is sized and the views are bound, since it writes into the bound
		// fields.
		initData();
	}
	
	private void initData() {
		// INVISIBLE rather than GONE keeps the badge's space, so the notice entry's layout does
		// not shift when the count changes.
		if (YXFSDKManager.redNoticesCount <= 0) {
			have_content.setVisibility(View.INVISIBLE);
		} else {
			have_content.setVisibility(View.VISIBLE);
		}
		
		// TextUtils.isEmpty also treats a null name as logged out, hiding the whole user block
		// including the icon.
		if (TextUtils.isEmpty(YXFAppService.userinfo.username)) {//用户没有登陆，隐藏图标
			user_center_ll.setVisibility(View.GONE);
		} else {//用户登陆，显示图标
			user_center_ll.setVisibility(View.VISIBLE);
			user_center.setText(String.valueOf(YXFAppService.userinfo.username));
			// Names longer than 11 characters scroll as a marquee, which only moves while the view
			// has focus; a 12-character name scrolls, an 11-character one does not.
			if (String.valueOf(YXFAppService.userinfo.username).length() > 11) {
				user_center.setHorizontallyScrolling(true);
				user_center.setEllipsize(TextUtils.TruncateAt.MARQUEE);
				user_center.setFocusable(true);
				user_center.setFocusableInTouchMode(true);
			}
		}
		
		// The balance texts below show whatever the static ttb and yxb values hold once these two
		// calls return.
		Util.refreshTTB(instance);
		Util.refreshYXB(instance);
		LogUtils.i(TAG + "爱心余额：" + YXFAppService.ttb);
		ttb_balance.setText(String.valueOf(YXFAppService.ttb));
		yxb_balance.setText(String.valueOf(YXFAppService.yxb));
		
		// A null or empty icon address falls back to the bundled default drawable; otherwise the
		// image loader draws it round into the same view.
		if (YXFAppService.userinfo.userIcon != null && !"".equals(YXFAppService.userinfo.userIcon)) {
			ImgUtil.getImageLoder(instance).displayImage(YXFAppService.userinfo.userIcon, circel_img, ImgUtil.getRoundIconOptions());
		} else {
			circel_img.setImageResource(MResource.getIdByName(instance, "drawable", "yxf_touxiang_default"));
		}
	}
	
	private void initView() {
		cancel = (ImageView)findViewById(MResource.getIdByName(instance, "id", "float_cancel"));
		circel_img = (ImageView)findViewById(MResource.getIdByName(instance, "id", "circle_img"));
		have_content = (ImageView)findViewById(MResource.getIdByName(instance, "id", "have_content"));
		gift = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "gift"));
		charge = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "charge"));
		customer_service = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "customer_service"));
		forum = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "forum"));
		notice = (RelativeLayout)findViewById(MResource.getIdByName(instance, "id", "notice"));
		img_ll = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "img_ll"));
		share = (LinearLayout)findViewById(MResource.getIdByName(instance, "id", "share"));
		user_center_ll = (RelativeLayout)findViewById(MResource.getIdByName(instance, "id", "user_center_ll"));
		user_center = (TextView)findViewById(MResource.getIdByName(instance, "id", "user_center"));
		ttb_balance = (TextView)findViewById(MResource.getIdByName(instance, "id", "ttb_balance"));
		yxb_balance = (TextView)findViewById(MResource.getIdByName(instance, "id", "yxb_balance"));
		
		// Thirteen views get this listener; taps on the two balance texts match no branch in
		// onClick and do nothing.
		cancel.setOnClickListener(this);
		user_center.setOnClickListener(this);
		gift.setOnClickListener(this);
		charge.setOnClickListener(this);
		customer_service.setOnClickListener(this);
		forum.setOnClickListener(this);
		notice.setOnClickListener(this);
		ttb_balance.setOnClickListener(this);
		yxb_balance.setOnClickListener(this);
		circel_img.setOnClickListener(this);
		user_center_ll.setOnClickListener(this);
		img_ll.setOnClickListener(this);
		share.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are looked up by name on every tap and compared in this order; the first match wins.
		// Closing returns the floating view only when a network is available, otherwise the menu
		// stays open with a toast.
		if (v.getId() == MResource.getIdByName(instance, "id", "float_cancel")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				YXFSDKManager.getInstance(instance).showFloatView();
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "circle_img")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				// Icon, name, its container and img_ll all lead to the same place: the user center
				// opened on page 0, after which the menu closes.
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 0);
				instance.startActivity(intent);
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "user_center")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 0);
				instance.startActivity(intent);
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "user_center_ll")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 0);
				startActivity(intent);
				this.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "img_ll")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, UserCenterActivity.class);
				intent.putExtra("page", 0);
				instance.startActivity(intent);
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "gift")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, GiftActivity.class);
				instance.startActivity(intent);
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "charge")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				// Charging opens a web page built through the SDK manager's url helper; unlike
				// most branches, the menu is not finished, so it stays beneath the page.
				YXFSDKManager.getInstance(instance).web(instance, ChargeWebActivity.class, "通用饭团充值", YXFSDKManager
						.getInstance(instance).url("http://api.game-vendor.example/apppay/pay2.php"));
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "share")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, ShareActivity.class);
				instance.startActivity(intent);
				instance.finish();
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "customer_service")) {
			// The only entry with no network check; the extra tells the customer service screen it
			// was opened from the floating menu.
			Intent intent = new Intent(instance, CustomerServiceActivity.class);
			intent.putExtra("to", "float");
			instance.startActivity(intent);
			instance.finish();
		} else if (v.getId() == MResource.getIdByName(instance, "id", "forum")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				// The forum address comes from the static bbs_url and is opened the same way as
				// charging, again without finishing the menu.
				YXFSDKManager.getInstance(instance).web(instance, ForumActivity.class, "论坛", YXFSDKManager.getInstance(
						instance).url(YXFAppService.bbs_url));
			}
		} else if (v.getId() == MResource.getIdByName(instance, "id", "notice")) {
			if (!NetworkImpl.isNetWorkConneted(instance)) {
				Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
			} else {
				Intent intent = new Intent(instance, NoticeActivity.class);
				instance.startActivity(intent);
				instance.finish();
			}
		} 
	}
	
	/** 获取分享链接 **/
	private class ShareLinkAsyTask extends AsyncTask<Void, Void, ResultCode> {
		
		@Override
		protected ResultCode doInBackground(Void... v) {
			// Stays null if building the JSON throws, which onPostExecute handles like a network
			// failure.
			ResultCode code = null;
			try {
				JSONObject object = new JSONObject();
				object.put("userid", YXFAppService.userinfo.userid);
				object.put("gameid", YXFAppService.gameid);
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				object.put("agent", YXFAppService.agentid);
				// The server expects the user, game, app and agent fields nested under a single
				// shareLink key.
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("shareLink", object);
				LogUtils.i(TAG + "分享链接-----jsonObject = " + jsonObject);
				code = GetDataImpl.getInstance(instance).shareLink(jsonObject.toString());
				if (code != null) {
					LogUtils.i(TAG + "分享链接-----code = " + code.code);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			return code;
		}
		
		@Override
		protected void onPostExecute(final ResultCode code) {
			// While DialogUtil.timedOut is set, any code other than 1 takes this path and shows the
			// generic network message instead of the server's.
			if (code == null || (DialogUtil.timedOut && code.code != 1)) {
				// An exception while dismissing is caught and printed, and it also skips the toast
				// that follows inside the same try.
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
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
				// On success the menu window is hidden so only the share dialog shows; the
				// dialog's button is what makes it visible again.
				if (code.code == 1) {
					instance.setVisible(false);
					showShareWindow(instance, code);
				} else {
					// An empty or missing server message is replaced by the generic network text
					// so the toast is never blank.
					if (code.msg == null || "".equals(code.msg)) {
						code.msg = Tip.NET_WORSE;
					}
					Toast.makeText(instance, code.msg, Toast.LENGTH_SHORT).show();
				}
			}
		}
	}
	
	/**
	 * The dialog cannot be cancelled by back or by touching outside, so its button is the only way
	 * to close it and the only path that restores the hidden menu.
	 */
	private void showShareWindow(final Activity activity, ResultCode code) {
		final Dialog shareDialog = new Dialog(activity, MResource.getIdByName(activity, "style",
				"YXFcustomDialog"));
		View shareView = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity,
				"layout", "yxf_layout_share"), null);
		final TextView link = (TextView)shareView.findViewById(MResource.getIdByName(activity, "id",
				"link"));
		TextView tip = (TextView)shareView.findViewById(MResource.getIdByName(activity, "id", "tip"));
		Button submit = (Button)shareView.findViewById(MResource.getIdByName(activity, "id", "submit"));

		link.setText(code.share_url);
		link.setTextIsSelectable(true);
		tip.setText(code.share_tip);
		
		submit.setOnClickListener(new android.view.View.OnClickListener() {
			
			@SuppressWarnings("deprecation")
			@Override
			public void onClick(View v) {
				// Before API 11 only the text-based clipboard exists; later versions store a
				// plain-text ClipData with no label. Both copy the trimmed link text.
				if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
					ClipboardManager clipboardManager = (ClipboardManager)activity
							.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器：
					clipboardManager.setText(link.getText().toString().trim());
				} else {
					android.content.ClipboardManager clipboardManager = (android.content.ClipboardManager)activity.getSystemService(Context.CLIPBOARD_SERVICE); // 获取剪贴板管理器：
					ClipData clipData = ClipData.newPlainText(null, link.getText().toString().trim()); // 创建普通字符型ClipData
					clipboardManager.setPrimaryClip(clipData);
				}
				
				shareDialog.dismiss();
				// Must follow the dismiss so the menu reappears after the dialog is gone, matching
				// the setVisible(false) done on success.
				instance.setVisible(true);
			}
		});

		shareDialog.setCanceledOnTouchOutside(false);
		shareDialog.setCancelable(false);
		shareDialog.setContentView(shareView);
		shareDialog.show();
	}
	
	/**
	 * Back behaves like the close button but without the network check: the floating view is
	 * restored before the activity finishes.
	 */
	@Override
	public void onBackPressed() {
		YXFSDKManager.getInstance(instance).showFloatView();
		instance.finish();
		super.onBackPressed();
	}
}
