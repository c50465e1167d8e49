/*
 * Shows one notice passed in by NoticeActivity and reports to the server that the user viewed it.
 * onCreate sizes the window, binds the views, fills them from the Proclamation in the "data" extra
 * and starts getDataAsyTask. That task sends a userViewNotice request carrying the notice's proid
 * and type. When the reply code is 1, the returned unread count replaces
 * YXFSDKManager.redNoticesCount. Cancel and back both start a new NoticeActivity and finish this
 * one.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.domain.Proclamation;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeItemActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "-----NoticeItemActivity-----";
	private Activity instance;

	private RelativeLayout title_cancel;
	private TextView title;
	private TextView date;
	private TextView content;

	/**
	 * Read from the intent in initData and later read by the background task; initData sets it
	 * before it starts that task.
	 */
	private Proclamation proclamation;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_notice_item"));
		instance = this;
		// 设置窗口大小
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);

		initView();
		initData();
		initOnClick();

	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);

	}

	private void initData() {

		// Requires the "data" extra set by NoticeActivity; if it is absent, the next line throws a
		// NullPointerException.
		proclamation = (Proclamation) getIntent().getSerializableExtra("data");
		title.setText(proclamation.title);

		// 整理时间显示格式
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		// createtime is parsed as seconds and multiplied by 1000 to give the milliseconds that
		// Date expects, so "90" becomes 90000. A non-numeric value throws NumberFormatException.
		long createMillis = Long.parseLong(proclamation.createtime) * 1000;
		LogUtils.i(TAG + "公告-----time = " + sdf.format(new Date(createMillis)));
		date.setText(sdf.format(new Date(createMillis)));

		// Two full-width spaces are prefixed to indent the first line of the body text.
		content.setText("　　" + proclamation.content);

		// 上报已查看公告，并更新小红点数量
		new getDataAsyTask().execute();
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		title = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"title"));
		date = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"date"));
		content = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"content"));
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			// A new NoticeActivity is started because the list screen finished itself when it
			// opened this one; the new list reloads from page 1.
			Intent intent = new Intent(instance, NoticeActivity.class);
			startActivity(intent);
			finish();
		}

	}

	// 用户手机的回退键
	@Override
	public void onBackPressed() {
		super.onBackPressed();

		Intent intent = new Intent(instance, NoticeActivity.class);
		startActivity(intent);
		instance.finish();
	}

	/**
	 * Reports the view once per screen opening. Its result is used only to update the unread
	 * count, or to show a toast on failure.
	 */
	private class getDataAsyTask extends
			AsyncTask<Void, Void, com.game.sdk.domain.ResultCode> {

		@Override
		protected com.game.sdk.domain.ResultCode doInBackground(
				Void... params) {
			com.game.sdk.domain.ResultCode resultCode = null;

			try {
				JSONObject object = new JSONObject();
				object.put("gameid", YXFAppService.gameid);
				object.put("agent", YXFAppService.agentid);
				object.put("userid", YXFAppService.userinfo.userid);
				// proid and type tell the server which notice was viewed.
				object.put("noticeid", proclamation.proid);
				object.put("type", proclamation.type);

				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userViewNotice", object);

				LogUtils.i(TAG + "查看公告-----jsonObject = " + jsonObject);
				resultCode = GetDataImpl.getInstance(instance)
						.userViewNotice(jsonObject.toString());

				if (resultCode != null) {
					LogUtils.i(TAG + "查看公告-----code = " + resultCode.code);
					LogUtils.i(TAG + "查看公告-----msg = " + resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(
				com.game.sdk.domain.ResultCode result) {
			// Uses the same error rule as the list task: a null result, or a non-1 code while
			// DialogUtil.timedOut is set, shows the network tip.
			if (result == null || (DialogUtil.timedOut && result.code != 1)) {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				super.onPostExecute(result);

				if (result.code == 1) {
					LogUtils.i(TAG + "公告-----redNoticesCount = "
							+ YXFSDKManager.redNoticesCount);
					// On success the server's count overwrites the shared static count; the log
					// lines on either side record the value before and after the change.
					YXFSDKManager.redNoticesCount = result.redNoticesCount;
					LogUtils.i(TAG + "公告-----修改后-----redNoticesCount = "
							+ YXFSDKManager.redNoticesCount);
				}
			}
		}
	}
}
