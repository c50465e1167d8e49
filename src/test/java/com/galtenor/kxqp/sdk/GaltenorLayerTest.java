package com.galtenor.kxqp.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.IActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Binder;
import android.os.Handler;
import android.os.Message;
import android.util.Singleton;

import com.galtenor.open.GlobalSettings;
import com.galtenor.server.GaltenorServer;
import com.zenvovel.YiJie.UnityPlayerActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Constructor;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.attribute.PosixFilePermission;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.apache.http.HttpHost;
import org.apache.http.conn.params.ConnRouteParams;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class GaltenorLayerTest {
	private GaltenorServer server;
	private Application app;

	@Before
	public void setUp() throws Exception {
		server = GaltenorServer.start();
		server.reset();
		SdkUpdater.retryCount = 0;
		DownloadThread.zipRetries = 0;
		app = RuntimeEnvironment.getApplication();
	}

	private static void waitFor(BooleanSupplier cond) throws InterruptedException {
		for (int i = 0; i < 200 && !cond.getAsBoolean(); i++) {
			Thread.sleep(50);
		}
		assertTrue(cond.getAsBoolean());
	}

	/** Launches the app (which starts the layer) and waits for its update check. */
	private void launch() throws InterruptedException {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
		waitFor(() -> server.updateQueries.size() > 0);
	}

	private static byte[] zip(String... names) throws Exception {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		ZipOutputStream zos = new ZipOutputStream(bos);
		for (String n : names) {
			zos.putNextEntry(new ZipEntry(n));
			zos.write(("content of " + n).getBytes());
			zos.closeEntry();
		}
		zos.close();
		return bos.toByteArray();
	}

	@Test
	public void updateCheckSendsVersionsAndReturnsPackages() throws Exception {
		launch();
		byte[] vm = zip("kxqpplatform.jar");
		server.addPackage("zip", "2", true, vm);
		server.addPackage("main", "3", false, zip("main2.jar"));
		List tasks = SdkUpdater.getInstance().queryUpdateInfo(null);
		assertEquals(2, tasks.size());
		DownloadTask t = (DownloadTask) tasks.get(0);
		assertEquals(Arrays.asList("zip", true, server.url() + "/files/zip-2.zip", "2", String.valueOf(vm.length), GaltenorServer.md5(vm)),
				Arrays.asList(t.type, t.force, t.url, t.version, t.size, t.md5));
		assertFalse(((DownloadTask) tasks.get(1)).force);
		Map<String, String> q = server.updateQueries.get(1);
		assertEquals("100", q.get("sdkver"));
		assertEquals("0", q.get("compver"));
		assertEquals("1001", q.get("chid"));
		assertEquals("com.zenvovel.YiJie", q.get("pkg"));
		assertEquals("3001", q.get("cpmeta"));
		assertEquals("1", q.get("vercode"));
	}

	@Test
	public void failedCheckRefreshesDomainAndRetriesOnce() throws Exception {
		launch();
		app.getSharedPreferences("excl_lb_domain", Context.MODE_PRIVATE).edit().putString("spareDomain", "old.example").commit();
		server.domains.add("new.example");
		server.addPackage("zip", "2", false, zip("kxqpplatform.jar"));
		// no name resolves here: the server is the proxy for every sdk.<domain>
		HttpParams params = new BasicHttpParams();
		ConnRouteParams.setDefaultProxy(params, new HttpHost("127.0.0.1", server.port()));
		List tasks = SdkUpdater.getInstance().queryUpdateInfo(params);
		assertEquals(1, tasks.size());
		assertEquals("sdk.old.example", server.updateQueries.get(1).get("host"));
		assertEquals("sdk.new.example", server.updateQueries.get(2).get("host"));
		assertEquals(1, server.domainQueries.size());

		// by default the server and so its spare domains are asked over https
		String base = System.getProperty("galtenor.server");
		System.clearProperty("galtenor.server");
		try {
			SdkUpdater.getInstance().queryUpdateInfo(params);
		} finally {
			System.setProperty("galtenor.server", base);
		}
		assertTrue(ShadowLog.getLogsForTag("SdkManager").stream().anyMatch(l -> l.msg.startsWith("nQueryUpdateInfo getURL:https://sdk.new.example/")));
	}

	@Test
	public void spareDomainQueryStoresDomainAndTime() throws Exception {
		launch();
		server.domains.add("spare.example");
		long before = System.currentTimeMillis();
		SdkUpdater.getInstance().querySpareDomain(null);
		assertEquals("spare.example", GameUtilBuild.getSpareDomain(app));
		assertTrue(GameUtilBuild.querySpareTime >= before);
		assertEquals(GameUtilBuild.querySpareTime, app.getSharedPreferences("excl_lb_domain", 0).getLong("querySpareTime", 0));
		assertEquals("1", server.domainQueries.get(0).get("subchid"));
		assertEquals("100", server.domainQueries.get(0).get("sdkver"));
	}

	@Test
	public void launchDownloadsResumesAndInstallsPackage() throws Exception {
		byte[] vm = zip("kxqpplatform.jar", "libvm.so");
		server.addPackage("zip", "2", false, vm);
		File dir = new File(app.getFilesDir(), "lbdownload");
		dir.mkdirs();
		FileOutputStream partial = new FileOutputStream(new File(dir, "vm.zip.dload"));
		partial.write(vm, 0, 100);
		partial.close();
		launch();
		File done = new File(dir, "vm.zip");
		waitFor(done::exists);
		assertEquals(Arrays.asList("bytes=100-"), server.fileRanges);
		assertEquals(GaltenorServer.md5(vm), GaltenorServer.md5(Files.readAllBytes(done.toPath())));
		assertFalse(Files.getPosixFilePermissions(dir.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		assertFalse(Files.getPosixFilePermissions(done.toPath()).contains(PosixFilePermission.OTHERS_WRITE));
		String cache = app.getApplicationInfo().dataDir + "/.platformcache";
		assertTrue(new File(cache + "/tmp/vm/kxqpplatform.jar").exists());
		assertTrue(new File(cache + "/libvm.so").exists());
		assertEquals("2", GameUtilBuild.getIntance().getCurrentCompVersion());
		assertEquals(0, SdkUpdater.getInstance().queryUpdateInfo(null).size());
	}

	@Test
	public void md5MismatchDeletesAndRetriesTwice() throws Exception {
		launch();
		server.addPackage("zip", "2", false, zip("kxqpplatform.jar"));
		File dir = new File(app.getFilesDir(), "lbdownload");
		new DownloadThread(app, server.url() + "/files/zip-2.zip", "vm.zip", dir.getPath(), "0123", "zip", "2", false, "1").start();
		waitFor(() -> server.fileRanges.size() == 3 && DownloadThread.zipRetries == 0);
		Thread.sleep(300);
		assertEquals(3, server.fileRanges.size());
		assertFalse(new File(dir, "vm.zip.dload").exists());
		assertFalse(new File(dir, "vm.zip").exists());
	}

	@Test
	public void failedDownloadLeavesTheNextOneFree() throws Exception {
		launch();
		byte[] notZip = "not a zip".getBytes();
		server.addPackage("zip", "2", false, notZip);
		File dir = new File(app.getFilesDir(), "lbdownload");
		Thread t = new DownloadThread(app, server.url() + "/files/zip-2.zip", "vm.zip", dir.getPath(), GaltenorServer.md5(notZip), "zip", "2", false, "9");
		t.start();
		t.join();
		byte[] vm = zip("kxqpplatform.jar");
		server.addPackage("zip", "3", false, vm);
		t = new DownloadThread(app, server.url() + "/files/zip-3.zip", "vm.zip", dir.getPath(), GaltenorServer.md5(vm), "zip", "3", false, "1");
		t.start();
		t.join();
		assertEquals(2, server.fileRanges.size());
		assertTrue(new File(dir, "vm.zip").exists());
	}

	@Test
	public void reportsReachServerGatedBySwitch() throws Exception {
		launch();
		GameUtilBuild gub = GameUtilBuild.getIntance();
		gub.reportStatistics(5);
		waitFor(() -> server.reports.size() == 1);
		assertEquals("11", server.reports.get(0)[0]);
		JSONObject data = new JSONObject(server.reports.get(0)[1]);
		assertEquals(1001, data.getInt("chid"));
		assertEquals(5, data.getInt("tp"));
		GlobalSettings.notifySwitch2 = false;
		try {
			gub.notifyAction(new Intent().putExtra("action", 13).putExtra("vercode", "3"));
			File f = new File(app.getFilesDir(), "pkg.zip");
			byte[] pkg = zip("a");
			Files.write(f.toPath(), pkg);
			gub.notifyAction(new Intent().putExtra("action", 4).putExtra("path", f.getPath()).putExtra("type", 2).putExtra("package", "p"));
			waitFor(() -> server.reports.size() == 2);
			Thread.sleep(200);
			assertEquals(2, server.reports.size());
			assertEquals("4", server.reports.get(1)[0]);
			data = new JSONObject(server.reports.get(1)[1]);
			assertEquals(GaltenorServer.md5(pkg), data.getString("md5"));
			assertEquals(2, data.getInt("tp"));
			gub.notifyAction(new Intent().putExtra("action", 14).putExtra("vercode", "3").putExtra("type", 7L).putExtra("code", 9).putExtra("url", "u"));
			waitFor(() -> server.reports.size() == 3);
			assertEquals(7, new JSONObject(server.reports.get(2)[1]).getLong("type"));
		} finally {
			GlobalSettings.notifySwitch2 = true;
		}
	}

	@Test
	public void intentHookFiltersShortcutsAndRedirectsWxLogin() throws Exception {
		Singleton<IActivityManager> singleton = ReflectionHelpers.getStaticField(ActivityManager.class, "IActivityManagerSingleton");
		List<Object> seen = new ArrayList<>();
		IActivityManager system = (IActivityManager) Proxy.newProxyInstance(getClass().getClassLoader(), new Class<?>[] { IActivityManager.class },
				(p, m, a) -> {
					seen.add(a == null ? m.getName() : a[m.getName().equals("startActivity") ? 2 : 1]);
					return m.getReturnType() == int.class ? 7 : null;
				});
		ReflectionHelpers.setField(singleton, "mInstance", system);
		launch();
		IActivityManager am = singleton.get();
		Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT").setClassName("x", "x.Other");
		assertEquals(0, am.broadcastIntent(null, shortcut, null, null, 0, null, null, null, 0, null, false, false, 0));
		assertTrue(seen.isEmpty());
		shortcut.setClassName("com.zenvovel.YiJie", "com.galtenor.open.KXQP");
		assertEquals(7, am.broadcastIntent(null, shortcut, null, null, 0, null, null, null, 0, null, false, false, 0));
		Intent wx = new Intent().setClassName("com.zenvovel.YiJie", "com.galtenor.open.KXQP").putExtra("wx_token", "t").putExtra("wx_callback", "c");
		assertEquals(7, am.startActivity(null, "com.zenvovel.YiJie", wx, null, null, null, 0, 0, null, null));
		assertEquals(new ComponentName("com.zenvovel.YiJie", UnityPlayerActivity.class.getName()), ((Intent) seen.get(1)).getComponent());
		am.getRunningAppProcesses();
		assertEquals("getRunningAppProcesses", seen.get(2));
	}

	@Test
	public void serviceHookStubsForeignServicesInSideProcess() throws Exception {
		ActivityManager.RunningAppProcessInfo side = new ActivityManager.RunningAppProcessInfo("com.zenvovel.YiJie:download", android.os.Process.myPid(), null);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(side));
		ServiceManager.originalServiceNames.clear();
		GameSdk.start(app);
		waitFor(() -> server.updateQueries.size() > 0);
		Object thread = ReflectionHelpers.callStaticMethod(Class.forName("android.app.ActivityThread"), "currentActivityThread");
		Handler mH = ReflectionHelpers.getField(thread, "mH");
		Constructor<?> c = Class.forName("android.app.ActivityThread$CreateServiceData").getDeclaredConstructor();
		c.setAccessible(true);
		List<ServiceInfo> infos = new ArrayList<>();
		for (String name : new String[] { "com.game.sdk.YXFAppService", ServiceManager.StubService.class.getName() }) {
			Object data = c.newInstance();
			ServiceInfo info = new ServiceInfo();
			info.name = name;
			info.packageName = app.getPackageName();
			info.applicationInfo = app.getApplicationInfo();
			ReflectionHelpers.setField(data, "info", info);
			ReflectionHelpers.setField(data, "token", new Binder());
			infos.add(info);
			mH.dispatchMessage(Message.obtain(mH, 114, data));
		}
		assertEquals(ServiceManager.StubService.class.getName(), infos.get(0).name);
		assertTrue(ServiceManager.originalServiceNames.containsValue("com.game.sdk.YXFAppService"));
		assertEquals(1, ServiceManager.originalServiceNames.size());
	}

	@Test
	public void settingsReadFromSettingsClassWithDefaults() {
		assertEquals(1001, GlobalSettingsReader.getIntSetting(app, "apkMainCh"));
		assertTrue(GlobalSettingsReader.getBooleanSetting(app, "lebianEnabled", false));
		assertEquals(0, GlobalSettingsReader.getIntSetting(app, "absent"));
		assertTrue(GlobalSettingsReader.getBooleanSetting(app, "absent", true));
	}
}
