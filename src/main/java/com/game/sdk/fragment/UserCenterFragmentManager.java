/*
 * Fragment that builds one of five account pages, chosen by an integer "position" argument:
 * profile summary with avatar, recharge records, consumption records, password change, and
 * phone/email binding. setPosition must store that argument before the view is created, because
 * onCreateView reads it to pick the layout and the init method. The two record pages fetch pages
 * of orders in AsyncTasks. Successful results are posted to mHandler, which replaces the list when
 * it is empty and appends to it otherwise; the status tabs and scrolling to the bottom trigger new
 * requests. The avatar flow goes from a popup to the camera or gallery, then onActivityResult, a
 * fixed JPEG file on external storage and a crop request, while the static saveData uploads a file
 * and updates the static avatar view. The host activity, the avatar view and both page counters
 * are static, so every instance shares them.
 */
package com.game.sdk.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.game.sdk.YXFAppService;
import com.game.sdk.YXFSDKManager;
import com.game.sdk.adapter.OrderListAdapter;
import com.game.sdk.db.impl.UserLoginInfodao;
import com.game.sdk.domain.Order;
import com.game.sdk.domain.ResultCode;
import com.game.sdk.ui.floatwindowUI.ChargeWebActivity;
import com.game.sdk.ui.floatwindowUI.EmailBoundActivity;
import com.game.sdk.ui.floatwindowUI.EmailUnbundActivity;
import com.game.sdk.ui.floatwindowUI.PhoneBoundActivity;
import com.game.sdk.ui.floatwindowUI.PhoneUnbundActivity;
import com.game.sdk.util.DialogUtil;
import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.GetDataImpl;
import com.game.sdk.util.ImgUtil;
import com.game.sdk.util.MResource;
import com.game.sdk.util.NetworkImpl;
import com.game.sdk.util.Tip;
import com.game.sdk.util.Util;
import com.lidroid.xutils.util.LogUtils;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The lint check is silenced because of the non-default constructor. The page index travels in the
 * arguments bundle, so an instance rebuilt through the empty constructor still finds it, and
 * onCreateView takes the activity from getActivity().
 */
@SuppressLint("ValidFragment")
public class UserCenterFragmentManager extends Fragment { 
	/**
	 * Shared by every instance; showPopWindow replaces it each time it runs, and the popup's
	 * buttons dismiss it.
	 */
	public static PopupWindow popupWindow ;
	/**
	 * Set to true in showPopWindow; nothing in this class sets it back to false.
	 */
	public static boolean isPopShow = false;
	/**
	 * Static so that the static saveData callbacks can reach it; each onCreateView overwrites it,
	 * so the activity of the most recently created view wins.
	 */
	private static Activity activity;
	private View mView;
	private int position;
	/**
	 * Static for the same reason: saveData swaps the avatar image after an upload without holding
	 * a fragment reference.
	 */
	private static ImageView circel_img;
	/**
	 * Pages are 1-based. getChargeData and getConsumeData store the requested page here, and the
	 * scroll listeners increment it before asking for the next one; being static, the counters are
	 * shared across instances.
	 */
	private static int charge_page = 1,consume_page = 1;//充值记录页码，初始值为1
	private TextView charge_no_record,consume_no_record;//无充值记录提示
	/**
	 * Each list starts empty and is replaced by the server's list on the first result; mHandler
	 * appends to it only while it is non-empty.
	 */
	private List<Order> charge_orders,consume_orders; //充值记录
	private ListView charge_record_list,consume_record_list;// 充值记录ListView
	/**
	 * Created in mHandler only when a non-empty first page arrives, so they stay null until then.
	 */
	private OrderListAdapter charge_orderListAdapter,consume_orderListAdapter;
	/**
	 * The charge and consume layouts both use these ids, so these fields belong to whichever
	 * record page was initialised on this instance.
	 */
	private TextView tv_success,tv_fail,tv_wait;
	/**
	 * 0 = unpaid, 1 = paid successfully, 2 = payment failed, as set by the tabs and matched by the
	 * empty-list texts in mHandler; the tasks send it as "status" for recharge and "type" for
	 * consumption.
	 */
	private int charge_order_status,consume_order_status;
	
	public UserCenterFragmentManager() {
	}

	/**
	 * Stores the activity in the static field; onCreateView replaces it with getActivity() anyway.
	 */
	public UserCenterFragmentManager(Activity activity) {
		this.activity = activity;
	}
	
	/**
	 * Codes matched in onActivityResult. CROP_REQUEST_CODE is sent through the activity rather
	 * than the fragment, so its result reaches the host activity's onActivityResult.
	 */
	public static int CAMERA_REQUEST_CODE = 1001;
	public static int GALLERY_REQUEST_CODE = 1002;
	public static int CROP_REQUEST_CODE = 1003;
	
	/**
	 * Keeps the index in the arguments bundle as well as in the field, because onCreateView reads
	 * only the bundle; call this before the fragment is added.
	 */
	public void setPosition (int position) {
		this.position = position;
		Bundle args = new Bundle();
		args.putInt("position", position);
		setArguments(args);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Reads the page index from the arguments; if setPosition never ran, getArguments()
		// returns null and this line throws.
		activity = getActivity();
		position = getArguments().getInt("position");
		// 0 profile, 1 recharge records, 2 consumption records, 3 password change, 4 binding. For
		// any other value mView keeps its previous value (null on a fresh instance), so no view is
		// returned.
		switch (position) {
		case 0:
			mView = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_user_center"), null);
			initUserCenter(mView);
			break;
		case 1:
			mView = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_charge_recode"), null);
			initChargeRecord(mView);
			break;
		case 2:
			mView = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_consume_recode"), null);
			initConsumeRecord(mView);
			break;
		case 3:
			mView = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_edit_pas"), null);
			initEditPas(mView);
			break;
		case 4:
			mView = inflater.inflate(MResource.getIdByName(activity, "layout", "yxf_fragment_security_bound"), null);
			initSecurity(mView);
			break;
		
		default:
			break;
		}
		
		return mView;
	}
	
	/**
	 * 消费记录管理
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initConsumeRecord(View view) {
		// Binds the three status tabs, the empty-state text and the list, then loads page 1 of
		// successful orders straight away, without a progress dialog.
		tv_success = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_success"));
		tv_fail = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_fail"));
		tv_wait = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_wait"));
		consume_no_record = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "no_record"));
		consume_record_list = (ListView) view.findViewById(MResource.getIdByName(activity, "id", "consume_list"));
		// A fresh empty list makes the first CONSUME_ORDER result take the replace branch in
		// mHandler.
		consume_orders = new ArrayList<Order>();
		consume_order_status =1;//初始化，默认支付成功的消费记录
		getConsumeData(1);
		//刷新成功的消费记录
		tv_success.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consume_order_status = 1;
				// Clearing before the request makes mHandler see an empty list, so it installs the
				// orders for the new status instead of appending them. The size guard matters
				// because the adapter exists only after a non-empty result.
				if(consume_orders.size() != 0){
					consume_orders.clear();
					consume_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				getConsumeData(1);
				// All tabs are reset to grey on the dark background first, so that only the
				// clicked tab ends up white on the light background.
				clearTextColor();
				clearDraaawable();
				tv_success.setTextColor(Color.WHITE);
				tv_success.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		//刷新支付失败的消费记录
		tv_fail.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consume_order_status =2;
				if(consume_orders.size() != 0){
					consume_orders.clear();
					consume_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				getConsumeData(1);
				clearTextColor();
				clearDraaawable();
				tv_fail.setTextColor(Color.WHITE);
				tv_fail.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		//刷新未支付的消费记录
		tv_wait.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				consume_order_status =0;
				if(consume_orders.size() != 0){
					consume_orders.clear();
					consume_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				getConsumeData(1);
				clearTextColor();
				clearDraaawable();
				tv_wait.setTextColor(Color.WHITE);
				tv_wait.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		consume_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Loads the next page when scrolling stops with the last row visible. Example:
				// with 10 orders shown, the last visible position is 9 = size - 1, so consume_page
				// goes from 1 to 2 and page 2 is requested. No total count is checked, so an empty
				// page simply adds nothing.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && consume_record_list.getLastVisiblePosition() == consume_orders.size() -1){
					consume_page++;
					DialogUtil.showDialog(activity, true, "正在查询...");
					getConsumeData(consume_page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// onScroll only logs the list size and the last visible position.
				LogUtils.i(TAG+"consume_orders.size = "+consume_orders.size());
				LogUtils.i(TAG+"LastVisiblePosition = "+consume_record_list.getLastVisiblePosition());
			}
		});
	}
	
    /**
     * 联网获取消费记录
     * @param page
     */
	private void getConsumeData(int page) {
		// The page is recorded before the connectivity check, so with no network the counter still
		// moves to the requested page and no request is sent.
		consume_page = page;
		if (!NetworkImpl.isNetWorkConneted(activity)) {
			Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			// The task keeps this page number but reads consume_order_status only when it runs in
			// the background.
			new getConsumeDataAsyTask(page).execute();
		}
	}
	
	/**
	 * 充值记录管理
	 * @param view
	 */
	@SuppressWarnings("deprecation")
	private void initChargeRecord(View view) {
		// Same structure as the consumption page, using the charge list, the charge counter and
		// getChargeData.
		tv_success = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_success"));
		tv_fail = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_fail"));
		tv_wait = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "tv_wait"));
		charge_no_record = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "no_record"));
		charge_record_list = (ListView) view.findViewById(MResource.getIdByName(activity, "id", "charge_list"));
		charge_orders = new ArrayList<Order>();
		
		charge_order_status = 1;//初始化，默认支付成功的充值记录
		getChargeData(1);
		//刷新成功的充值记录
		tv_success.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge_order_status =1;
				// As on the consumption page, emptying the list first makes the next result
				// replace it, and the size check leaves the adapter untouched while it is still
				// null before any data has arrived.
				if(charge_orders.size() > 0){
					charge_orders.clear();
					charge_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				if(charge_orders.size() != 0){
					charge_orders.clear();
				}
				getChargeData(1);
				clearTextColor();
				clearDraaawable();
				tv_success.setTextColor(Color.WHITE);
				tv_success.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		//刷新支付失败的充值记录
		tv_fail.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge_order_status =2;
				if(charge_orders.size() > 0){
					charge_orders.clear();
					charge_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				if(charge_orders.size() != 0){
					charge_orders.clear();
				}
				getChargeData(1);
				clearTextColor();
				clearDraaawable();
				tv_fail.setTextColor(Color.WHITE);
				tv_fail.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		//刷新未支付的充值记录
		tv_wait.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				charge_order_status =0;
				if(charge_orders.size() > 0){
					charge_orders.clear();
					charge_orderListAdapter.notifyDataSetChanged();
				}
				DialogUtil.showDialog(activity, "正在查询...");
				if(charge_orders.size() != 0){
					charge_orders.clear();
				}
				getChargeData(1);
				clearTextColor();
				clearDraaawable();
				tv_wait.setTextColor(Color.WHITE);
				tv_wait.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_light"));
			}
		});
		charge_record_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Same bottom-of-list paging rule as the consumption list, driving charge_page.
				if(scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE && charge_record_list.getLastVisiblePosition() == charge_orders.size() -1){
					charge_page++;
					DialogUtil.showDialog(activity, true, "正在查询...");
					getChargeData(charge_page);
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				LogUtils.i(TAG+"charge_orders.size = "+charge_orders.size());
				LogUtils.i(TAG+"LastVisiblePosition = "+charge_record_list.getLastVisiblePosition());
			}
		});
	}
	
	/**
	 * 联网获取充值记录
	 * @param page
	 */
	private void getChargeData(int page) {
		// Mirrors getConsumeData: the page is stored first, and a getChargeDataAsyTask starts only
		// when a network is available.
		charge_page = page;
		if (!NetworkImpl.isNetWorkConneted(activity)) {
			Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
		} else {
			new getChargeDataAsyTask(page).execute();
		}
	}
	
	/**
	 * 清除字体颜色
	 */
	private void clearTextColor() {
		// Called before the clicked tab is highlighted; reversing the order would leave every tab
		// grey.
		tv_success.setTextColor(Color.DKGRAY);
		tv_fail.setTextColor(Color.DKGRAY);
		tv_wait.setTextColor(Color.DKGRAY);
	}
	/**
	 * 清除点击背景色
	 */
	private void clearDraaawable() {
		// Same ordering rule as clearTextColor, applied to the tab backgrounds.
		tv_success.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_dark"));
		tv_fail.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_dark"));
		tv_wait.setBackgroundResource(MResource.getIdByName(activity, "drawable", "record_bg_dark"));
	}

	private void initSecurity(View view) {
		
		// A phone or email counts as bound when it is non-null and not empty; that single rule
		// drives both the labels and which activity a click opens.
		LogUtils.i(TAG+"initSecurity-----phone = "+YXFAppService.userinfo.phone);
		LogUtils.i(TAG+"initSecurity-----email = "+YXFAppService.userinfo.email);
		
		LinearLayout phone_bound = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "phone_bound"));
		LinearLayout email_bound = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "email_bound"));
		TextView is_email_bound = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "is_email_bound"));
		TextView is_phone_bound = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "is_phone_bound"));
		TextView phone = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "phone"));
		TextView email = (TextView) view.findViewById(MResource.getIdByName(activity, "id", "email"));
		
		// Bound gives a grey label and an unbind action; unbound gives a red label and a bind
		// action.
		if (YXFAppService.userinfo.phone != null && !"".equals(YXFAppService.userinfo.phone)) {
			is_phone_bound.setText("手机已绑定");
			phone.setText("解绑");
			is_phone_bound.setTextColor(Color.parseColor("#767575"));
		} else {
			is_phone_bound.setText("手机未绑定");
			phone.setText("绑定");
			is_phone_bound.setTextColor(Color.parseColor("#F62727"));
		}
		if (YXFAppService.userinfo.email != null && !"".equals(YXFAppService.userinfo.email)) {
			is_email_bound.setText("邮箱已绑定");
			email.setText("解绑");
			is_email_bound.setTextColor(Color.parseColor("#767575"));
		} else {
			is_email_bound.setText("邮箱未绑定");
			email.setText("绑定");
			is_email_bound.setTextColor(Color.parseColor("#F62727"));
		}
		
		phone_bound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				// With no network only a toast appears. Otherwise the unbind or bind activity
				// opens and the host activity is finished, so this page is left behind.
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = null;
					if (YXFAppService.userinfo.phone != null && !"".equals(YXFAppService.userinfo.phone)) {
						intent = new Intent(activity, PhoneUnbundActivity.class);
					} else {  
						intent = new Intent(activity, PhoneBoundActivity.class);
					} 
					startActivity(intent);
					activity.finish();
				}

			}
		});
		
		email_bound.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					Intent intent = null;
					if (YXFAppService.userinfo.email != null && !"".equals(YXFAppService.userinfo.email)) {
						intent = new Intent(activity, EmailUnbundActivity.class);
					} else {  
						intent = new Intent(activity, EmailBoundActivity.class);
					} 
					startActivity(intent);
					activity.finish();
				}
				
				
			}
		});
		
	}

	private void initChargeLove(View view) {
		// Both rows check the network and then open ChargeWebActivity through YXFSDKManager.web,
		// with the same page address passed through url(); only the title differs.
		LinearLayout charger_love = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "charge_love"));
		LinearLayout charge_libao = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "charge_libao"));
		
		charger_love.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					YXFSDKManager.getInstance(activity).web(activity,ChargeWebActivity.class,"通用Fan团充值",YXFSDKManager.getInstance(activity).url("http://www.payhost.example/apppay/pay2.php"));
				}
			}
		});
		
		charge_libao.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					YXFSDKManager.getInstance(activity).web(activity,ChargeWebActivity.class,"专属Fan团充值",YXFSDKManager.getInstance(activity).url("http://www.payhost.example/apppay/pay2.php"));
				}
			}
		});
	}
	
	private EditText old_pas, new_pas, new_pas_again;
	/**
	 * Binds the three password fields; all checking happens in the submit handler.
	 */
	private void initEditPas(View view) {
		old_pas = (EditText) view.findViewById(MResource.getIdByName(activity, "id", "pas_old"));
		new_pas = (EditText) view
				.findViewById(MResource.getIdByName(activity, "id", "pas_new"));
		new_pas_again = (EditText) view.findViewById(MResource.getIdByName(
				activity, "id", "pas_new_again"));
		TextView submit = (TextView) view
				.findViewById(MResource.getIdByName(activity, "id", "submit"));
		submit.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checks run in this order, and the first failure wins: network; old password
				// present; old password equal to the stored YXFAppService.userinfo.password; new
				// and repeated passwords present; repeated password different from the old one;
				// both new entries 6 to 16 trimmed characters and failing Util.isRule; the two new
				// entries equal. Only then does EditPasAsyTask start.
				if (!NetworkImpl.isNetWorkConneted(activity)) {
					Toast.makeText(activity, Tip.NET_WORSE,
							Toast.LENGTH_SHORT).show();
				} else {
					if (TextUtils.isEmpty(old_pas.getText().toString().trim())) {
						Toast.makeText(activity, "请输入原密码",
								Toast.LENGTH_SHORT).show();
					} else if (!old_pas.getText().toString().trim()
							.equals(YXFAppService.userinfo.password)) {
						Toast.makeText(activity, "原密码输入不正确，请重新输入",
								Toast.LENGTH_SHORT).show();
						old_pas.setText("");
					} else if (TextUtils.isEmpty(new_pas.getText().toString()
							.trim())) {
						Toast.makeText(activity, "请输入新密码",
								Toast.LENGTH_SHORT).show();
					} else if (TextUtils.isEmpty(new_pas_again.getText()
							.toString().trim())) {
						Toast.makeText(activity, "请再次输入新密码",
								Toast.LENGTH_SHORT).show();
					} else if (new_pas_again
							.getText()
							.toString()
							.trim()
							.equals(old_pas.getText().toString().trim())) {
						// This difference check compares the repeated entry with the old password;
						// the equality check further down is what ties the first new entry to the
						// repeated one.
						Toast.makeText(activity, "新密码不能与原密码相同，请重新输入",
								Toast.LENGTH_SHORT).show();
						new_pas.setText("");
						new_pas_again.setText("");
					} else if (new_pas.getText().toString().trim().length() <= 16
							&& new_pas.getText().toString().trim().length() >= 6
							&& !Util.isRule(new_pas.getText().toString()
									.trim())
							) {
						// Example: new "abcd1234" and repeat "abcd1234" both have a trimmed length
						// of 8, within 6..16, so if Util.isRule returns false for both, they reach
						// the equality check and the task starts. A 5-character entry such as
						// "abc12" lands in an else branch, and both new fields are cleared.
						if (new_pas_again.getText().toString().trim().length() <= 16
								&& new_pas_again.getText().toString().trim().length() >= 6
								&& !Util.isRule(new_pas_again.getText().toString()
										.trim())
								) {
							if (!new_pas_again.getText().toString().trim()
									.equals(new_pas.getText().toString().trim())) {
								Toast.makeText(activity, "两次输入的密码不一致，请重新输入",
										Toast.LENGTH_SHORT).show();
								new_pas.setText("");
								new_pas_again.setText("");
							} else {
								new EditPasAsyTask().execute();
							}
						} else {
							Toast.makeText(activity, "密码只能由6至16位英文或数字组成，请重新输入",
									Toast.LENGTH_SHORT).show();
							new_pas.setText("");
							new_pas_again.setText("");
						}
					} else {
						Toast.makeText(activity, "密码只能由6至16位英文或数字组成，请重新输入",
								Toast.LENGTH_SHORT).show();
						new_pas.setText("");
						new_pas_again.setText("");
					}
				}
			}
		});
	}

	private void initUserCenter(View view) {
		 circel_img = (ImageView) view.findViewById(MResource.getIdByName(activity,"id", "circle_img"));
		 LinearLayout img_ll = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "img_ll"));
		 LinearLayout phone_ll = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "yxf_phone_ll"));
		 LinearLayout email_ll = (LinearLayout) view.findViewById(MResource.getIdByName(activity, "id", "yxf_email_ll"));
		 TextView user_center = (TextView) view.findViewById(MResource.getIdByName(activity,"id", "user_center"));
		 TextView ttb_balance = (TextView) view.findViewById(MResource.getIdByName(activity,"id", "ttb_balance"));
		 TextView yxb_balance = (TextView) view.findViewById(MResource.getIdByName(activity,"id", "yxb_balance"));
		 TextView phone = (TextView) view.findViewById(MResource.getIdByName(activity,"id", "yxb_phone"));
		 TextView email = (TextView) view.findViewById(MResource.getIdByName(activity,"id", "yxb_email"));
		 //显示用户名
		 user_center.setText(String.valueOf(YXFAppService.userinfo.username));
		 // Names over 11 characters scroll as a marquee, which needs the view to be focusable
		 // before it starts moving.
		 if (String.valueOf(YXFAppService.userinfo.username).length() > 11) {
			 user_center.setHorizontallyScrolling(true);
			 user_center.setEllipsize(TruncateAt.MARQUEE); 
			 user_center.setFocusable(true); 
			 user_center.setFocusableInTouchMode(true);
		}
		 
		// 显示天投币
		 ttb_balance.setText(String.valueOf(YXFAppService.ttb));
		 yxb_balance.setText(String.valueOf(YXFAppService.yxb));
		 // 手机和邮箱
		 if (YXFAppService.userinfo.phone != null && !"".equals(YXFAppService.userinfo.phone)) {
			 phone.setText(Util.SpiltPhone(YXFAppService.userinfo.phone));
			 phone_ll.setVisibility(View.VISIBLE);
			 if (String.valueOf(YXFAppService.userinfo.phone).length() > 11) {
				 phone.setHorizontallyScrolling(true);
				 phone.setEllipsize(TruncateAt.MARQUEE);
				 phone.setFocusable(true); 
				 phone.setFocusableInTouchMode(true);
			 }
		 } else {
			 phone_ll.setVisibility(View.GONE);
		 }
		 // Same rule for the email row, using Util.SpiltEmail.
		 if (YXFAppService.userinfo.email != null && !"".equals(YXFAppService.userinfo.email)) {
			 email.setText(Util.SpiltEmail(YXFAppService.userinfo.email));
			 email_ll.setVisibility(View.VISIBLE);
			 if (String.valueOf(YXFAppService.userinfo.email).length() > 11) {
				 email.setHorizontallyScrolling(true);
				 email.setEllipsize(TruncateAt.MARQUEE);
				 email.setFocusable(true); 
				 email.setFocusableInTouchMode(true);
			 }
		 } else {
			 email_ll.setVisibility(View.GONE);
		}
		 
		// 显示头像
		 if (YXFAppService.userinfo.userIcon != null && !"".equals(YXFAppService.userinfo.userIcon)) {
			ImgUtil.getImageLoder(activity).displayImage(
					YXFAppService.userinfo.userIcon, circel_img,
					ImgUtil.getRoundIconOptions());
		} else {
			circel_img.setImageResource(MResource.getIdByName(activity, "drawable", "yxf_touxiang_default"));
		}
		// The avatar and its surrounding layout get separate listener instances; UserCenterOnClick
		// tells them apart by view id.
		circel_img.setOnClickListener(new UserCenterOnClick());
		img_ll.setOnClickListener(new UserCenterOnClick());
	}
	
	public class UserCenterOnClick implements OnClickListener {
		@Override
		public void onClick(View v) {
			// Both ids lead to the same result: a network check, then the avatar popup. Clicks
			// from any other view are ignored.
			if (v.getId() == MResource.getIdByName(activity, "id", "circle_img")) {
				//头像
				if (!NetworkImpl.isNetWorkConneted(activity)){
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					showPopWindow();
				}
				
			} else if (v.getId() == MResource.getIdByName(activity, "id", "img_ll")) {
				if (!NetworkImpl.isNetWorkConneted(activity)){
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} else {
					showPopWindow();
				}
			}
		}

	}
	
	private void showPopWindow() {
		// Builds the avatar-source popup with album, camera and cancel entries.
		View view_pop = LayoutInflater.from(activity).inflate(MResource.getIdByName(activity, "layout", "yxf_float_edit_portrait"), null);//贴在的父容器
		// The WindowManager.LayoutParams only carries the computed size into the PopupWindow
		// constructor. Width is the screen width minus DimensionUtil.dip2px of 240 in landscape or
		// of 20 in portrait; height is dip2px of 300.
		LayoutParams params = new WindowManager.LayoutParams();
		if (YXFSDKManager.getInstance(activity).isLandscape()) {
			//横屏
			params.width = DimensionUtil.getWidth(activity) - DimensionUtil.dip2px(activity, 240);
		} else {
			//竖屏
			params.width = DimensionUtil.getWidth(activity) - DimensionUtil.dip2px(activity, 20);
		}
		params.height = DimensionUtil.dip2px(activity, 300);
		// Created focusable, but setFocusable(false) below overrides that before the popup is
		// shown.
		popupWindow = new PopupWindow(view_pop,params.width,params.height,true);
		popupWindow.setContentView(view_pop);

		popupWindow.setOutsideTouchable(false);//触摸弹窗外不消失
		popupWindow.setFocusable(false);//不获取焦点
		
		//背景颜色设置透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		
		TextView album = (TextView) view_pop.findViewById(MResource.getIdByName(activity, "id", "album"));
		TextView carmer= (TextView) view_pop.findViewById(MResource.getIdByName(activity, "id", "carmer"));
		TextView cancel =(TextView) view_pop.findViewById(MResource.getIdByName(activity, "id", "cancel"));
		
		/*
		 * 事件监听
		 */
		carmer.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动相机拍照
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// No output file is supplied, so the camera returns its image as a Bitmap in the
				// result's "data" extra, which onActivityResult reads. The fragment's
				// startActivityForResult routes the result back to this fragment.
				startActivityForResult(intent, CAMERA_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});
		
		album.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//启动图库选择图片
				Intent intent = new Intent();
				// ACTION_PICK over external images returns the chosen image's Uri in the result
				// data.
				intent.setAction(Intent.ACTION_PICK);
				intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
				startActivityForResult(intent, GALLERY_REQUEST_CODE);
				popupWindow.dismiss();
			}
		});
		
		cancel.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});

		// Shown centred and shifted by dip2px of 20 on the y axis; isPopShow records that it was
		// shown.
		popupWindow.showAtLocation(view_pop,Gravity.CENTER, 0, DimensionUtil.dip2px(activity, 20));
		isPopShow = true;
	}
	
	/**
	 * 图片缩放
	 * @param uri
	 */
	private void startImageZoom(Uri uri){
		//进行图片裁剪
		Intent intent = new Intent();
		// Asks a crop activity for a square 1:1 crop scaled to 200x200, returned as data in the
		// result rather than written to a file.
		intent.setAction("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("scale", true);
		intent.putExtra("scaleUpIfNeeded", true);
		intent.putExtra("outputX", 200);
		intent.putExtra("outputY", 200);
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		// Started from the activity, so the CROP_REQUEST_CODE result comes back to the host
		// activity, not to this fragment's onActivityResult.
		activity.startActivityForResult(intent, CROP_REQUEST_CODE);
	}
	
	@SuppressLint("HandlerLeak")
	@Override
	public void onActivityResult(final int requestCode, final int resultCode,final Intent data) {
		// Handles camera and gallery results only. Success is judged by data being non-null rather
		// than by resultCode, and every other request code goes to the superclass.
		LogUtils.i(TAG +"requestCode = " + requestCode);
		LogUtils.i(TAG +"resultCode = " + resultCode);
		LogUtils.i(TAG +"data = " + data);
		//相机
		if (requestCode == CAMERA_REQUEST_CODE) {
			//判断数据是否为空
			if (data == null) {
					LogUtils.i(TAG +"相机data数据返回报错，为空值");
			} else {
			    // The bitmap from the "data" extra is written to the fixed portrait file, and that
			    // file's Uri goes to the crop step; with no extras, only the progress dialog is
			    // dismissed.
			    Bundle bundle = data.getExtras();
			    if(bundle != null) {
			    	 Bitmap bitmap = (Bitmap) bundle.getParcelable("data");
					 Uri uri = saveBitmap(bitmap);
					 startImageZoom(uri);
			    }else{
			    	try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
			    }
			}
		} 
		//图库
		else if(requestCode == GALLERY_REQUEST_CODE){
			if (data == null) {
				LogUtils.i(TAG +"图库data数据返回报错，为空值");
		    } else {
		        Uri uri = data.getData();
		        // A content Uri is decoded and re-saved to the same portrait file, so the crop
		        // step gets a file Uri; any other scheme is passed on unchanged. If changeUri
		        // fails, it returns null and startImageZoom receives null.
		        if(uri.getScheme().equals("content")){
					uri=changeUri(uri);
					startImageZoom(uri);
				}else{
					startImageZoom(uri);
				}
		    }	
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
	/**
	 * Reads the whole image into a Bitmap and stores it with saveBitmap; any exception is printed
	 * and null is returned.
	 */
	private Uri changeUri(Uri uri) {
		InputStream inputStream;
		Uri savedUri=null;
		try {
			inputStream = activity.getContentResolver().openInputStream(uri);
			Bitmap bitmap=BitmapFactory.decodeStream(inputStream);
			inputStream.close();
			savedUri=saveBitmap(bitmap);
		} catch (Exception e) {
			e.printStackTrace();

		}
		return savedUri;
	}

	private Uri saveBitmap(Bitmap bitmap) {
		// Writes the bitmap as JPEG at quality 100 to one fixed file under the external storage
		// root, so each call overwrites the previous image; the camera and gallery paths share it.
		File tmpDir = new File(Environment.getExternalStorageDirectory() + "/yxf_portrait");
		LogUtils.i(TAG + "tmpDir = "+tmpDir);
		if (!tmpDir.exists()) {  
			// mkdir creates only this last directory level; if the write below then fails, the
			// returned Uri stays null.
			tmpDir.mkdir();  
		}
		File img = new File(tmpDir, "yxf_portrait.JPEG");
		LogUtils.i(TAG + "img = "+img.getName());
		Uri uri = null;
		try {
			FileOutputStream fos = new FileOutputStream(img);
			bitmap.compress(Bitmap.CompressFormat.JPEG,100, fos);
			fos.flush();
			fos.close();
			// The Uri is set only after the stream is closed, so any exception, including one from
			// a null bitmap, yields null.
			uri = Uri.fromFile(img);
		}catch (Exception e) {
			e.printStackTrace();
		}
		return uri; 
	}
	
	@SuppressWarnings("deprecation")
	public static void saveData(File file) {
		try {
			RequestParams params = new RequestParams();
			params.put("username", YXFAppService.userinfo.username);
			params.put("userid", YXFAppService.userinfo.userid);
			params.put("appid", YXFAppService.appid);
			params.put("uploadfile", file);
			
			LogUtils.i(TAG+"头像上传-----params = "+params);
			AsyncHttpClient client = new AsyncHttpClient();
			client.post(com.game.sdk.util.Constants.UPLOADFILE, params,new AsyncHttpResponseHandler(){

						@Override
						public void onSuccess(int statusCode,Header[] headers, byte[] responseBody) {
							LogUtils.i(TAG+"onSuccess-----statusCode = "+statusCode);
							ByteArrayInputStream inputStream = new ByteArrayInputStream(responseBody);
							// The body is turned into text by GetDataImpl.unzip before JSON
							// parsing; ResultCode.uploadfile then fills code, userIcon and msg.
							String str = GetDataImpl.unzip(inputStream);
							LogUtils.i(TAG+"onSuccess-----str = "+str);
							try {
								JSONObject json = new JSONObject(str);
								ResultCode resultCode = new ResultCode();
								resultCode.uploadfile(json);
								LogUtils.i(TAG+"头像上传-----resultCode = "+resultCode.code);
								LogUtils.i(TAG+"头像上传-----resultCode = "+resultCode.userIcon);
								LogUtils.i(TAG+"头像上传-----resultCode = "+resultCode.msg);
								try {
									DialogUtil.dismissDialog();
								} catch (Exception e) {
									e.printStackTrace();
								}
								// resultCode was created just above, so it is non-null here. The
								// result is accepted when the dialog has not timed out, or when
								// the code is 1 regardless. Example: timedOut true and code 0
								// gives the generic network toast.
								if (resultCode != null && (!DialogUtil.timedOut || resultCode.code == 1)) {
									if (resultCode.code == 1) {
										//更换头像
										ImgUtil.getImageLoder(activity).displayImage(YXFAppService.userinfo.userIcon, circel_img, ImgUtil.getRoundIconOptions());
										Toast.makeText(activity, "头像上传成功。", Toast.LENGTH_SHORT).show();
									} else {
										circel_img.setImageResource(MResource.getIdByName(activity, "drawable", "yxf_touxiang_default"));
										if(resultCode.msg == null||resultCode.msg.equals("")){
											// An empty or missing server message falls back to
											// Tip.NET_WORSE; the tasks below use the same
											// fallback.
											resultCode.msg = Tip.NET_WORSE;
										}
										Toast.makeText(activity, resultCode.msg,Toast.LENGTH_SHORT).show();
									}
								} else {
									Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
								}
							} catch (JSONException e) {
								e.printStackTrace();
								DialogUtil.dismissDialog();
								Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
							}catch (Exception e) {
								e.printStackTrace();
							}
						}

						@Override
						public void onFailure(int statusCode,Header[] headers, byte[] responseBody,Throwable error) {
							// On HTTP failure the dialog is closed, the avatar is reset to the
							// default image and a network toast is shown.
							LogUtils.i(TAG+"onFailure-----statusCode = "+statusCode);
							LogUtils.i(TAG+"onFailure-----error = "+error);
							try {
								DialogUtil.dismissDialog();
							} catch (Exception e) {
								e.printStackTrace();
							}
							circel_img.setImageResource(MResource.getIdByName(
									activity, "drawable", "yxf_touxiang_default"));
							Toast.makeText(activity, Tip.NET_WORSE,
									Toast.LENGTH_SHORT).show();
						}
					});

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}
	
	/********************修改密码*******************************************************************/
	private static final String TAG = "-----UserCenterFragmentManager-----";
	/**
	 * what codes for mHandler; the tasks post only results with code 1 under these values.
	 */
	private final int EDIT_PAS_SUCCESS = 101;
	private final int CHARGE_ORDER = 103;
	private final int CONSUME_ORDER = 104;
	/**
	 * Sends {"userModifyPwd": {username, appid, oldPwd, newPwd}} through GetDataImpl.EditPas in
	 * the background; a JSONException leaves the result null.
	 */
	private class EditPasAsyTask extends AsyncTask<Void, Void, ResultCode> {
		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				// The passwords are read from the EditTexts as they are when the task runs,
				// trimmed the same way as in the checks.
				object.put("oldPwd", old_pas.getText().toString().trim());
				object.put("newPwd", new_pas.getText().toString().trim());
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userModifyPwd", object);
				
				resultCode = GetDataImpl.getInstance(activity).EditPas(jsonObject.toString());
				
				if (resultCode != null) {
					LogUtils.i(TAG+"修改密码-----code = "+resultCode.code);
					LogUtils.i(TAG+"修改密码-----msg = "+resultCode.msg);
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// Same gate as the record tasks: a non-null result counts if the dialog has not timed
			// out or the code is 1. Code 1 goes to mHandler; other codes clear all three fields
			// and show the server message or the fallback.
			if (resultCode != null && (!DialogUtil.timedOut || resultCode.code == 1)) {
				super.onPostExecute(resultCode);
				if (resultCode.code == 1) {
					Message message = new Message();
					message.what = EDIT_PAS_SUCCESS;
					message.obj = resultCode;
					mHandler.sendMessage(message);
				} else {
					old_pas.setText("");
					new_pas.setText("");
					new_pas_again.setText("");
					if(resultCode.msg == null||resultCode.msg.equals("")){
						resultCode.msg = Tip.NET_WORSE;
					}
					Toast.makeText(activity, resultCode.msg, Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE, Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * Created on the main thread when the fragment is constructed, so messages sent from
	 * onPostExecute are handled there. The record branches choose between replacing and appending
	 * by whether the current list is empty.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case EDIT_PAS_SUCCESS:
				Toast.makeText(activity, "修改密码成功，请重新登录",
						Toast.LENGTH_SHORT).show();
				// After a password change: hide the window, delete the stored login for this
				// username and save it again with an empty second value, remove the float view,
				// call the SDK listener's onSwitchResult, then finish the activity.
				activity.setVisible(false);
				UserLoginInfodao.getInstance(activity).deleteUserLoginByName(YXFAppService.userinfo.username);
				UserLoginInfodao.getInstance(activity).saveUserLoginInfo(YXFAppService.userinfo.username, "");
				YXFSDKManager.getInstance(activity).removeFloatView();
				YXFSDKManager.getInstance(activity).mListener.onSwitchResult();
				activity.finish();
				break;
			case CHARGE_ORDER:
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode chargeResultCode = (ResultCode) msg.obj;
				LogUtils.i(TAG+"充值记录-----charge_orders.size = "+charge_orders.size());
				// An empty list means a first load or a new status: take the server list as it is
				// and install a new adapter, or show the empty text for that status. Otherwise the
				// page is appended. Example: page 1 gave 10 orders and page 2 gives 5, so the list
				// grows to 15 and the adapter is notified.
				if (charge_orders.size() == 0 || charge_orders == null) {
					charge_orders = chargeResultCode.orders;
					if (charge_orders.size() == 0) {
						charge_no_record.setVisibility(View.VISIBLE);
						// INVISIBLE keeps the list's space in the layout while the empty text is
						// shown.
						charge_record_list.setVisibility(View.INVISIBLE);
						if(charge_order_status==0){
							charge_no_record.setText("亲,您还没有充值未支付的相关订单信息");
						}
						if(charge_order_status==1){
							charge_no_record.setText("亲,您还没有充值支付成功的相关订单信息");
						}
						if(charge_order_status==2){
							charge_no_record.setText("亲,您还没有充值支付失败的相关订单信息");
						}
					} else {
						charge_no_record.setVisibility(View.INVISIBLE);
						charge_record_list.setVisibility(View.VISIBLE);
						charge_orderListAdapter = new OrderListAdapter(activity, charge_orders);
						charge_record_list.setAdapter(charge_orderListAdapter);
					}
				} else {
					//添加显示
					LogUtils.i(TAG+"充值记录-----添加数据");
					LogUtils.i(TAG+"充值记录-----添加数据-----1-----charge_orders.size = "+charge_orders.size());
					for (int i = 0; i < chargeResultCode.orders.size(); i++) {
						charge_orders.add(chargeResultCode.orders.get(i));
					}
					LogUtils.i(TAG+"充值记录-----添加数据-----2-----charge_orders.size = "+charge_orders.size());
					charge_orderListAdapter.notifyDataSetChanged();//局部刷新

				}
				break;
			case CONSUME_ORDER:
				/****************************消费记录**************************************************************************************************************************************************/
				try {
					DialogUtil.dismissDialog();
				} catch (Exception e) {
					e.printStackTrace();
				}
				ResultCode consumeResultCode = (ResultCode) msg.obj;
				LogUtils.i(TAG+"消费记录-----consume_orders.size = "+consume_orders.size());
				// Same replace-or-append rule for the consumption list, with its own empty texts.
				if (consume_orders.size() == 0 || consume_orders == null) {
					consume_orders = consumeResultCode.orders;
					if (consume_orders.size() == 0) {
						consume_no_record.setVisibility(View.VISIBLE);
						consume_record_list.setVisibility(View.INVISIBLE);
						if(consume_order_status==0){
							consume_no_record.setText("亲,您还没有消费未支付的相关订单信息");
						}
						if(consume_order_status==1){
							consume_no_record.setText("亲,您还没有消费支付成功的相关订单信息");
						}
						if(consume_order_status==2){
							consume_no_record.setText("亲,您还没有消费支付失败的相关订单信息");
						}
					} else {
						consume_no_record.setVisibility(View.INVISIBLE);
						consume_record_list.setVisibility(View.VISIBLE);
						consume_orderListAdapter = new OrderListAdapter(activity, consume_orders);
						consume_record_list.setAdapter(consume_orderListAdapter);
					}
				} else {
					//添加显示
					LogUtils.i(TAG+"消费记录-----添加数据");
					LogUtils.i(TAG+"消费记录-----添加数据-----1-----consume_orders.size = "+consume_orders.size());
					for (int i = 0; i < consumeResultCode.orders.size(); i++) {
						consume_orders.add(consumeResultCode.orders.get(i));
					}
					LogUtils.i(TAG+"消费记录-----添加数据-----2-----consume_orders.size = "+consume_orders.size());
					consume_orderListAdapter.notifyDataSetChanged();//局部刷新
				}
				break;

			default:
				break;
			}
		};
	};
	
	/**
	 * 充值记录
	 */
	private class getChargeDataAsyTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * The page is fixed at construction; charge_order_status is read only when doInBackground
		 * runs.
		 */
		int page;
		
		public getChargeDataAsyTask(int page) {
			this.page = page;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				// Request body: {"userRecharge": {username, logintime, appid, status, sign,
				// page}}, with logintime and sign taken from YXFAppService.logincallBack; it is
				// sent through GetDataImpl.Record.
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("logintime", YXFAppService.logincallBack.logintime);
				object.put("appid", YXFAppService.appid);
				object.put("status", charge_order_status);
				object.put("sign", YXFAppService.logincallBack.sign);
				object.put("page", page);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("userRecharge", object);
				LogUtils.i(TAG+"充值记录-----充值-----jsonObject = "+jsonObject);
				resultCode = GetDataImpl.getInstance(activity).Record(jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG+"充值记录-----充值-----code = "+resultCode.code);
					LogUtils.i(TAG+"充值记录-----充值-----msg = "+resultCode.msg);
					LogUtils.i(TAG+"充值记录-----充值-----orders = "+resultCode.orders);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// Code 1 is posted to mHandler as CHARGE_ORDER. Any other code closes the dialog and
			// shows the server message, and a non-1 result after the dialog timed out shows the
			// generic network toast.
			if (resultCode != null
					&& (!DialogUtil.timedOut || resultCode.code == 1)) {
				super.onPostExecute(resultCode);
				if (resultCode.code == 1) {
					Message message = new Message();
					message.what = CHARGE_ORDER;
					message.obj = resultCode;
					mHandler.sendMessage(message);
				} else {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(resultCode.msg == null||resultCode.msg.equals("")){
						resultCode.msg = Tip.NET_WORSE;
					}
					Toast.makeText(activity, resultCode.msg,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	/**
	 * 消费记录
	 */
	private class getConsumeDataAsyTask extends AsyncTask<Void, Void, ResultCode> {

		/**
		 * The page is fixed at construction; consume_order_status is read only when the request is
		 * built.
		 */
		int page;
		
		public getConsumeDataAsyTask(int page) {
			this.page = page;
		}

		@Override
		protected ResultCode doInBackground(Void... params) {
			ResultCode resultCode = null;
			try {
				// Request body: {"payRecords": {username, appid, type, page}}, without the login
				// time and sign used for recharge records; it is sent through
				// GetDataImpl.payRecords.
				JSONObject object = new JSONObject();
				object.put("username", YXFAppService.userinfo.username);
				object.put("appid", YXFAppService.appid);
				object.put("type", consume_order_status);
				object.put("page", page);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put("payRecords", object);
				LogUtils.i(TAG+"消费记录-----充值-----jsonObject = "+jsonObject);
				resultCode = GetDataImpl.getInstance(activity).payRecords(jsonObject.toString());
				if (resultCode != null) {
					LogUtils.i(TAG+"消费记录-----充值-----code = "+resultCode.code);
					LogUtils.i(TAG+"消费记录-----充值-----msg = "+resultCode.msg);
					LogUtils.i(TAG+"消费记录-----充值-----orders = "+resultCode.orders);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return resultCode;
		}

		@Override
		protected void onPostExecute(ResultCode resultCode) {
			// Same outcome handling as the recharge task, posting CONSUME_ORDER instead.
			if (resultCode != null
					&& (!DialogUtil.timedOut || resultCode.code == 1)) {
				super.onPostExecute(resultCode);
				if (resultCode.code == 1) {
					Message message = new Message();
					message.what = CONSUME_ORDER;
					message.obj = resultCode;
					mHandler.sendMessage(message);
				} else {
					try {
						DialogUtil.dismissDialog();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if(resultCode.msg == null||resultCode.msg.equals("")){
						resultCode.msg = Tip.NET_WORSE;
					}
					Toast.makeText(activity, resultCode.msg,
							Toast.LENGTH_SHORT).show();
				}
			} else {
				try {
					DialogUtil.dismissDialog();
					Toast.makeText(activity, Tip.NET_WORSE,
							Toast.LENGTH_SHORT).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
