/*
 * Records uncaught exceptions as report files and uploads them later. init registers the singleton
 * as the default handler and keeps the previous one. collectCrashDeviceInfo fills a map that every
 * later report starts with. On a crash, uncaughtException writes key=value lines plus the stack
 * trace to a timestamped file, then hands the exception on to the previous handler.
 * sendPreviousReportsToServer gives ThreadPoolManager one task that posts each saved file and
 * deletes only those the server answers with HTTP 200, so failed reports are sent again on the
 * next call.
 */
package com.game.sdk.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import com.lidroid.xutils.util.LogUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.TreeMap;

/**
 * 崩溃处理（单例）：未捕获的异常连同设备信息写成报告文件（应用目录 crash/*.cr），再交给系统默认处理；
 * sendPreviousReportsToServer() 把以前的报告 POST 到 init 时给的地址，发送成功的删除。
 * 地址为空时（SDK 传 ""）报告只留在本机。
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
	private static final String TAG = "-----CrashHandler-----";
	private static final String REPORT_EXTENSION = ".cr";
	private static CrashHandler instance;

	/**
	 * The handler that was installed before init. It is null if there was none, and then nothing
	 * runs after the report is saved.
	 */
	private Thread.UncaughtExceptionHandler defaultHandler;
	private Context mContext;
	private String reportUrl;
	/** 设备信息 */
	private final Map<String, String> deviceInfo = new TreeMap<String, String>();

	private CrashHandler() {
	}

	public static synchronized CrashHandler getInstance() {
		if (instance == null) {
			instance = new CrashHandler();
		}
		return instance;
	}

	/** 注册为默认的未捕获异常处理器 */
	public void init(Context context, String url) {
		// Uses the application context so that the singleton does not hold on to an Activity.
		mContext = context.getApplicationContext();
		reportUrl = url;
		Thread.UncaughtExceptionHandler current = Thread.getDefaultUncaughtExceptionHandler();
		// A second init must not chain this handler to itself.
		if (current != this) {
			defaultHandler = current;
			Thread.setDefaultUncaughtExceptionHandler(this);
		}
	}

	/** 收集应用版本和设备信息，写入之后的报告 */
	public void collectCrashDeviceInfo(Context context) {
		try {
			PackageManager pm = context.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
			deviceInfo.put("versionName", String.valueOf(pi.versionName));
			deviceInfo.put("versionCode", String.valueOf(pi.versionCode));
		} catch (PackageManager.NameNotFoundException e) {
			LogUtils.i(TAG + "获取版本信息失败-----" + e);
		}
		// Reads Build's fields by reflection. Array fields are joined with commas, and a field
		// that cannot be read is logged and skipped.
		for (Field field : Build.class.getDeclaredFields()) {
			try {
				field.setAccessible(true);
				Object value = field.get(null);
				deviceInfo.put(field.getName(), value instanceof String[]
						? TextUtils.join(",", (String[]) value) : String.valueOf(value));
			} catch (Exception e) {
				LogUtils.i(TAG + "获取设备信息失败-----" + field.getName());
			}
		}
	}

	/** 发送以前没发送的报告 */
	public void sendPreviousReportsToServer() {
		// Requires init to have run, because the report directory comes from mContext.
		if (mContext == null || TextUtils.isEmpty(reportUrl)) {
			return;
		}
		final File[] reports = getReportDir().listFiles(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String name) {
				return name.endsWith(REPORT_EXTENSION);
			}
		});
		if (reports == null || reports.length == 0) {
			return;
		}
		// The file list is taken before the task runs, so reports written in the meantime wait for
		// the next call.
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				for (File report : reports) {
					try {
						if (post(readFile(report))) {
							report.delete();
						}
					} catch (IOException e) {
						// A report that fails is logged, and the loop moves on to the next one.
						LogUtils.i(TAG + "报告发送失败-----" + e);
					}
				}
			}
		});
	}

	@Override
	public void uncaughtException(Thread thread, Throwable ex) {
		// Saving is wrapped so that a failure while writing the report still lets the previous
		// handler run.
		try {
			saveReport(ex);
		} catch (Exception e) {
			LogUtils.i(TAG + "保存报告失败-----" + e);
		}
		if (defaultHandler != null) {
			defaultHandler.uncaughtException(thread, ex);
		}
	}

	private void saveReport(Throwable ex) throws IOException {
		StringBuilder sb = new StringBuilder();
		// deviceInfo is a TreeMap, so the header lines come out in key order.
		for (Map.Entry<String, String> entry : deviceInfo.entrySet()) {
			sb.append(entry.getKey()).append('=').append(entry.getValue()).append('\n');
		}
		StringWriter trace = new StringWriter();
		ex.printStackTrace(new PrintWriter(trace));
		sb.append(trace);
		File dir = getReportDir();
		dir.mkdirs();
		// The name includes the current time in milliseconds, so successive crashes get separate
		// files.
		File file = new File(dir, "crash-" + System.currentTimeMillis() + REPORT_EXTENSION);
		FileOutputStream out = new FileOutputStream(file);
		try {
			// UTF-8 here matches the charset that post() declares when it uploads these bytes
			// unchanged.
			out.write(sb.toString().getBytes("UTF-8"));
		} finally {
			out.close();
		}
		LogUtils.i(TAG + "崩溃报告-----" + file);
	}

	private File getReportDir() {
		return new File(mContext.getFilesDir(), "crash");
	}

	private static byte[] readFile(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int len;
			while ((len = in.read(buf)) != -1) {
				bos.write(buf, 0, len);
			}
			return bos.toByteArray();
		} finally {
			in.close();
		}
	}

	/**
	 * Returns true only for a 200 reply. Any other status keeps the file for a later attempt, and
	 * connection errors are thrown to the caller's catch.
	 */
	private boolean post(byte[] body) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(reportUrl).openConnection();
		try {
			conn.setDoOutput(true);
			conn.setRequestMethod("POST");
			conn.setRequestProperty("Content-Type", "text/plain; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body);
			out.close();
			return conn.getResponseCode() == HttpURLConnection.HTTP_OK;
		} finally {
			conn.disconnect();
		}
	}
}
