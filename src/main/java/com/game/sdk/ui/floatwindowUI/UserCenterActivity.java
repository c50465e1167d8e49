/*
 * Hosts a five-tab user center: a ViewPager whose five pages come from UserCenterAdapter, above a
 * strip of five tab labels, each with its own background image. A tab click or a page swipe
 * selects a tab. Either way the four change* helpers restyle all five tabs using a 1-based tab
 * index, while the pager itself uses 0-based pages. The views, the two layout-param objects and
 * the activity reference are static fields shared with those static helpers, so onCreate must fill
 * them before any styling runs. Cancel and back both open FloatActivity and finish this screen.
 * onActivityResult passes a cropped avatar bitmap, written to a file, to
 * UserCenterFragmentManager.saveData.
 */
package com.game.sdk.ui.floatwindowUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.UserCenterAdapter;
import com.game.sdk.fragment.UserCenterFragmentManager;
import com.game.sdk.util.BitmapUtil;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;
import com.lidroid.xutils.util.LogUtils;

import java.io.File;
import java.io.IOException;

public class UserCenterActivity extends FragmentActivity implements View.OnClickListener {

	private static final String TAG = "-----UserCenterActivity-----";

	private UserCenterAdapter adapter;
	/**
	 * Static like the tab views so the static helpers and listeners reach it; initView overwrites
	 * it on each onCreate, so it always points at the most recently created activity's pager.
	 */
	private static ViewPager pager;

	/**
	 * Assigned in initData before the first changeSize call. Until then it is null. One object is
	 * shared by several views, so mutating its fields would change every view that holds it.
	 */
	private static LinearLayout.LayoutParams light;// 亮效果
	private static LinearLayout.LayoutParams dark;// 暗效果

	/**
	 * 5个标签TextView
	 */
	private static TextView user_center;
	private static TextView consume;
	private static TextView charge_record;
	private static TextView edit_pas;
	private static TextView security_bound;

	/**
	 * 5个背景
	 */
	private static ImageView user_center_bg;
	private static ImageView consume_bg;
	private static ImageView charge_record_bg;
	private static ImageView edit_pas_bg;
	private static ImageView security_bound_bg;

	/**
	 * 取消点击的叉叉
	 */
	private static ImageView cancel;

	/**
	 * Most recently created activity; the static helpers use it as the Context for resource
	 * lookups and dp conversion.
	 */
	private static Activity instance;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Orientation is forced from the SDK manager's landscape flag, and changeTextSize reads
		// the same flag to choose font sizes.
		if (YXFSDKManager.getInstance(this).isLandscape()) // 横屏
		{
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The layout, like every id and drawable in this class, is resolved by name through
		// MResource rather than through generated R constants.
		setContentView(MResource.getIdByName(this, "layout", "yxf_activity_user_center"));
		instance = this;
		YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);
		// Order matters: initView must fill the static views and pager before initData styles the
		// tabs and sets the adapter, and initOnClick needs those same views non-null.
		initView();
		initData();
		initOnClick();
	}

	private void initOnClick() {
		user_center.setOnClickListener(this);
		consume.setOnClickListener(this);
		charge_record.setOnClickListener(this);
		edit_pas.setOnClickListener(this);
		security_bound.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}

	private void initData() {
		// 获取启动此界面时要显示的页码（从0开始）
		int num = getIntent().getIntExtra("page", 0);
		// The page count of 5 must match the five tabs and the five cases in each change* helper.
		adapter = new UserCenterAdapter(getSupportFragmentManager(), instance, 5);
		pager.setAdapter(adapter);

		pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				adapter.getItemPosition(position);
				// Pager positions are 0-based but tab indices are 1-based: a swipe to position 2
				// becomes tab 3, which highlights consume.
				int i = position + 1;
				changeSize(i);
				changeBg(i);
				changeTextColor(i);
				changeTextSize(i);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
		// Both use width 0 with weight 1.0, so the five backgrounds share the row width equally.
		// Light fills the parent's height, while dark is fixed at 30dp, so the selected tab stands
		// taller.
		light = new LinearLayout.LayoutParams(DimensionUtil.dip2px(instance, 0), LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
		dark = new LinearLayout.LayoutParams(DimensionUtil.dip2px(instance, 0), DimensionUtil.dip2px(instance, 30),
				1.0f);
		// Tabs are styled directly instead of relying on onPageSelected, so the strip matches page
		// num even if setCurrentItem(num) fires no selection callback, as when num is 0 on a fresh
		// pager. If num is outside 0..4, the helpers match no case and the tabs keep their layout
		// defaults.
		changeSize(num + 1);
		changeBg(num + 1);
		changeTextColor(num + 1);
		changeTextSize(num + 1);
		pager.setCurrentItem(num);
	}

	private void initView() {
		// Each lookup casts to the widget type the rest of the class assumes; a layout missing one
		// of these names leaves that field null.
		user_center = (TextView) findViewById(MResource.getIdByName(instance, "id", "user_center"));
		consume = (TextView) findViewById(MResource.getIdByName(instance, "id", "consume"));
		charge_record = (TextView) findViewById(MResource.getIdByName(instance, "id", "charge_record"));
		edit_pas = (TextView) findViewById(MResource.getIdByName(instance, "id", "edit_pas"));
		security_bound = (TextView) findViewById(MResource.getIdByName(instance, "id", "security_bound"));
		user_center_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "user_center_bg"));
		consume_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "consume_bg"));
		charge_record_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "charge_record_bg"));
		edit_pas_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "edit_pas_bg"));
		security_bound_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "security_bound_bg"));
		cancel = (ImageView) findViewById(MResource.getIdByName(instance, "id", "cancel"));
		pager = (ViewPager) findViewById(MResource.getIdByName(instance, "id", "viewpager"));
	}

	/**
	 * Each tab branch first closes UserCenterFragmentManager's popup if it is shown and clears its
	 * flag. It then styles the tab and moves the pager to that tab's index minus one. When the
	 * page really changes, onPageSelected applies the same styling a second time. The mapping is
	 * not in declaration order: charge_record is tab 2 (page 1) and consume is tab 3 (page 2).
	 */
	@Override
	public void onClick(View v) {

		// Ids are resolved by name on every click, since no R constants are used; a view matching
		// none of the branches is ignored.
		if (v.getId() == MResource.getIdByName(instance, "id", "user_center")) {
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}

			changeSize(1);
			changeBg(1);
			changeTextColor(1);
			changeTextSize(1);
			pager.setCurrentItem(0);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "charge_record")) {
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}
			changeSize(2);
			changeBg(2);
			changeTextColor(2);
			changeTextSize(2);
			pager.setCurrentItem(1);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "consume")) {
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}
			changeSize(3);
			changeBg(3);
			changeTextColor(3);
			changeTextSize(3);
			pager.setCurrentItem(2);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "edit_pas")) {
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}

			changeSize(4);
			changeBg(4);
			changeTextColor(4);
			changeTextSize(4);
			pager.setCurrentItem(3);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "security_bound")) {
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}

			changeSize(5);
			changeBg(5);
			changeTextColor(5);
			changeTextSize(5);
			pager.setCurrentItem(4);
		} else if (v.getId() == MResource.getIdByName(instance, "id", "cancel")) {
			// The popup is also closed before leaving, so it does not stay on screen after this
			// activity finishes.
			if (UserCenterFragmentManager.isPopShow) {
				UserCenterFragmentManager.popupWindow.dismiss();
				UserCenterFragmentManager.isPopShow = false;
			}
			// Closing the user center reopens the floating menu activity, then finishes this one
			// so it leaves the back stack.
			Intent intent = new Intent(instance, FloatActivity.class);
			startActivity(intent);
			finish();
		}
	}

	/**
	 * Backgrounds follow strip position: the first tab uses left_* drawables, the last right_*,
	 * and the three middle tabs center_*. Only the selected tab gets the light variant. Any num
	 * outside 1..5 changes nothing.
	 */
	private static void changeBg(int num) {
		switch (num) {
		case 1:
			user_center_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_light"));
			charge_record_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			consume_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			edit_pas_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			security_bound_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
			break;
		case 2:
			user_center_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
			charge_record_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_light"));
			consume_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			edit_pas_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			security_bound_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
			break;
		case 3:
			user_center_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
			charge_record_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			consume_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_light"));
			edit_pas_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			security_bound_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
			break;
		case 4:
			user_center_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
			charge_record_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			consume_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			edit_pas_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_light"));
			security_bound_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
			break;
		case 5:
			user_center_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
			charge_record_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			consume_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			edit_pas_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
			security_bound_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_light"));
			break;
		}
	}

	/**
	 * TextView.setTextSize(float) takes sp. In landscape the selected tab is 16sp and the rest
	 * 14sp; in portrait it is 14sp against 12sp.
	 */
	private static void changeTextSize(int num) {
		int big;
		int small;
		if (YXFSDKManager.getInstance(instance).isLandscape()) // 横屏
		{
			big = 16;
			small = 14;
		} else {
			big = 14;
			small = 12;
		}
		// The selected tab also gets 0 top padding while the others get 10dp, which pushes
		// unselected labels down inside the shorter 30dp backgrounds. Example: landscape with num
		// 4 makes edit_pas 16sp with no padding, and the other four 14sp with 10dp padding.
		switch (num) {
		case 1:
			user_center.setTextSize(big);
			charge_record.setTextSize(small);
			consume.setTextSize(small);
			edit_pas.setTextSize(small);
			security_bound.setTextSize(small);
			user_center.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			charge_record.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			consume.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			edit_pas.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			security_bound.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			break;
		case 2:
			user_center.setTextSize(small);
			charge_record.setTextSize(big);
			consume.setTextSize(small);
			edit_pas.setTextSize(small);
			security_bound.setTextSize(small);
			user_center.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			charge_record.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			consume.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			edit_pas.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			security_bound.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			break;
		case 3:
			user_center.setTextSize(small);
			charge_record.setTextSize(small);
			consume.setTextSize(big);
			edit_pas.setTextSize(small);
			security_bound.setTextSize(small);
			user_center.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			charge_record.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			consume.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			edit_pas.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			security_bound.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			break;
		case 4:
			user_center.setTextSize(small);
			charge_record.setTextSize(small);
			consume.setTextSize(small);
			edit_pas.setTextSize(big);
			security_bound.setTextSize(small);
			user_center.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			charge_record.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			consume.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			edit_pas.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			security_bound.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			break;
		case 5:
			user_center.setTextSize(small);
			charge_record.setTextSize(small);
			consume.setTextSize(small);
			edit_pas.setTextSize(small);
			security_bound.setTextSize(big);
			user_center.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			charge_record.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			consume.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			edit_pas.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
			security_bound.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
			break;
		}
	}

	/**
	 * Exactly one label turns white for the selected tab and the other four gray; num outside 1..5
	 * leaves the colors unchanged.
	 */
	private static void changeTextColor(int num) {
		switch (num) {
		case 1:
			user_center.setTextColor(Color.WHITE);
			charge_record.setTextColor(Color.GRAY);
			consume.setTextColor(Color.GRAY);
			edit_pas.setTextColor(Color.GRAY);
			security_bound.setTextColor(Color.GRAY);
			break;
		case 2:
			user_center.setTextColor(Color.GRAY);
			charge_record.setTextColor(Color.WHITE);
			consume.setTextColor(Color.GRAY);
			edit_pas.setTextColor(Color.GRAY);
			security_bound.setTextColor(Color.GRAY);
			break;
		case 3:
			user_center.setTextColor(Color.GRAY);
			charge_record.setTextColor(Color.GRAY);
			consume.setTextColor(Color.WHITE);
			edit_pas.setTextColor(Color.GRAY);
			security_bound.setTextColor(Color.GRAY);
			break;
		case 4:
			user_center.setTextColor(Color.GRAY);
			charge_record.setTextColor(Color.GRAY);
			consume.setTextColor(Color.GRAY);
			edit_pas.setTextColor(Color.WHITE);
			security_bound.setTextColor(Color.GRAY);
			break;
		case 5:
			user_center.setTextColor(Color.GRAY);
			charge_record.setTextColor(Color.GRAY);
			consume.setTextColor(Color.GRAY);
			edit_pas.setTextColor(Color.GRAY);
			security_bound.setTextColor(Color.WHITE);
			break;
		}
	}

	/**
	 * The selected background gets the full-height light params and the other four the 30dp dark
	 * params. It needs initData to have built light and dark first, or it assigns null params.
	 */
	private static void changeSize(int num) {
		switch (num) {
		case 1:
			user_center_bg.setLayoutParams(light);
			charge_record_bg.setLayoutParams(dark);
			consume_bg.setLayoutParams(dark);
			edit_pas_bg.setLayoutParams(dark);
			security_bound_bg.setLayoutParams(dark);
			break;
		case 2:
			user_center_bg.setLayoutParams(dark);
			charge_record_bg.setLayoutParams(light);
			consume_bg.setLayoutParams(dark);
			edit_pas_bg.setLayoutParams(dark);
			security_bound_bg.setLayoutParams(dark);
			break;
		case 3:
			user_center_bg.setLayoutParams(dark);
			charge_record_bg.setLayoutParams(dark);
			consume_bg.setLayoutParams(light);
			edit_pas_bg.setLayoutParams(dark);
			security_bound_bg.setLayoutParams(dark);
			break;
		case 4:
			user_center_bg.setLayoutParams(dark);
			charge_record_bg.setLayoutParams(dark);
			consume_bg.setLayoutParams(dark);
			edit_pas_bg.setLayoutParams(light);
			security_bound_bg.setLayoutParams(dark);
			break;
		case 5:
			user_center_bg.setLayoutParams(dark);
			charge_record_bg.setLayoutParams(dark);
			consume_bg.setLayoutParams(dark);
			edit_pas_bg.setLayoutParams(dark);
			security_bound_bg.setLayoutParams(light);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		LogUtils.i(TAG + "main-----requestCode = " + requestCode);

		LogUtils.i(TAG + "main-----resultCode = " + resultCode);

		LogUtils.i(TAG + "main-----data = " + data);
		if (requestCode == UserCenterFragmentManager.CROP_REQUEST_CODE) {
			// The crop can return no Intent, for example when it is cancelled; nothing is uploaded
			// then.
			if (data == null) {
				LogUtils.i(TAG + "裁剪data数据返回报错，为空值");
				return;
			}

			try {
				// The cropped image is read from the "data" extra, shrunk by BitmapUtil.comp and
				// written to a file, which UserCenterFragmentManager.saveData then receives.
				Bitmap bm = (Bitmap) data.getExtras().getParcelable("data");
				File file = BitmapUtil.createBitmapFile(instance, BitmapUtil.comp(bm));
				// The progress dialog is shown before saveData starts the upload. Only IOException
				// is caught here, and it is printed and toasted.
				DialogUtil.showDialog(instance, "正在上传中...请稍候");
				UserCenterFragmentManager.saveData(file);
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(instance, "头像上传失败", Toast.LENGTH_SHORT).show();
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		Intent intent = new Intent(instance, FloatActivity.class);
		startActivity(intent);
		finish();
	}

}
