/*
 * Tests the payment flow a game starts with YXFSDKManager.showPay: the pay screen ChargeActivity
 * and the screens for Alipay, WeChat through IpayNow, platform currency and game currency. It also
 * covers the pay menu, the refresh throttle and closing the screen. session logs player1 in and
 * installs an SDK listener. That listener and payListener record every callback in heard, so tests
 * wait on heard's size and compare its entries in order. openPay and choose reach a method's
 * screen by the same taps a player makes. Orders, balances and signatures are then checked against
 * the server's records.
 */
package com.game.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.game.sdk.domain.LoginResult;
import com.game.sdk.domain.OnPaymentListener;
import com.game.sdk.domain.PayResult;
import com.game.sdk.domain.PaymentCallback;
import com.game.sdk.domain.PaymentErrorMsg;
import com.game.sdk.domain.RegisterResult;
import com.game.sdk.domain.RoleResult;
import com.game.sdk.domain.YXFSDKListener;
import com.game.sdk.server.SdkServer;
import com.game.sdk.ui.floatView.FloatManager;
import com.game.sdk.ui.floatwindowUI.ChargeWebActivity;
import com.game.sdk.ui.floatwindowUI.CustomerServiceActivity;
import com.game.sdk.ui.mainUI.AlipayActivity;
import com.game.sdk.ui.mainUI.ChargeActivity;
import com.game.sdk.ui.mainUI.GameCurrencyActivity;
import com.game.sdk.ui.mainUI.NowPayActivity;
import com.game.sdk.ui.mainUI.PtbActivity;
import com.game.sdk.util.Tip;
import com.ipaynow.plugin.api.IpaynowPlugin;

import java.net.URLDecoder;
import java.security.Signature;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The payment screens, from YXFSDKManager.showPay as a game calls it. */
public class PayTest extends SdkTestBase {
	/**
	 * This is the account session logged in; tests change its balances on the server to steer each
	 * payment.
	 */
	private SdkServer.Account user;
	/** What the game hears: paymentSuccess, paymentError and onPayResult, in order. */
	private final List<String> heard = new ArrayList<>();
	/**
	 * paymentSuccess and paymentError each record one entry whose text comes from the callback
	 * object's toString.
	 */
	private final OnPaymentListener payListener = new OnPaymentListener() {
		public void paymentSuccess(PaymentCallback c) {
			heard.add("success " + c);
		}

		public void paymentError(PaymentErrorMsg e) {
			heard.add("error " + e);
		}
	};

	@Before
	public void session() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setDeviceId("860000000000001");
		// Both statics are cleared so that openPay's wait on wechat_key and the listener check in
		// the first test only see values set during this test.
		ChargeActivity.paymentListener = null;
		YXFAppService.wechat_key = null;
		user = loginAs("player1", "pass123");
		YXFAppService.ptbkey = user.memkey; // the login reply's memkey, as LoginActivity keeps it
		// Only onPayResult is recorded; the login, register, role, switch and logout callbacks do
		// nothing here.
		YXFSDKManager.getInstance(game).setSDKListener(new YXFSDKListener() {
			public void onPayResult(PayResult r) {
				heard.add("result " + r);
			}

			public void onLoginResult(LoginResult r) {
			}

			public void onRegitserResult(RegisterResult r) {
			}

			public void onRoleResult(RoleResult r) {
			}

			public void onSwitchResult() {
			}

			public void onLoginOut() {
			}
		});
	}

	/** showPay for 6 yuan, then the pay screen it opens (with the IpayNow key fetched). */
	private ChargeActivity openPay() throws Exception {
		// The money is "6". The product name, product description and attach values come back
		// later as the intent extras productname, productdesc and attach.
		YXFSDKManager.getInstance(game).showPay(game, "r*1", "6", "s1", "钻石", "60钻石", "o-9", payListener);
		ChargeActivity c = next(game, ChargeActivity.class);
		// The IpayNow key arrives from a background request after the screen opens; waiting for it
		// keeps later payment steps from starting before the key is there.
		waitFor(() -> YXFAppService.wechat_key != null);
		return c;
	}

	/** Picks a method on the pay screen and goes on to its screen. */
	private <T extends Activity> T choose(String row, Class<T> cls) throws Exception {
		ChargeActivity c = openPay();
		// A method row must be selected before "btn_goto_pay" will move on, as the first test's
		// toast shows.
		v(c, row).performClick();
		v(c, "btn_goto_pay").performClick();
		return next(c, cls);
	}

	private static String dialogText() {
		// The message of the latest dialog sits in its view with id "tv_qq", looked up by name in
		// the dialog's own resources.
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(d.getContext().getResources().getIdentifier("tv_qq", "id",
				d.getContext().getPackageName()))).getText().toString();
	}

	@Test
	public void payScreenShowsOrderInEachFormAndChecksInput() throws Exception {
		YXFSDKManager sdk = YXFSDKManager.getInstance(game);
		// showPay checks the login first and shows a toast instead of opening the pay screen.
		YXFAppService.isLogin = false;
		sdk.showPay(game, "r1", "6", "s1", "钻石", "60钻石", "o-9", payListener);
		assertEquals("请先登录！", lastToast());
		YXFAppService.isLogin = true;
		// A money value with a non-digit character, such as "6元", is refused with a toast.
		sdk.showPay(game, "r1", "6元", "s1", "钻石", "60钻石", "o-9", payListener);
		assertEquals("请输入金额,金额为数字", lastToast());

		ChargeActivity c = openPay();
		assertEquals("player1", text(c, "tv_username"));
		assertEquals("6", text(c, "tv_money"));
		// The key fetched is the first element of the server's IpayNow entry for game 2001.
		assertEquals(server.pay.nowpay.get("2001")[0], YXFAppService.wechat_key);
		v(c, "btn_goto_pay").performClick();
		assertEquals("请选择支付方式", lastToast());

		// The eight-argument form also takes a URL before the attach value.
		sdk.showPay(game, "r1", "8", "s1", "钻石", "80钻石", "http://cb", "o-9", payListener);
		assertEquals("8", text(next(game, ChargeActivity.class), "tv_money"));
		sdk.showPay(game, "r1", "9", "s1", "钻石", "90钻石", "o-9");
		assertEquals("9", text(next(game, ChargeActivity.class), "tv_money"));
		assertTrue(ChargeActivity.paymentListener == payListener); // the 7-argument form keeps the last one
	}

	@Test
	public void alipaySignsAndRecordsTheOrderAndReportsTheAnswer() throws Exception {
		// With no result set for PayTask, Alipay answers with code 6001, and the game hears
		// paymentError and then onPayResult.
		AlipayActivity a = choose("alipy", AlipayActivity.class);
		waitFor(() -> heard.size() == 2);
		assertEquals("error PaymentErrorMsg [code=6001, msg=用户中途取消, money=6]", heard.get(0));
		assertEquals("result PayResult [code=6001, msg=用户中途取消, money=6]", heard.get(1));
		assertTrue(a.isFinishing());

		String info = PayTask.getLastOrderInfo();
		// at + 7 skips the seven characters of &sign=" so the substring runs to the closing quote;
		// the value is URL-decoded and then Base64-decoded.
		int at = info.indexOf("&sign=\"");
		String sign = URLDecoder.decode(info.substring(at + 7, info.indexOf('"', at + 7)), "UTF-8");
		Signature check = Signature.getInstance("SHA1withRSA");
		check.initVerify(server.pay.alipayKeys.getPublic());
		// The signed text is everything before &sign, verified with SHA1withRSA against the
		// server's Alipay public key.
		check.update(info.substring(0, at).getBytes("UTF-8"));
		assertTrue(check.verify(Base64.getDecoder().decode(sign)));
		SdkServer.Order o = server.orders.get(0);
		assertTrue(info.contains("out_trade_no=\"" + o.orderid + "\"") && info.contains("total_fee=\"6\""));
		// The cancelled payment still left an order on the server with the Alipay pay type, money
		// 6 and status 0.
		assertEquals("支付宝 6 0 player1", o.paytype + " " + o.money + " " + o.status + " " + o.username);

		// resultStatus 9000 makes the next payment succeed, so paymentSuccess is heard and a
		// second order is recorded.
		PayTask.setNextResult("resultStatus={9000};memo={支付成功};result={}");
		choose("alipy", AlipayActivity.class);
		waitFor(() -> heard.size() == 4);
		assertEquals("success PaymentCallback [money=6, msg=支付成功]", heard.get(2));
		assertEquals(2, server.orders.size());
	}

	@Test
	public void wechatPaysThroughIpayNowWithTheServersSignature() throws Exception {
		NowPayActivity n = choose("wechat", NowPayActivity.class);
		waitFor(() -> heard.size() == 2);
		assertEquals("error PaymentErrorMsg [code=2, msg=支付取消, money=6]", heard.get(0));
		assertEquals("result PayResult [code=2, msg=支付取消, money=6]", heard.get(1));
		assertTrue(n.isFinishing());
		String msg = IpaynowPlugin.getLastPayMessage();
		String pre = msg.substring(0, msg.indexOf("&mhtSignature="));
		// The message must end with the server's signature over everything before &mhtSignature,
		// followed by the MD5 sign type.
		assertEquals(pre + "&mhtSignature=" + server.pay.nowpaySign("2001", pre) + "&mhtSignType=MD5", msg);
		SdkServer.Order o = server.orders.get(0);
		// IpayNow is sent the amount in hundredths: 6 yuan × 100 = 600.
		assertTrue(pre.contains("mhtOrderNo=" + o.orderid) && pre.contains("mhtOrderAmt=600"));
		assertEquals("微信 6 0", o.paytype + " " + o.money + " " + o.status);
	}

	@Test
	public void wechatReportsTheFailureAndClosesWhenNoOrderIsMade() throws Exception {
		ChargeActivity c = openPay();
		YXFAppService.wechat_key = "0"; // not the game's IpayNow app id: the server refuses the order
		v(c, "wechat").performClick();
		v(c, "btn_goto_pay").performClick();
		NowPayActivity n = next(c, NowPayActivity.class);
		waitFor(() -> heard.size() == 2);
		assertEquals("订单错误", lastToast());
		// The error text has an empty code and an empty message before "==", followed by the
		// server's refusal.
		assertEquals("error PaymentErrorMsg [code=3, msg=错误编码：     错误信息：==订单错误, money=6]", heard.get(0));
		assertTrue(n.isFinishing());

		c = openPay();
		// With no active network, the WeChat screen reports Tip.NET_WORSE; the second attempt's
		// onPayResult is the fourth entry in heard.
		shadowOf((ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		v(c, "wechat").performClick();
		v(c, "btn_goto_pay").performClick();
		n = next(c, NowPayActivity.class);
		assertEquals(Tip.NET_WORSE, lastToast());
		assertEquals("result PayResult [code=3, msg=错误编码：     错误信息：==" + Tip.NET_WORSE + ", money=6]", heard.get(3));
		assertTrue(n.isFinishing());
	}

	@Test
	public void platformCurrencyPaysFromTheBalanceOrSendsToTopUp() throws Exception {
		// With a zero balance, paying shows a toast, opens the top-up web page and creates no
		// order.
		PtbActivity p = choose("fan", PtbActivity.class);
		v(p, "tv_pay").performClick();
		assertEquals("余额不足，请充值", lastToast());
		ChargeWebActivity w = next(p, ChargeWebActivity.class);
		assertEquals("通用Fan团充值", text(w, "title"));
		String url = shadowOf((WebView) v(w, "webview")).getLastLoadedUrl();
		assertTrue(url, url.startsWith("https://www.pay-portal.example/apppay/pay2.php?gameid=2001&username=player1&"));
		assertTrue(server.orders.isEmpty());

		// The server balance is raised to 100, and a refresh brings it into YXFAppService.ttb
		// before paying.
		user.ptb = 100;
		p = choose("fan", PtbActivity.class);
		v(p, "tv_refresh").performClick();
		waitFor(() -> YXFAppService.ttb == 100);
		v(p, "tv_pay").performClick();
		waitFor(() -> heard.size() == 2);
		assertEquals("success PaymentCallback [money=6, msg=通用饭团充值成功]", heard.get(0));
		assertEquals("result PayResult [code=1, msg=支付成功, money=6]", heard.get(1));
		// A 6-yuan payment takes 60 from the balance: 100 − 60 = 40.
		assertEquals(40, user.ptb);
		// The order is recorded with status 1 and a recharge flag of false.
		assertEquals("通用饭团 6 1 false", server.orders.get(0).paytype + " " + server.orders.get(0).money + " "
				+ server.orders.get(0).status + " " + server.orders.get(0).recharge);
		assertEquals("通用饭团充值成功,谢谢您的支持", dialogText());
		Dialog d = ShadowDialog.getLatestDialog();
		// Confirming the success dialog finishes the payment screen.
		d.findViewById(p.getResources().getIdentifier("btn_sure", "id", p.getPackageName())).performClick();
		assertTrue(p.isFinishing());

		// 40 left on the server, the screen still shows 100: the server refuses
		p = choose("fan", PtbActivity.class);
		// The screen still shows 100, so the client sends the payment; the server refuses with
		// code -3, keeps the balance at 40 and marks the order with status 2.
		v(p, "tv_pay").performClick();
		waitFor(() -> heard.size() == 4);
		assertEquals("error PaymentErrorMsg [code=-3, msg=余额不足, money=6]", heard.get(2));
		assertEquals("result PayResult [code=-3, msg=余额不足, money=6]", heard.get(3));
		assertTrue(dialogText().startsWith("如有问题,请联系客服"));
		assertEquals(40, user.ptb);
		assertEquals(2, server.orders.get(1).status);
	}

	@Test
	public void gameCurrencyPaysFromItsBalanceAndShowsARefusal() throws Exception {
		// With a zero game-currency balance, paying stops at a toast before any order is made.
		GameCurrencyActivity g = choose("gamepay", GameCurrencyActivity.class);
		v(g, "tv_pay").performClick();
		assertEquals("余额不足，请充值", lastToast());
		assertTrue(server.orders.isEmpty());

		user.yxb.put("2001", 100);
		v(g, "tv_refresh").performClick();
		waitFor(() -> YXFAppService.yxb == 100);
		v(g, "tv_pay").performClick();
		waitFor(() -> heard.size() == 2);
		assertEquals("success PaymentCallback [money=6, msg=专用饭团充值成功]", heard.get(0));
		// As with the platform currency, 6 yuan costs 60: 100 − 60 = 40.
		assertEquals(40, (int) user.yxb.get("2001"));
		assertEquals("专用饭团充值成功,谢谢您的支持", dialogText());

		// spent elsewhere since the last refresh: the server refuses
		g = choose("gamepay", GameCurrencyActivity.class);
		// The server balance drops to 30 after the screen opened, so the screen still shows 100
		// and sends the payment.
		user.yxb.put("2001", 30);
		v(g, "tv_pay").performClick();
		waitFor(() -> heard.size() == 4);
		assertEquals("error PaymentErrorMsg [code=-3, msg=余额不足, money=6]", heard.get(2));
		assertEquals("result PayResult [code=-3, msg=余额不足, money=6]", heard.get(3));
		assertTrue(dialogText().startsWith("充值失败，请联系客服"));
		// The refused payment leaves the balance at 30 and marks the order with status 2.
		assertEquals(30, (int) user.yxb.get("2001"));
		assertEquals(2, server.orders.get(1).status);
	}

	@Test
	public void refreshShowsTheBalanceAndThrottles() throws Exception {
		user.ptb = 50;
		user.yxb.put("2001", 70);
		PtbActivity p = choose("fan", PtbActivity.class);
		v(p, "tv_refresh").performClick();
		// The refresh result shows in "tv_ttb_rest", filled by a background request.
		waitFor(() -> "50".equals(text(p, "tv_ttb_rest")));
		assertEquals("余额刷新成功", lastToast());
		// A second tap straight after the first is throttled with a toast instead of a new
		// request.
		v(p, "tv_refresh").performClick();
		assertEquals("您点击频率太快，请休息几秒钟", lastToast());

		GameCurrencyActivity g = choose("gamepay", GameCurrencyActivity.class);
		v(g, "tv_refresh").performClick();
		waitFor(() -> "70".equals(text(g, "tv_ttb_rest")));
		assertEquals("余额刷新成功", lastToast());
	}

	@Test
	public void menuOpensInstructionsAndCustomerServiceWhichReturns() throws Exception {
		ChargeActivity c = openPay();
		// "iv_ingame" opens a popup menu: item 1 opens the payment instructions page and item 0
		// opens customer service.
		v(c, "iv_ingame").performClick();
		ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(c.getResources().getIdentifier("lv_menu", "id", c.getPackageName()));
		menu.performItemClick(null, 1, 1);
		ChargeWebActivity w = next(c, ChargeWebActivity.class);
		assertEquals("充值说明", text(w, "title"));
		assertEquals("https://api.sdk-vendor.example/sdk/pay_des.html",
				shadowOf((WebView) v(w, "webview")).getLastLoadedUrl());
		// Opening the instructions page finishes the pay screen.
		assertTrue(c.isFinishing());

		c = openPay();
		v(c, "iv_ingame").performClick();
		menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(c.getResources().getIdentifier("lv_menu", "id", c.getPackageName()));
		menu.performItemClick(null, 0, 0);
		CustomerServiceActivity cs = next(c, CustomerServiceActivity.class);
		// Back from customer service starts a new ChargeActivity that carries the same order
		// extras.
		cs.onBackPressed();
		ChargeActivity back = next(cs, ChargeActivity.class);
		assertEquals("6", text(back, "tv_money"));
		assertEquals("钻石 60钻石 o-9", back.getIntent().getStringExtra("productname") + " "
				+ back.getIntent().getStringExtra("productdesc") + " " + back.getIntent().getStringExtra("attach"));
	}

	@Test
	public void closingThePayScreenBringsBackTheBallWithoutCallback() throws Exception {
		ChargeActivity c = openPay();
		// Once the pay screen has settled, the float ball's view is detached.
		settle();
		View ball = (View) field(FloatManager.getInstance(game), "mView");
		assertEquals(null, ball.getParent());
		// A volume key press does not close the pay screen.
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
		c.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_VOLUME_DOWN));
		assertFalse(c.isFinishing());
		// Closing with "tv_back" reattaches the ball, makes it visible again and sends no payment
		// callback.
		v(c, "tv_back").performClick();
		settle();
		assertTrue(c.isFinishing());
		assertTrue(ball.getParent() != null);
		assertEquals(View.VISIBLE, ((View) field(FloatManager.getInstance(game), "mFloatView")).getVisibility());
		assertTrue(heard.isEmpty());
	}

	private static Object field(Object o, String name) throws Exception {
		// getDeclaredField only searches the object's own class, so the field must be declared
		// there and not in a superclass.
		java.lang.reflect.Field f = o.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(o);
	}
}
