package com.JalroTro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import com.JalroTro.Reachability.ReachHelper;
import com.JalroTro.Utils.AssetHelper;
import com.zenvovel.YiJie.UnityPlayerActivity;

@RunWith(RobolectricTestRunner.class)
public class UnityHelpersTest {
	@Before
	public void launch() {
		Robolectric.buildActivity(UnityPlayerActivity.class).setup();
	}

	@Test
	public void readsAndFindsAssets() {
		assertArrayEquals("hello asset\n".getBytes(), AssetHelper.ReadFile("data/hello.txt"));
		assertEquals(0, AssetHelper.ReadFile("data/missing.txt").length);
		assertEquals(1, AssetHelper.FileExist("data/hello.txt"));
		assertEquals(0, AssetHelper.FileExist("data/missing.txt"));
		assertEquals(1, AssetHelper.FileExist("top.txt"));
		assertEquals(1, AssetHelper.FileExist("/top.txt"));
		assertEquals(0, AssetHelper.FileExist("missing.txt"));
	}

	@Test
	public void reachabilityReportsNetworkAndPing() {
		ReachHelper.Init("localhost");
		ReachHelper.Broadcast();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, ReachHelper.IsInternetReachable());
		assertEquals(1, ReachHelper.IsMobile());
		assertEquals(0, ReachHelper.IsWiFi());

		ReachHelper.Init("unreachable.invalid");
		ReachHelper.Broadcast();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(0, ReachHelper.IsInternetReachable());
	}
}
