/*
 * Shows a titled page in a WebView inside a sized window whose orientation follows the SDK's
 * landscape setting. onCreate sets the layout, looks up the views, then loads the url passed in
 * the intent. The title-bar close button and the system back key both go through back(), which
 * steps through the page history before it closes the window.
 */
package com.game.sdk.ui.floatwindowUI;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

/**
 * 网页窗口（充值、充值说明）：显示 extra "title"，在 WebView 中打开 extra "url"。
 * YXFSDKManager.web() has finished the screen that opened this one, so leaving the first page
 * closes the window and shows the float ball again.
 */
public class ChargeWebActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "-----ChargeWebActivity-----";
	private Activity instance;

	private RelativeLayout title_cancel;
	private TextView title;
	private WebView webview;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Follows the game's orientation rather than the device's rotation.
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_web"));
		instance = this;
		// 设置窗口大小
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);

		// initView must run first, because initData and the click listener below use the views it
		// looks up, and those are null until then.
		initView();
		initData();
		title_cancel.setOnClickListener(this);
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		title = (TextView) findViewById(MResource.getIdByName(instance, "id",
				"title"));
		webview = (WebView) findViewById(MResource.getIdByName(instance, "id",
				"webview"));
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initData() {
		String url = getIntent().getStringExtra("url");
		title.setText(getIntent().getStringExtra("title"));
		LogUtils.i(TAG + "url = " + url);
		// The recharge pages are payment pages that need JavaScript; links open in this WebView.
		webview.getSettings().setJavaScriptEnabled(true);
		webview.setWebViewClient(new WebViewClient());
		webview.loadUrl(url);
	}

	@Override
	public void onClick(View v) {
		// View ids are resolved by name at runtime, so the clicked id is compared against the
		// looked-up value rather than against a generated constant.
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			back();
		}
	}

	// 用户手机的回退键
	@Override
	public void onBackPressed() {
		// Overridden so that the back key also steps back through the page history instead of
		// closing the window at once.
		back();
	}

	/** 网页能后退就后退，否则关闭窗口并重新显示浮标 */
	private void back() {
		if (webview.canGoBack()) {
			webview.goBack();
		} else {
			finish();
			YXFSDKManager.getInstance(instance).showFloatView();
		}
	}
}
