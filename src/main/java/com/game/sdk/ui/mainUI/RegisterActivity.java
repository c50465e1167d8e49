/*
 * Shows a screen for choosing one of three ways to register, with a three-tab strip above a
 * three-page ViewPager whose pages come from RegisterAdapter. onCreate fixes the orientation from
 * the SDK setting, inflates a layout looked up by name, then runs initView, initData and
 * initOnClick in that order, because the later two use the views found by initView. Tapping a tab
 * and swiping a page both call the same four styling methods with a 1-based tab number, so the
 * strip and the visible page stay in step. Cancel and Back both open LoginActivity and close this
 * screen.
 */
package com.game.sdk.ui.mainUI;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.RegisterAdapter;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;

/**
 * 注册方式选择界面
 * Activity
 */
public class RegisterActivity extends FragmentActivity implements View.OnClickListener {

    private static final String TAG = "-----RegisterActivity-----";
    /**
     * Set in onCreate to this activity and used as the Context for every resource lookup, dp
     * conversion and the adapter, so it must be assigned before initView runs.
     */
    private static Activity instance;

    private TextView phone_register;
    private TextView user_register;
    private TextView one_register;

    private ImageView phone_register_bg;
    private ImageView user_register_bg;
    private ImageView one_register_bg;

    private ImageView cancel;

    /**
     * Shared by the three tab background images and created in initData, so changeSize works only
     * after initData has run; light fills the strip's height and dark is a fixed 30dp.
     */
    private static LinearLayout.LayoutParams light;
    private static LinearLayout.LayoutParams dark;

    private static ViewPager pager;
    private RegisterAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //判断游戏是否横竖屏显示
        if (YXFSDKManager.getInstance(this).isLandscape()){
            // The orientation follows the SDK-wide landscape setting from YXFSDKManager rather
            // than the device's rotation.
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // The layout id is resolved at runtime from its name through MResource, as are all view
        // and drawable ids in this class.
        setContentView(MResource.getIdByName(this, "layout", "yxf_activity_register"));

        // instance has to be set here, before getWindow and initView, since both pass it as their
        // context.
        instance = this;
        YXFSDKManager.getInstance(instance).getWindow(instance, 240, 20);

        // initData styles the tabs and sets the pager's adapter, so it needs the fields that
        // initView fills first.
        initView();
        initData();
        initOnClick();
    }

    private void initOnClick() {
        phone_register.setOnClickListener(this);
        user_register.setOnClickListener(this);
        one_register.setOnClickListener(this);

        cancel.setOnClickListener(this);
    }

    private void initData() {
        // Opening this screen sets two static flags on LoginActivity: remember-password on and
        // quick login off.
        LoginActivity.isRemeberPas = true;
        LoginActivity.isShowQuikLogin = false;

        // The adapter is told it has 3 pages, and an offscreen limit of 3 keeps all of them in
        // memory, so swiping between them does not rebuild their fragments.
        adapter = new RegisterAdapter(getSupportFragmentManager(), instance, 3);
        pager.setAdapter(adapter);
        pager.setOffscreenPageLimit(3);
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                adapter.getItemPosition(position);
                // Pager positions are 0-based, but the styling methods take 1-based tab numbers:
                // page 0 maps to tab 1 (phone) and page 2 to tab 3.
                int i = position + 1;
                changeSize(i);
                changeBg(i);
                changeTextColor(i);
                changeTextSize(i);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset,
                                       int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }

        });

        // A width of 0 with weight 1 splits the strip's width evenly among the three images; -1 is
        // MATCH_PARENT, so light takes the full height while dark is 30dp tall.
        light = new LinearLayout.LayoutParams(DimensionUtil.dip2px(instance,0), -1, 1f);
        dark = new LinearLayout.LayoutParams(DimensionUtil.dip2px(instance,0), DimensionUtil.dip2px(instance,30), 1f);
        // Tab 1 is styled here directly because the pager starts on page 0 and no page change
        // happens to trigger onPageSelected.
        changeSize(1);
        changeBg(1);
        changeTextColor(1);
        changeTextSize(1);
        pager.setCurrentItem(0);
    }

    /**
     * id初始化
     */
    private void initView() {
        phone_register = (TextView) findViewById(MResource.getIdByName(instance, "id", "phone_register"));
        user_register = (TextView) findViewById(MResource.getIdByName(instance, "id", "user_register"));
        one_register = (TextView) findViewById(MResource.getIdByName(instance, "id", "one_register"));
        phone_register_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "phone_register_bg"));
        user_register_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "user_register_bg"));
        one_register_bg = (ImageView) findViewById(MResource.getIdByName(instance, "id", "one_register_bg"));
        cancel = (ImageView) findViewById(MResource.getIdByName(instance, "id", "cancel"));
        pager = (ViewPager) findViewById(MResource.getIdByName(instance, "id", "viewpager"));
    }

    @Override
    public void onClick(View v) {
        // Each tab branch styles the strip and then moves the pager; when the page actually
        // changes, onPageSelected reapplies the same styling, which leaves the result unchanged.
        if (v.getId() == MResource.getIdByName(instance, "id", "phone_register")) {
            changeSize(1);
            changeBg(1);
            changeTextColor(1);
            changeTextSize(1);
            pager.setCurrentItem(0);
        } else if (v.getId() == MResource.getIdByName(instance, "id", "user_register")) {
            changeSize(2);
            changeBg(2);
            changeTextColor(2);
            changeTextSize(2);
            pager.setCurrentItem(1);
        } else if (v.getId() == MResource.getIdByName(instance, "id", "one_register")) {
            changeSize(3);
            changeBg(3);
            changeTextColor(3);
            changeTextSize(3);
            pager.setCurrentItem(2);
        } else if (v.getId() == MResource.getIdByName(instance, "id", "cancel")) {
            // Cancel opens LoginActivity in a new task and then finishes this activity, so the
            // user returns to login rather than to this screen.
            Intent login_int = new Intent(instance, LoginActivity.class);
            login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(login_int);
            finish();
        }
    }

    /**
     * 滑动修改大小
     * @param i
     */
    private void changeTextSize(int i) {
        // Sizes are in sp; landscape adds 2 to both, so the selected tab gets 16 and the others 14
        // instead of 14 and 12.
        int big = 14;
        int small = 12;

        if (YXFSDKManager.getInstance(instance).isLandscape()){
            big = 16;
            small = 14;
        }

        // The selected tab gets the larger size and no top padding, while the other two get 10dp
        // of top padding; any i other than 1 to 3 changes nothing.
        switch (i) {
            case 1:
                phone_register.setTextSize(big);
                user_register.setTextSize(small);
                one_register.setTextSize(small);

                //设置padding
                phone_register.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
                user_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                one_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                break;
            case 2:
                phone_register.setTextSize(small);
                user_register.setTextSize(big);
                one_register.setTextSize(small);

                //设置padding
                phone_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                user_register.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
                one_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                break;
            case 3:
                phone_register.setTextSize(small);
                user_register.setTextSize(small);
                one_register.setTextSize(big);

                //设置padding
                phone_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                user_register.setPadding(0, DimensionUtil.dip2px(instance, 10), 0, 0);
                one_register.setPadding(0, DimensionUtil.dip2px(instance, 0), 0, 0);
                break;
        }
    }

    /**
     * 滑动修改字体颜色
     * @param i
     */
    private void changeTextColor(int i) {
        // The selected tab's text is white and the other two are gray; any i outside 1 to 3 leaves
        // the colors as they are.
        switch (i) {
            case 1:
                phone_register.setTextColor(Color.WHITE);
                user_register.setTextColor(Color.GRAY);
                one_register.setTextColor(Color.GRAY);
                break;
            case 2:
                phone_register.setTextColor(Color.GRAY);
                user_register.setTextColor(Color.WHITE);
                one_register.setTextColor(Color.GRAY);
                break;
            case 3:
                phone_register.setTextColor(Color.GRAY);
                user_register.setTextColor(Color.GRAY);
                one_register.setTextColor(Color.WHITE);
                break;
        }
    }

    /**
     * 滑动修改背景
     * @param i
     */
    private void changeBg(int i) {
        // Each image uses a drawable that matches its position (left, center or right), in a light
        // form for the selected tab and a dark form for the others.
        switch (i) {
            case 1:
                phone_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_light"));
                user_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
                one_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
                break;
            case 2:
                phone_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
                user_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_light"));
                one_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_dark"));
                break;
            case 3:
                phone_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "left_dark"));
                user_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "center_dark"));
                one_register_bg.setBackgroundResource(MResource.getIdByName(instance, "drawable", "right_light"));
                break;
        }
    }

    /**
     * 选中的标签背景占满高度，其余为固定高度
     * @param i
     */
    private void changeSize(int i) {
        // Swapping between the shared light and dark params makes the selected image fill the
        // strip's height while the other two stay at 30dp.
        switch (i) {
            case 1:
                phone_register_bg.setLayoutParams(light);
                user_register_bg.setLayoutParams(dark);
                one_register_bg.setLayoutParams(dark);
                break;
            case 2:
                phone_register_bg.setLayoutParams(dark);
                user_register_bg.setLayoutParams(light);
                one_register_bg.setLayoutParams(dark);
                break;
            case 3:
                phone_register_bg.setLayoutParams(dark);
                user_register_bg.setLayoutParams(dark);
                one_register_bg.setLayoutParams(light);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, and then LoginActivity is started in a new task,
        // the same way Cancel does it.
        super.onBackPressed();

        Intent login_int = new Intent(instance, LoginActivity.class);
        login_int.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(login_int);
        finish();
    }

}
