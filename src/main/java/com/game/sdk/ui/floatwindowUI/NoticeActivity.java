/*
 * Shows the signed-in user's notices as a paged list inside the SDK's floating-window screens.
 * onCreate sizes the window, binds the views, requests page 1 and then attaches the listeners.
 * Each page is fetched by a getDataAsyTask, which builds a userNotice JSON request off the main
 * thread and passes a successful ResultCode to mHandler. mHandler either builds the adapter over
 * the first page or appends later pages to the shared proclamations list, while notice_page tracks
 * the last page requested. Tapping an item opens NoticeItemActivity with that Proclamation, and
 * cancel or back returns to FloatActivity.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.NoticeAdapter;
import com.game.sdk.domain.Proclamation;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.lidroid.xutils.util.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class NoticeActivity extends Activity implements View.OnClickListener {
	private final static String TAG = "-----NoticeActivity-----";
	/**
	 * Set to this in onCreate before any other setup runs; the listeners, the task and the handler
	 * all use it as their Context.
	 */
	private Activity instance;

	private RelativeLayout title_cancel;
	private TextView no_notice;
	private ListView mylist;
	private List<Proclamation> proclamations;
	private NoticeAdapter adapter;
	/**
	 * Starts at 1 in initData and is advanced by the scroll listener. On failure it is set back to
	 * page - 1, so the next scroll to the bottom asks for the same page again: if page 3 fails it
	 * becomes 2, and the next idle-at-bottom event requests 3.
	 */
	private int notice_page;// 公告列表的当前页
	/**
	 * Message.what value that mHandler acts on; messages with any other value are ignored.
	 */
	private final int SUCCESS = 101;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (YXFSDKManager.getInstance(this).isLandscape()) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(MResource.getIdByName(this, "layout",
				"yxf_activity_notice"));
		instance = this;
		// 设置窗口大小
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);

		// initView must run first so the view fields exist. initData creates proclamations before
		// initOnClick attaches listeners that read it, and onScroll reads proclamations.size().
		initView();
		initData();
		initOnClick();

	}

	private void initOnClick() {
		title_cancel.setOnClickListener(this);
		mylist.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 查看公告

				if (!NetworkImpl.isNetWorkConneted(instance)) {
					Toast.makeText(instance, Tip.NET_WORSE, Toast.LENGTH_SHORT)
							.show();
				} else {
					Intent intent = new Intent(instance,
							NoticeItemActivity.class);
					Bundle bundle = new Bundle();
					// position indexes proclamations directly, which is the same list the adapter
					// displays.
					bundle.putSerializable("data",
							proclamations.get(position));
					intent.putExtras(bundle);
					instance.startActivity(intent);
					// This list screen finishes here, so returning from the detail screen depends
					// on NoticeItemActivity starting a new NoticeActivity, which reloads from page
					// 1.
					instance.finish();
				}
			}
		});
		// 给mylist添加滑动监听
		mylist.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

				// 滑到最后一条时才去加载更多的内容
				switch (scrollState) {
				// 当不滚动时
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					// 判断是否滚动到底部
					if (mylist.getLastVisiblePosition() == proclamations.size() - 1) {
						// 是最后一条时获取下一页的数据
						notice_page++;

						DialogUtil.showDialog(instance, true, "正在查询...");
						new getDataAsyTask(notice_page).execute();

					}
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

				LogUtils.i(TAG + "consume_orders.size = "
						+ proclamations.size());
				LogUtils.i(TAG + "LastVisiblePosition = "
						+ mylist.getLastVisiblePosition());
			}
		});
	}

	private void initData() {
		// Starts empty, so the first successful message in mHandler takes the branch that builds
		// the adapter.
		proclamations = new ArrayList<Proclamation>();
		no_notice.setVisibility(View.INVISIBLE);

		notice_page = 1;
		DialogUtil.showDialog(instance, "正在查询...");
		new getDataAsyTask(notice_page).execute();
	}

	private void initView() {
		title_cancel = (RelativeLayout) findViewById(MResource.getIdByName(
				instance, "id", "title_cancel"));
		no_notice = (TextView) findViewById(MResource.getIdByName(instance,
				"id", "no_notice"));// 没有公告
		mylist = (ListView) findViewById(MResource.getIdByName(instance, "id",
				"mylist"));
	}

	@Override
	public void onClick(View v) {
		// IDs are resolved by name through MResource, so this check repeats the same lookup that
		// initView uses.
		if (v.getId() == MResource.getIdByName(instance, "id", "title_cancel")) {
			Intent intent = new Intent(instance, FloatActivity.class);
			startActivity(intent);
			instance.finish();
		}
	}

	// 用户手机的回退键
	@Override
	public void onBackPressed() {
		// super finishes this activity; FloatActivity is then started to take its place.
		super.onBackPressed();

		Intent intent = new Intent(instance, FloatActivity.class);
		startActivity(intent);
		instance.finish();
	}

	/**
	 * Fetches one page of notices. The page is fixed when the task is constructed, so a later
	 * change to notice_page does not affect a running request.
	 */
	private class getDataAsyTask extends
			AsyncTask<Void, Void, com.game.sdk.domain.ResultCode> {
		int page;

		public getDataAsyTask(int page) {
			this.page = page;
		}

		@Override
		protected com.game.sdk.domain.ResultCode doInBackground(
				Void... params) {
			// Stays null if the JSON cannot be built or if GetDataImpl returns null; onPostExecute
			// treats null as a network failure.
			com.game.sdk.domain.ResultCode resultCode = null;

			try {
				JSONObject object = new JSONObject();
				object.put("gameid", YXFAppService.gameid);
				object.put("agent", YXFAppService.agentid);
				object.put("userid", YXFAppService.userinfo.userid);
				object.put("page", page);

				JSONObject jsonObject = new JSONObject();
				// The parameters are wrapped under a single userNotice key and sent as a string.
				jsonObject.put("userNotice", object);

				LogUtils.i(TAG + "公告-----jsonObject = " + jsonObject);
				resultCode = GetDataImpl.getInstance(instance).Proclamation(
						jsonObject.toString());

				if (resultCode != null) {
					LogUtils.i(TAG + "公告-----code = " + resultCode.code);
					LogUtils.i(TAG + "公告-----msg = " + resultCode.msg);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(
				com.game.sdk.domain.ResultCode result) {
			// A null result, or a code other than 1 while DialogUtil.timedOut is set, shows the
			// generic network tip. Otherwise code 1 is handed to mHandler and any other code shows
			// the server message.
			if (result == null || (DialogUtil.timedOut && result.code != 1)) {
				notice_page = page - 1;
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
					// Success is posted to mHandler instead of being handled here, so the list
					// update runs as a later message on the handler's thread.
					Message msg = new Message();
					msg.what = SUCCESS;
					msg.obj = result;
					mHandler.sendMessage(msg);
				} else {
					notice_page = page - 1;
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}

					// A missing or empty server message falls back to the generic network tip, so
					// the toast is never blank.
					if (result.msg == null || "".equals(result.msg)) {
						result.msg = Tip.NET_WORSE;
					}
					Toast.makeText(
							instance,
							result.msg,
							Toast.LENGTH_SHORT).show();
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor while the activity is being constructed, so it is
	 * bound to that thread's looper.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case SUCCESS:

				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}

				com.game.sdk.domain.ResultCode result = (com.game.sdk.domain.ResultCode) msg.obj;
				// An empty list means nothing has been shown yet, so the result's list becomes the
				// backing list and a new adapter is created. Otherwise the items are appended and
				// the existing adapter is told to refresh.
				if (proclamations == null || proclamations.size() == 0) {
					proclamations = result.proclamations;

					// With zero notices the list is hidden and the no_notice text is shown in its
					// place.
					if (proclamations.size() == 0) {
						mylist.setVisibility(View.INVISIBLE);
						no_notice.setVisibility(View.VISIBLE);
					} else {
						mylist.setVisibility(View.VISIBLE);
						no_notice.setVisibility(View.INVISIBLE);
					}

					adapter = new NoticeAdapter(instance, proclamations);
					mylist.setAdapter(adapter);
				} else {
					for (int i = 0; i < result.proclamations.size(); i++) {
						proclamations.add(result.proclamations.get(i));
					}
					adapter.notifyDataSetChanged();
				}

				break;
			}
		};
	};

}
