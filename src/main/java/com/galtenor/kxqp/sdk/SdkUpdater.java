package com.galtenor.kxqp.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.util.Xml;

import java.io.ByteArrayInputStream;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;
import org.xmlpull.v1.XmlPullParser;

public final class SdkUpdater {

    private static SdkUpdater instance = null;

    public static int retryCount = 0;

    Context context = null;

    private String domain = null;

    private Object lock = new Object();

    private boolean queryFailed = false;

    private static String getSystemProperty(String property)
    {

        String ret = "";
        try
        {
            Class<?> systemPropertiesCls = Class.forName("android.os.SystemProperties");
            Method methodProperty = systemPropertiesCls.getDeclaredMethod("get", String.class, String.class);
            methodProperty.setAccessible(true);
            ret = (String) methodProperty.invoke(null, property, "");
        } catch (Exception e)
        {
            ret = "";
        }
        if (ret == null)ret = "";
        return ret;
    }

    private SdkUpdater()
    {
    }

    /**
 *
 * 获取单例
 */
    public static SdkUpdater getInstance()
    {
        synchronized (SdkUpdater.class)
        {
            if (instance == null)
            {
                instance = new SdkUpdater();
            }
            return instance;
        }

    }

    /**
     *  检查和返回最新版本信息
     *  @param hparams :HTTP参数
     *  @return List：最新版本信息
     */
    public final List queryUpdateInfo(HttpParams hparams)
    {
        HttpGet getMethod = null;
        DefaultHttpClient httpClient = null;
        Log.d("SdkManager", "nQueryUpdateInfo entered..");
        List tasks = new ArrayList();
        GameUtilBuild gb = GameUtilBuild.getIntance();

        String svr = GameUtilBuild.getSpareDomain(context);
        String url = "";

        if (svr != null && svr.length() > 0)
        {
            url = Uri.parse(GameUtilBuild.getOpenUrl(context)).getScheme() + "://sdk." + svr + "/" + "chksdkupdate.php";
        }
        else
        {
            url = GameUtilBuild.getOpenUrl(context) + "/chksdkupdate.php";
        }
        StringBuilder sb = new StringBuilder(url);
        sb.append("?sdkver=" + gb.getOTAVersion());
        sb.append("&compver=" + gb.getCurrentCompVersion());
        sb.append("&mainver=" + gb.getCurrentMainVersion());
        sb.append("&expver=" + gb.getExpVersion());
        sb.append("&chid=" + gb.getApkMainCh());
        sb.append("&type=" + gb.getPlatformType(context));
        sb.append("&pkg=" + context.getPackageName());
        sb.append("&api=" + Build.VERSION.SDK_INT);
        sb.append("&release=" + Build.VERSION.RELEASE);

        try
        {
            sb.append("&abi=" + URLEncoder.encode(Build.CPU_ABI, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abi2=" + URLEncoder.encode(Build.CPU_ABI2, "UTF-8").replaceAll("\\+", "%20"));

            sb.append("&abilist=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist32=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist32"), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&abilist64=" + URLEncoder.encode(getSystemProperty("ro.product.cpu.abilist64"), "UTF-8").replaceAll("\\+", "%20"));

            sb.append("&brand=" + URLEncoder.encode(Build.BRAND, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&manufacturer=" + URLEncoder.encode(Build.MANUFACTURER, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&model=" + URLEncoder.encode(Build.MODEL, "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&product=" + URLEncoder.encode(Build.PRODUCT, "UTF-8").replaceAll("\\+", "%20"));

            sb.append("&cpmeta=" + URLEncoder.encode(gb.getClientChId(), "UTF-8").replaceAll("\\+", "%20"));
            sb.append("&vercode=" + URLEncoder.encode(String.valueOf(GameUtilBuild.getVersionCode(context)), "UTF-8").replaceAll("\\+", "%20"));

            getMethod = new HttpGet(sb.toString());
            Log.d("SdkManager", "nQueryUpdateInfo getURL:" + sb.toString());

            if (hparams == null)
            {
                httpClient = new DefaultHttpClient();
            }
            else
            {
                httpClient = new DefaultHttpClient(hparams);
            }
            ByteArrayInputStream is = null;
            HttpResponse response = httpClient.execute(getMethod);
            Log.d("SdkManager", "getStatusCode=" + response.getStatusLine().getStatusCode());

            if (response.getStatusLine().getStatusCode() == 200)
            {

                SharedPreferences sharePref = context.getSharedPreferences("excl_lb_platform", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
                SharedPreferences.Editor platE = sharePref.edit();

                platE.putLong("update_check_time", System.currentTimeMillis());
                platE.commit();

                String result = EntityUtils.toString(response.getEntity());

                Log.d("SdkManager", "queryUpdateInfo result:" + result + ", response = " + response);

                if (result == null)
                {
                    result = "";
                }

                if (result == null || result.length() == 0)
                {
                    SharedPreferences.Editor edit = context.getSharedPreferences("excl_lb_updateInfo", Context.MODE_PRIVATE).edit();
                    edit.putString("updateInfo", "");
                    edit.commit();
                    return tasks;
                }

                if (result != null && !result.trim().equals(""))
                {
                    is = new ByteArrayInputStream(result.getBytes());
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int parType = parser.getEventType();
                while (parType != XmlPullParser.END_DOCUMENT)
                {
                    switch (parType)
                    {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("info"))
                            {
                                String type = parser.getAttributeValue(null, "tp");
                                String flag = parser.getAttributeValue(null, "flag");
                                String source = parser.getAttributeValue(null, "source");
                                String vcode = parser.getAttributeValue(null, "vcode");
                                String vsize = parser.getAttributeValue(null, "vsize");
                                String vmd5 = parser.getAttributeValue(null, "vmd5");

                                if (type != null && flag != null && source != null && vcode != null && vsize != null && vmd5 != null)
                                {
                                    Log.d("SdkManager", "nQueryUpdateInfo flag=" + flag + ", source=" + source + ", vcode=" + vcode
                                            + ", vsize=" + vsize
                                            + ", vmd5=" + vmd5
                                            + ", type=" + type);
                                    tasks.add(new DownloadTask(type, flag.equals("1") ? true : false, source, vcode
                                            , vsize, vmd5));
                                }
                            }
                            break;
                    }

                    parType = parser.next();
                }
                is.close();

            }
            else
            {
                Log.d("SdkManager", "nQueryUpdateInfo error getStatusCode:" + response.getStatusLine().getStatusCode());
                queryFailed = true;
            }
        }
        catch (Exception e)
        {
            Log.d("SdkManager", "nQueryUpdateInfo e=" + e);
            e.printStackTrace();
            queryFailed = true;
            return tasks;
        }

        finally
        {
            if (httpClient != null)
            {
                httpClient.getConnectionManager().shutdown();
            }
            if (queryFailed)
            {
                // retry the update check once after re-checking the domain
                if (retryCount <= 0)
                {
                    retryCount++;
                    queryFailed = false;
                    GameUtilBuild.checkDomain();
                    List retryTasks = queryUpdateInfo(hparams);

                    for (Iterator iter = retryTasks.iterator(); iter.hasNext(); )
                    {
                        tasks.add(iter.next());
                    }

                }
            }
        }
        return tasks;

    }

    /**
     *  查询备用域名并保存
     *  @param hparams :HTTP参数
     */
    public final void querySpareDomain(HttpParams hparams)
    {
        Log.d("SdkManager", "QSD entered");
        GameUtilBuild gb = GameUtilBuild.getIntance();

        StringBuilder sb = new StringBuilder(GameUtilBuild.getDoMainUrl(context));
        sb.append("?chid=" + gb.getApkMainCh());
        sb.append("&subchid=" + gb.getApkSubCh());

        try
        {
            sb.append("&cpmeta=" + URLEncoder.encode(gb.getClientChId(), "UTF-8"));
        }
        catch (Exception e)
        {
        }

        sb.append("&type=" + gb.getPlatformType(context));
        sb.append("&sdkver=" + GameUtilBuild.getOTAVersion(context));

        try
        {
            HttpGet getMethod = new HttpGet(sb.toString());
            DefaultHttpClient httpClient = new DefaultHttpClient(hparams);

            ByteArrayInputStream is = null;
            HttpResponse response = httpClient.execute(getMethod);

            if (response.getStatusLine().getStatusCode() == 200)
            {
                String result = EntityUtils.toString(response.getEntity());

                if (result == null)
                {
                    result = "";
                }

                if (result == null || result.length() == 0)
                {
                    SharedPreferences.Editor edit = context.getSharedPreferences("excl_lb_domain", Context.MODE_PRIVATE).edit();
                    edit.putString("spareDomain", "");
                    edit.commit();
                    httpClient.getConnectionManager().shutdown();
                    return;
                }

                if (result != null && !result.trim().equals(""))
                {
                    is = new ByteArrayInputStream(result.getBytes());
                }

                XmlPullParser parser = Xml.newPullParser();
                parser.setInput(is, "UTF-8");
                int parType = parser.getEventType();
                SharedPreferences.Editor edit = null;

                while (parType != XmlPullParser.END_DOCUMENT)
                {
                    switch (parType)
                    {
                        case XmlPullParser.START_TAG:
                            if (parser.getName().equalsIgnoreCase("dlist"))
                            {
                                String domain = parser.getAttributeValue("", "dmname");
                                SharedPreferences sharePref = context.getSharedPreferences("excl_lb_domain", (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB ? Context.MODE_PRIVATE : Context.MODE_MULTI_PROCESS));
                                edit = sharePref.edit();
                                edit.putString("spareDomain", domain).commit();

                                GameUtilBuild.querySpareTime = System.currentTimeMillis();
                                edit.putLong("querySpareTime", GameUtilBuild.querySpareTime).commit();
                            }
                            break;
                    }

                    parType = parser.next();
                }
                is.close();

            }
            else
            {
                Log.d("SdkManager", "querySpareDomain error getStatusCode:" + response.getStatusLine().getStatusCode());
            }
            httpClient.getConnectionManager().shutdown();

        }
        catch (Exception e)
        {
            Log.d("SdkManager", "querySpareDomain e=" + e);
            e.printStackTrace();
        }

    }

}
