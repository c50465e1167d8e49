/*
 * Shrinks an avatar bitmap by re-encoding it as JPEG at falling quality, and writes a bitmap to a
 * fixed cache file for upload.
 */
package com.game.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 头像图片处理：压缩，写成待上传的文件
 */
public class BitmapUtil {
	/** 压缩后的最大字节数 */
	private static final int MAX_SIZE = 100 * 1024;

	/** 以 JPEG 质量压缩，直到不超过 100KB（质量最低 10） */
	public static Bitmap comp(Bitmap image) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int quality = 100;
		image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		// Quality steps through 100, 90 … 10, so there are at most ten encodings; at quality 10
		// the loop stops even if the JPEG is still over the limit.
		while (baos.size() > MAX_SIZE && quality > 10) {
			baos.reset();
			quality -= 10;
			image.compress(Bitmap.CompressFormat.JPEG, quality, baos);
		}
		byte[] data = baos.toByteArray();
		// Returns the decoded JPEG, not the original bitmap.
		return BitmapFactory.decodeByteArray(data, 0, data.length);
	}

	/** 把图片写成缓存目录下的 JPEG 文件 */
	public static File createBitmapFile(Context context, Bitmap bitmap)
			throws IOException {
		// The file name is the same on every call, so each upload overwrites the previous file.
		File file = new File(context.getCacheDir(), "yxf_portrait_upload.jpg");
		FileOutputStream fos = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
			fos.flush();
		} finally {
			fos.close();
		}
		return file;
	}
}
