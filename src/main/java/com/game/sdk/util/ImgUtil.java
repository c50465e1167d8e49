/*
 * Configures the Universal Image Loader singleton and supplies two sets of display options for
 * icons, one square and one rounded. getImageLoder must run before images are shown with these
 * options, because that is where the loader gets its caches, thread pool and downloader. Both
 * option sets use the same placeholder drawable and the same caching and decoding settings.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;

import com.zenvovel.YiJie.R;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class ImgUtil {
	/**
	 * Builds a new configuration on every call but returns the single shared ImageLoader instance,
	 * so all callers share its caches.
	 */
	public static ImageLoader getImageLoder(Context context) {
		// Resolves a directory named SampleSdk/Cache through StorageUtils.getOwnCacheDirectory,
		// and the disk cache below writes its files there.
		File cacheDir = StorageUtils.getOwnCacheDirectory(context,
				"SampleSdk/Cache");
		// Memory-cached bitmaps are capped at 360 by 640 pixels, and only one size of each image
		// is kept. The memory cache size is 2 * 1024 * 1024 = 2,097,152 bytes, and the disk
		// settings give 100 files and 50 MB. Three threads load images, newest request first. The
		// downloader times out after 5 seconds when connecting and after 30 seconds when reading.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				context)
				.memoryCacheExtraOptions(360, 640)
				.threadPoolSize(3)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCache(new WeakMemoryCache()).memoryCacheSize(2 * 1024 * 1024)
				.discCacheFileNameGenerator(new HashCodeFileNameGenerator())
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.diskCacheFileCount(100).diskCacheSize(50 * 1024 * 1024)
				.discCache(new UnlimitedDiscCache(cacheDir))
				.defaultDisplayImageOptions(DisplayImageOptions.createSimple())
				.imageDownloader(new BaseImageDownloader(context, 5 * 1000 ,30 *1000)).writeDebugLogs().build();
		ImageLoader instance = ImageLoader.getInstance();
		instance.init(config);
		return instance;
	}

	/**
	 * 
	 * 图像显示配置
	 */
	public static DisplayImageOptions getIconOptions() {
		// RGB_565 uses 2 bytes per pixel instead of 4, so a 360 by 640 icon takes 460,800 bytes
		// instead of 921,600. The same drawable is shown while loading, for an empty URI and on
		// failure.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
				.showImageOnLoading(R.drawable.ssdk_oks_classic_qq)
				.showImageForEmptyUri(R.drawable.ssdk_oks_classic_qq).showImageOnFail(R.drawable.ssdk_oks_classic_qq)
				.cacheInMemory(true).cacheOnDisc(true)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.resetViewBeforeLoading(true).build();
		return options;
	}
	
	/*
	 * 圆角
	 */
	public static DisplayImageOptions getRoundIconOptions() {
		// The same as getIconOptions, plus a corner radius of 180 pixels, which turns a 360 by 360
		// bitmap into a circle.
		DisplayImageOptions options = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.ssdk_oks_classic_qq)
		.showImageForEmptyUri(R.drawable.ssdk_oks_classic_qq).showImageOnFail(R.drawable.ssdk_oks_classic_qq)
		.cacheInMemory(true).cacheOnDisc(true)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.resetViewBeforeLoading(true)
		.displayer(new RoundedBitmapDisplayer(180)).build();
		return options;
	}

}
