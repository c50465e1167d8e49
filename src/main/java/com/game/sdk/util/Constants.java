/*
 * Holds the SDK's shared constants: resource type names, server endpoint URLs, key strings and
 * event type codes. Apart from URL_NOWPAY_URL and TEST, every endpoint is built by appending a
 * path to LINK, either directly or through FORMAL, which equals LINK. One system property
 * therefore moves all of them.
 */
package com.game.sdk.util;

public class Constants {

	/**
	 * These are Android resource type names, in the form used when a resource is looked up by name
	 * and type.
	 */
	public final class Resouce {
		public final static String LAYOUT = "layout";
		public final static String STYLE = "style";
		public final static String ID = "id";
		public final static String DRAWABLE = "drawable";
		public final static String ANIM = "anim";
	}

	public static final String TEST = "http://192.168.2.76:8001";
	// 服务器地址：系统属性 yxf.server，默认正式地址
	public static final String LINK = System.getProperty("yxf.server", "http://api.sdkhost.example");
	public static final String FORMAL = LINK;
	/**
	 * A complete literal, so it does not follow the yxf.server property.
	 */
	public static final String URL_NOWPAY_URL = "http://api.sdkhost.example/sdk/nowpay/api/notify.php";
	public static final String URL_CHARGER_NOWPAY = FORMAL
			+ "/sdk/nowpay/nowpay.php";
	public static final String URL_USER_PAYTTB = FORMAL
			+ "/sdk/gamepay/getGameGold.php";
	public static final String URL_USER_GAMEPAY = FORMAL
			+ "/sdk/gamepay/gamePay.php";
	public static final String URL_USER_CHAGETTB = FORMAL
			+ "/sdk/ttbpay/ttbnew.php";
	public static final String URL_NOTIFY_URL = FORMAL
			+ "/sdk/alipay/notify_url.php";
	public static final String URL_GETSERVICE_TELANDQQ = FORMAL
			+ "/sdk/getKefu.php";
	public static final String URL_USER_LOGIN_OUT = FORMAL
			+ "/sdk/logout.php";
	public final static String URL_USER_EXPLAIN = LINK + "/sdk/pay_des.html";
	public final static String GET_USER_GAMEINFO = LINK + "/sdk/ad/adservice.php";
	public final static String USERCENTER = LINK + "/sdk/cyfloatapi/phpservice.php";

	public final static String UPLOADFILE = LINK + "/sdk/cyfloatapi/user_upload_file.php";
	public static final String CONFIG = "config";
	public static final String ISREMEBERPAS = "is_remeber_pas";
	public static final String ISSHOWFLOATTIP = "is_show_float_tip";
	public static final String ISSHOWQUIKLOGIN = "is_show_quik_login";
	public static final String ISINIT = "isinit";
	public static final String ISFIRST_INSTALL = "isfirst_install_config";
	
	public final static String URL_USERPROCLAMATION = LINK + "/sdk/getuserproinfo.php";
	
	/**
	 * Distinct event codes from 1 to 8. FanActivityStub passes 5, the exit-game code, when the
	 * activity is destroyed.
	 */
	public static final int TYPE_CREATE_ROLE = 1;
	public static final int TYPE_SELECT_SERVER = 2;
	public static final int TYPE_ENTER_GAME = 3;
	public static final int TYPE_LEVEL_UP = 4;
	public static final int TYPE_EXIT_GAME = 5;
	public static final int TYPE_LOGIN_SUCCESS = 6;
	public static final int TYPE_REGISTER_SUCCESS = 7;
    public static final int TYPE_INIT_SUCCESS = 8;
    
}
