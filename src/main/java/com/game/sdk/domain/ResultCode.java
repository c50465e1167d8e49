/*
 * Turns JSON replies from the game server into one mutable result object whose public fields
 * callers read afterwards. Each parsing method handles one kind of reply: it reads a fixed set of
 * keys, writes only its own fields plus code and msg, and leaves every other field as it was, so a
 * reused instance mixes values from earlier replies. A missing or JSON-null scalar key becomes 0,
 * -1 or an empty string instead of failing. Every parsing method catches JSONException, prints it
 * and returns, so a bad key leaves the fields written before it set and the later ones untouched.
 * The upload parser also copies the icon into the shared YXFAppService.userinfo.
 */
package com.game.sdk.domain;

import android.text.TextUtils;

import com.game.sdk.YXFAppService;
import com.lidroid.xutils.util.LogUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * No constructor is declared, so int and long fields start at 0 and reference fields at null until
 * a parser writes them; a caller should check code before relying on any other field.
 */
public class ResultCode implements JsonParseInterface, Serializable {
    /**
     * Written by every parser. An absent or null key gives 0, so 0 cannot tell a missing code from
     * a server code of 0; loginAccount only reads its list when this is 1.
     */
    public int code;
    public String msg;
    public String url;
    /**
     * Filled only by parseYXBJson, from key "b".
     */
    public int ptb;// 平台币
    public String username;
    public String password;
    public String sign;
    /**
     * Written from key "e", "login_time" or "reg_time" depending on the parser, so after Register
     * it holds a registration time rather than a login time.
     */
    public long logintime;
    public int yxb;// 游戏币
    public String orderid;// 订单号
    /**
     * Created only by loginAccount and only when code is 1; in every other case it keeps its
     * previous value, which on a new instance is null.
     */
    public List<UserInfo> userList;// 一个手机号对应多个用户
    public String email;
    /**
     * popupNotice fills this single entry, while the Proclamation method fills the list below and
     * never touches this field.
     */
    public Proclamation proclamation;
    public List<Proclamation> proclamations;
    /**
     * Prefix of every log line written here; as a static field it is not part of the serialized
     * state.
     */
    private static final String TAG = "-----ResultCode-----";
    public String emailCode;// 验证码
    public String phone;
    public String sessionId;
    public String smscode;
    public String gameName;
    public String ptbkey;
    public String userIcon;
    public String userid;
    public String share_url;
    public String share_tip;
    public String wechat_key;
    // 礼包
    public GiftInfo giftInfo;
    /**
     * GiftList rebuilds this list and logLists together; GiftContent and GiftPickUp write giftInfo
     * instead.
     */
    public List<GiftInfo> giftInfos;
    public List<LogList> logLists;
    public String share;
    // 支付宝
    public String partner;
    public String seller_email;
    public String private_key;
    /**
     * Filled only by getAlipayInfo, together with partner, seller_email and private_key.
     */
    public String token;
    public String data;
    // 充值记录
    public List<Order> orders;
    public String pay;

    @Override
    public void parseJson(JSONObject json) {
        try {
            // Single-letter keys are read here, and parseYXBJson and parseTTBJson reuse the same
            // letters for different fields, so the key-to-field mapping belongs to each method and
            // cannot be shared.
            code = json.isNull("a") ? 0 : json.getInt("a");
            username = json.isNull("b") ? "" : json.getString("b");
            password = json.isNull("c") ? "" : json.getString("c");
            sign = json.isNull("d") ? "" : json.getString("d");
            // optString returns "" for an absent key or an empty string value; checking it first
            // avoids getLong on "", which would throw and abort before msg is read. Example:
            // {"a":1,"e":"","f":"ok"} leaves logintime at 0 and msg as "ok".
            if ("".equals(json.optString("e"))) {
                logintime = 0;
            } else {
                // A number or numeric string such as "1700" becomes a long here; any other text
                // throws and skips msg.
                logintime = json.isNull("e") ? 0 : json.getLong("e");
            }
            msg = json.isNull("f") ? "" : json.getString("f");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void loginoutJson(JSONObject json) {
        try {
            // Same two-field shape as parseNowPayJson, with msg under key "b".
            code = json.isNull("a") ? 0 : json.getInt("a");
            msg = json.isNull("b") ? "" : json.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseYXBJson(JSONObject json) {
        try {
            // Here "b" and "c" must be numeric, so a non-numeric value throws and leaves yxb and
            // msg from earlier calls.
            code = json.isNull("a") ? 0 : json.getInt("a");
            ptb = json.isNull("b") ? 0 : json.getInt("b");
            yxb = json.isNull("c") ? 0 : json.getInt("c");
            msg = json.isNull("d") ? "" : json.getString("d");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseNowPayJson(JSONObject json) {
        try {
            code = json.isNull("a") ? 0 : json.getInt("a");
            // Only code and msg, under keys "a" and "b".
            msg = json.isNull("b") ? "" : json.getString("b");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void parseTTBJson(JSONObject json) {
        try {
            // Key "b" holds the order id here, unlike parseJson where it fills username; getString
            // also turns a numeric value into text.
            code = json.isNull("a") ? 0 : json.getInt("a");
            orderid = json.isNull("b") ? "" : json.getString("b");
            msg = json.isNull("c") ? "" : json.getString("c");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取手机号绑定用户名及密码
     * 
     * @param json
     */
    public void getUserPwdMobile(JSONObject json) {
        try {
            // Only code and msg are read from this reply; the username, password and phone fields
            // are left unchanged.
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取邮箱号绑定用户名及密码
     * 
     * @param json
     */
    public void getUserPwdEmail(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            // The email is overwritten with "" when the key is absent, so a value from an earlier
            // reply does not survive this call.
            email = json.isNull("email") ? "" : json.getString("email");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 找回密码
     * 
     * @param json
     */
    public void ForGetJson(JSONObject json) {
        try {
            // The whole reply is logged before parsing, so this line appears even when a later key
            // throws.
            LogUtils.i(TAG + "找回密码------json = " + json);
            code = json.isNull("code") ? 0 : json.getInt("code");
            // The "mobile" key lands in phone, the same field smsLogin and getMobileSms write.
            phone = json.isNull("mobile") ? "" : json.getString("mobile");
            email = json.isNull("email") ? "" : json.getString("email");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取短信验证码
     * 
     * @param json
     */
    public void getMobileSms(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            phone = json.isNull("mobile") ? "" : json.getString("mobile");
            // getEmailCode writes sessionId too, so whichever of the two ran last decides its
            // value.
            sessionId = json.isNull("sessionid") ? "" : json.getString("sessionid");
            smscode = json.isNull("smscode") ? "" : json.getString("smscode");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询用户进游戏信息
     * 
     * @param json
     */
    public void getUserGameInfo(JSONObject json) {
        try {
            // Only code and msg are stored; no other field of the reply is kept.
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 查询微信支付appid
     * 
     * @param json
     */
    public void getWxInfo(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            // The server's "appid" value is stored in wechat_key.
            wechat_key = json.isNull("appid") ? "" : json.getString("appid");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 登录接口
     * 
     * @param json
     */
    public void userLogin(JSONObject json) {
        try {
            // Eleven keys fill the login fields in order; if any one holds the wrong type, every
            // later field, msg included, keeps its earlier value.
            code = json.isNull("code") ? 0 : json.getInt("code");
            username = json.isNull("username") ? "" : json.getString("username");
            sign = json.isNull("sign") ? "" : json.getString("sign");
            // Read with getInt and widened into the long field, whereas Register reads reg_time
            // with getLong.
            logintime = json.isNull("login_time") ? 0 : json.getInt("login_time");
            // The "memkey" value is stored in ptbkey.
            ptbkey = json.isNull("memkey") ? "" : json.getString("memkey");
            phone = json.isNull("mobile") ? "" : json.getString("mobile");
            email = json.isNull("email") ? "" : json.getString("email");
            gameName = json.isNull("gameName") ? "" : json.getString("gameName");
            userIcon = json.isNull("usericon") ? "" : json.getString("usericon");
            userid = json.isNull("userid") ? "" : json.getString("userid");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 短信登录接口
     * 
     * @param json
     */
    public void smsLogin(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            username = json.isNull("username") ? "" : json.getString("username");
            // Same keys as userLogin plus password, which userLogin never writes.
            password = json.isNull("password") ? "" : json.getString("password");
            sign = json.isNull("sign") ? "" : json.getString("sign");
            logintime = json.isNull("login_time") ? 0 : json.getInt("login_time");
            ptbkey = json.isNull("memkey") ? "" : json.getString("memkey");
            phone = json.isNull("mobile") ? "" : json.getString("mobile");
            email = json.isNull("email") ? "" : json.getString("email");
            gameName = json.isNull("gameName") ? "" : json.getString("gameName");
            userIcon = json.isNull("usericon") ? "" : json.getString("usericon");
            userid = json.isNull("userid") ? "" : json.getString("userid");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // Logged after msg, so it runs only if every key above parsed.
            LogUtils.i(TAG + "smsLogin---------logintime = " + logintime);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 通过手机获取用户名列表(返回用户列表)
     * 
     * @param json
     */
    public void loginAccount(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            LogUtils.i(TAG + "loginAccount--------- code = " + code);
            // Only a code of 1 reads the list; any other code returns with userList unchanged.
            // getJSONArray throws when "userList" is absent, which is caught before a new list is
            // assigned.
            if (code == 1) {
                JSONArray userListarray = json.getJSONArray("userList");
                // Replaced before filling, so entries from an earlier call are dropped; if an
                // element fails to parse, the list keeps only the entries added before it.
                userList = new ArrayList<UserInfo>();
                for (int i = 0; i < userListarray.length(); i++) {
                    JSONObject object = userListarray.getJSONObject(i);
                    UserInfo userInfo = new UserInfo();
                    // Each entry keeps username and password as strings, "" when null or absent.
                    userInfo.username = object.isNull("username") ? "" : object.getString("username");
                    userInfo.password = object.isNull("password") ? "" : object.getString("password");
                    userList.add(userInfo);
                }
                // Logging pass only; it runs after the whole array parsed.
                for (int i = 0; i < userList.size(); i++) {
                    LogUtils.i(TAG + "获取绑定的用户名---userList = " + userList.get(i).username);
                }
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 注册接口
     * 
     * @param json
     */
    public void Register(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            username = json.isNull("username") ? "" : json.getString("username");
            sign = json.isNull("sign") ? "" : json.getString("sign");
            // getLong keeps a registration time beyond int range whole.
            logintime = json.isNull("reg_time") ? 0 : json.getLong("reg_time");
            ptbkey = json.isNull("memkey") ? "" : json.getString("memkey");
            phone = json.isNull("mobile") ? "" : json.getString("mobile");
            email = json.isNull("email") ? "" : json.getString("email");
            gameName = json.isNull("gameName") ? "" : json.getString("gameName");
            userIcon = json.isNull("usericon") ? "" : json.getString("usericon");
            userid = json.isNull("userid") ? "" : json.getString("userid");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * 邮箱发送验证码
     * 
     * @param json
     */
    public void getEmailCode(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            email = json.isNull("email") ? "" : json.getString("email");
            sessionId = json.isNull("sessionid") ? "" : json.getString("sessionid");
            // sessionId here is the same field getMobileSms writes.
            emailCode = json.isNull("emailCode") ? "" : json.getString("emailCode");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享
     * 
     * @param json
     */
    public void userShare(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            // userShare writes share, while shareLink writes share_url and share_tip; neither
            // clears the other's fields.
            share = json.isNull("share") ? "" : json.getString("share");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void shareLink(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            share_url = json.isNull("share_url") ? "" : json.getString("share_url");
            // Key "tip" lands in share_tip.
            share_tip = json.isNull("tip") ? "" : json.getString("tip");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 修改密码
     * 
     * @param json
     */
    public void EditPas(JSONObject json) {
        try {
            // Only code and msg are stored.
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 手机绑定
     * 
     * @param json
     */
    public void PhoneBound(JSONObject json) {
        try {
            // Only code and msg are stored; the phone field is not updated here.
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 上传头像
    public void uploadfile(JSONObject json) {
        try {
            code = json.isNull("code") ? 0 : json.getInt("code");
            userIcon = json.isNull("userIcon") ? "" : json.getString("userIcon");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // Copies the icon into the shared YXFAppService.userinfo regardless of code, so that
            // object must be non-null before this call; an absent key copies "" and clears the
            // shared icon.
            YXFAppService.userinfo.userIcon = userIcon;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 礼包中心
    public void GiftList(JSONObject json) {
        try {
            LogUtils.i(TAG + "礼包中心---Gift");
            code = json.isNull("code") ? 0 : json.getInt("code");
            LogUtils.i(TAG + "礼包中心---Gift---code = " + code);
            gameName = json.isNull("gameName") ? "" : json.getString("gameName");
            LogUtils.i(TAG + "礼包中心---Gift---gameName = " + gameName);
            msg = json.isNull("msg") ? "" : json.getString("msg");
            LogUtils.i(TAG + "礼包中心---Gift---msg = " + msg);
            // Both arrays are fetched before either list is created, so a missing "giftList" or
            // "logList" throws after gameName and msg are set and leaves giftInfos and logLists as
            // they were.
            JSONArray GiftListarray = json.getJSONArray("giftList");
            JSONArray LogListarray = json.getJSONArray("logList");
            giftInfos = new ArrayList<GiftInfo>();
            logLists = new ArrayList<LogList>();
            // Gift entries keep only id and title.
            for (int i = 0; i < GiftListarray.length(); i++) {
                JSONObject object = GiftListarray.getJSONObject(i);
                GiftInfo giftInfo = new GiftInfo();
                giftInfo.id = object.isNull("id") ? "" : object.getString("id");
                giftInfo.title = object.isNull("title") ? "" : object.getString("title");
                giftInfos.add(giftInfo);
            }

            for (int i = 0; i < LogListarray.length(); i++) {
                JSONObject object = LogListarray.getJSONObject(i);
                LogList logList = new LogList();
                // The log entry's "code" is kept as a string in LogList.code, separate from the
                // reply's int code above.
                logList.code = object.isNull("code") ? "" : object.getString("code");
                logList.title = object.isNull("title") ? "" : object.getString("title");
                logLists.add(logList);
            }

            // Logging only; prints id and title of each parsed entry.
            for (int i = 0; i < giftInfos.size(); i++) {
                LogUtils.i(TAG + "礼包中心---giftInfos = " + giftInfos.get(i).id);
                LogUtils.i(TAG + "礼包中心---giftInfos = " + giftInfos.get(i).title);
            }
            for (int i = 0; i < logLists.size(); i++) {
                LogUtils.i(TAG + "礼包中心---logLists = " + logLists.get(i).code);
                LogUtils.i(TAG + "礼包中心---logLists = " + logLists.get(i).title);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 礼包中心内容
    public void GiftContent(JSONObject json) {
        try {
            LogUtils.i(TAG + "礼包中心---Gift");
            code = json.isNull("code") ? 0 : json.getInt("code");
            LogUtils.i(TAG + "礼包中心---Gift---code = " + code);
            msg = json.isNull("msg") ? "" : json.getString("msg");
            LogUtils.i(TAG + "礼包中心---Gift---msg = " + msg);
            // The new GiftInfo replaces the old one before giftData is read, so a missing
            // "giftData" object leaves a gift holding only remainGif, showCode and activationCode.
            giftInfo = new GiftInfo();
            giftInfo.remainGif = json.isNull("remainGif") ? "" : json.getString("remainGif");
            giftInfo.showCode = json.isNull("showCode") ? "" : json.getString("showCode");
            giftInfo.activationCode = json.isNull("activationCode") ? "" : json.getString("activationCode");
            // getJSONObject throws if "giftData" is absent or not an object; the caught exception
            // skips the fields below.
            JSONObject jsonObject = json.getJSONObject("giftData");// 礼包数据
            LogUtils.i(TAG + "礼包中心---Gift---jsonObject = " + jsonObject);
            giftInfo.id = jsonObject.isNull("id") ? "" : jsonObject.getString("id");
            giftInfo.title = jsonObject.isNull("title") ? "" : jsonObject.getString("title");
            giftInfo.gameid = jsonObject.isNull("gameid") ? "" : jsonObject.getString("gameid");
            giftInfo.content = jsonObject.isNull("content") ? "" : jsonObject.getString("content");
            giftInfo.method = jsonObject.isNull("method") ? "" : jsonObject.getString("method");
            giftInfo.starttime = jsonObject.isNull("starttime") ? "" : jsonObject.getString("starttime");
            giftInfo.endtime = jsonObject.isNull("endtime") ? "" : jsonObject.getString("endtime");
            // total stays a string, like every gift field here.
            giftInfo.total = jsonObject.isNull("total") ? "" : jsonObject.getString("total");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public void GiftPickUp(JSONObject json) {
        try {
            LogUtils.i(TAG + "礼包中心---Gift");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // Replaces giftInfo with a fresh object, so details set by GiftContent are lost and
            // only activationCode is kept.
            giftInfo = new GiftInfo();
            giftInfo.activationCode = json.isNull("activationCode") ? "" : json.getString("activationCode");
            LogUtils.i(TAG + "礼包中心---Gift---activationCode = " + giftInfo.activationCode);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 查看公告
    public void userViewNotice(JSONObject json) {
        try {
            LogUtils.i(TAG + "查看公告");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // An absent count gives 0 here, whereas redNotices uses -1.
            redNoticesCount = json.isNull("redNoticesCount") ? 0 : json.getInt("redNoticesCount");
            LogUtils.i(TAG + "查看公告---redNoticesCount = " + redNoticesCount);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 公告消息红点
    public int redNoticesCount;

    public void redNotices(JSONObject json) {
        try {
            LogUtils.i(TAG + "公告消息红点");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // -1 marks a reply without a count, so callers can tell it apart from a real count of
            // 0.
            redNoticesCount = json.isNull("redNoticesCount") ? -1 : json.getInt("redNoticesCount");
            LogUtils.i(TAG + "公告消息红点---redNoticesCount = " + redNoticesCount);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 支付宝
    public void getAlipayInfo(JSONObject json) {
        try {
            LogUtils.i(TAG + "支付宝");
            // The four payment settings are stored as given, each "" when its key is absent or
            // null.
            code = json.isNull("code") ? 0 : json.getInt("code");
            partner = json.isNull("partner") ? "" : json.getString("partner");
            seller_email = json.isNull("seller_email") ? "" : json.getString("seller_email");
            private_key = json.isNull("private_key") ? "" : json.getString("private_key");
            token = json.isNull("token") ? "" : json.getString("token");
            msg = json.isNull("msg") ? "" : json.getString("msg");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    // 真正的去支付宝
    public void goAlipay(JSONObject json) {
        try {
            LogUtils.i(TAG + "支付宝");
            code = json.isNull("code") ? 0 : json.getInt("code");
            // The "pay" value is stored as given, "" when absent.
            pay = json.isNull("pay") ? "" : json.getString("pay");
            msg = json.isNull("msg") ? "" : json.getString("msg");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 公告
    public void Proclamation(JSONObject json) {
        try {
            LogUtils.i(TAG + "公告---Proclamation");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");

            // A missing "noticesList" throws before the new list is built, leaving proclamations
            // unchanged.
            JSONArray proclamationarray = json.getJSONArray("noticesList");
            proclamations = new ArrayList<Proclamation>();
            for (int i = 0; i < proclamationarray.length(); i++) {
                JSONObject object = proclamationarray.getJSONObject(i);
                // This local variable hides the field of the same name, so the single proclamation
                // field is not written by this loop.
                Proclamation proclamation = new Proclamation();
                proclamation.proid = object.isNull("id") ? "" : object.getString("id");
                proclamation.title = object.isNull("title") ? "" : object.getString("title");
                proclamation.popup = object.isNull("popup") ? "" : object.getString("popup");
                proclamation.content = object.isNull("content") ? "" : object.getString("content");
                proclamation.createtime = object.isNull("createtime") ? "" : object.getString("createtime");
                // type is read only for list entries; popupNotice does not set it.
                proclamation.type = object.isNull("type") ? "" : object.getString("type");
                proclamations.add(proclamation);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 推送公告
    public void popupNotice(JSONObject json) {
        try {
            LogUtils.i(TAG + "推送公告");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");
            // getString returns text even when noticesInfo is a nested object, since org.json
            // gives its JSON form, which the parse below reads back.
            String nInfo = json.isNull("noticesInfo") ? "" : json.getString("noticesInfo");
            LogUtils.i(TAG + "推送公告---noticesInfo = " + nInfo);
            // An empty or absent noticesInfo skips parsing and leaves proclamation as it was.
            if (!("".equals(nInfo)) || !TextUtils.isEmpty(nInfo)) {
                // Text that is not a JSON object throws here and is caught, again leaving
                // proclamation unchanged.
                JSONObject jobject = new JSONObject(nInfo);
                LogUtils.i(TAG + "推送公告---object = " + jobject);
                // Assigned before its five fields are read, so a failing key below leaves a partly
                // filled notice in the field.
                proclamation = new Proclamation();
                proclamation.proid = jobject.isNull("id") ? "" : jobject.getString("id");
                proclamation.title = jobject.isNull("title") ? "" : jobject.getString("title");
                proclamation.popup = jobject.isNull("popup") ? "" : jobject.getString("popup");
                proclamation.content = jobject.isNull("content") ? "" : jobject.getString("content");
                proclamation.createtime = jobject.isNull("createtime") ? "" : jobject.getString("createtime");
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 充值记录
    public void Record(JSONObject json) {
        try {
            LogUtils.i(TAG + "充值记录---充值----Record");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");

            // A missing "rechargesList" throws before orders is replaced.
            JSONArray orderarray = json.getJSONArray("rechargesList");
            LogUtils.i(TAG + "充值记录---充值---Record---array = " + orderarray.toString());
            // Shared with payRecords, so whichever of the two ran last decides what orders holds.
            orders = new ArrayList<Order>();
            for (int i = 0; i < orderarray.length(); i++) {
                JSONObject object = orderarray.getJSONObject(i);
                Order order = new Order();
                order.orderid = object.isNull("orderid") ? "" : object.getString("orderid");
                order.amount = object.isNull("amount") ? "" : object.getString("amount");
                order.status = object.isNull("status") ? "" : object.getString("status");
                order.create_time = object.isNull("create_time") ? "" : object.getString("create_time");
                // The server's "payname" goes into paytype.
                order.paytype = object.isNull("payname") ? "" : object.getString("payname");
                orders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    // 消费记录
    public void payRecords(JSONObject json) {
        try {
            LogUtils.i(TAG + "消费记录---充值----Record");
            code = json.isNull("code") ? 0 : json.getInt("code");
            msg = json.isNull("msg") ? "" : json.getString("msg");

            // Same mapping as Record, but from the "records" array.
            JSONArray orderarray = json.getJSONArray("records");
            LogUtils.i(TAG + "消费记录---充值---Record---array = " + orderarray.toString());
            orders = new ArrayList<Order>();
            for (int i = 0; i < orderarray.length(); i++) {
                JSONObject object = orderarray.getJSONObject(i);
                Order order = new Order();
                order.orderid = object.isNull("orderid") ? "" : object.getString("orderid");
                order.amount = object.isNull("amount") ? "" : object.getString("amount");
                order.status = object.isNull("status") ? "" : object.getString("status");
                order.create_time = object.isNull("create_time") ? "" : object.getString("create_time");
                order.paytype = object.isNull("payname") ? "" : object.getString("payname");
                orders.add(order);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both interface methods here return null; this class only fills itself from JSON.
     */
    @Override
    public JSONObject buildJson() {
        return null;
    }

    @Override
    public String getShotName() {
        return null;
    }

}
