/*
 * Copies this process's logcat lines into one file per day. start() launches one LogDumper thread
 * that runs logcat and filters its lines by pid. stop() clears the thread's flag and kills the
 * logcat process so the blocked read ends; after that, start() can launch a fresh thread.
 */
package com.game.sdk.util;

import android.content.Context;
import android.os.Process;

import com.lidroid.xutils.util.LogUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 日志收集（单例）：start() 读取 logcat 中本进程的日志，写入应用目录下 logcat/yyyy-MM-dd.log；stop() 停止
 */
public class LogcatHelper {
	private static final String TAG = "-----LogcatHelper-----";
	private static LogcatHelper instance;
	private File logDir;
	private LogDumper dumper;

	private LogcatHelper(Context context) {
		// External app storage can be unavailable, and then the logs go under internal files
		// instead.
		File base = context.getExternalFilesDir(null);
		logDir = new File(base != null ? base : context.getFilesDir(), "logcat");
	}

	public static synchronized LogcatHelper getInstance(Context context) {
		if (instance == null) {
			instance = new LogcatHelper(context);
		}
		return instance;
	}

	/** 开始收集 */
	public synchronized void start() {
		if (dumper == null) {
			dumper = new LogDumper(String.valueOf(Process.myPid()));
			dumper.start();
		}
	}

	/** 停止收集 */
	public synchronized void stop() {
		if (dumper != null) {
			dumper.stopLogs();
			dumper = null;
		}
	}

	private class LogDumper extends Thread {
		private final String mark;
		/**
		 * volatile because stop() clears it from another thread.
		 */
		private volatile boolean running = true;
		private java.lang.Process logcat;

		LogDumper(String pid) {
			// Pads the pid to five places, as logcat's time format prints it: pid 1234 gives "(
			// 1234)".
			this.mark = String.format("(%5s)", pid);
		}

		void stopLogs() {
			running = false;
			if (logcat != null) {
				logcat.destroy();
			}
		}

		@Override
		public void run() {
			FileOutputStream out = null;
			try {
				logDir.mkdirs();
				// The day is fixed when the thread starts, so a run that goes past midnight keeps
				// writing to the first day's file.
				String day = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
				// Append mode keeps the logs of earlier sessions from the same day.
				out = new FileOutputStream(new File(logDir, day + ".log"), true);
				logcat = Runtime.getRuntime().exec(new String[] { "logcat", "-v", "time" });
				BufferedReader reader = new BufferedReader(new InputStreamReader(
						logcat.getInputStream()));
				String line;
				while (running && (line = reader.readLine()) != null) {
					// Only this process's lines: the "time" format writes the pid as "(%5s)".
					if (line.contains(mark)) {
						out.write((line + "\n").getBytes("UTF-8"));
					}
				}
			} catch (IOException e) {
				LogUtils.i(TAG + "日志收集失败-----" + e);
			} finally {
				// The process is destroyed here too, so logcat does not outlive a thread that
				// ended by error or at end of stream.
				if (logcat != null) {
					logcat.destroy();
				}
				if (out != null) {
					try {
						out.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
