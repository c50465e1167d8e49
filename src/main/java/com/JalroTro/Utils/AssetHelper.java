package com.JalroTro.Utils;

import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.List;

public class AssetHelper {
	/**
	 * Any failure returns an empty array, so a missing asset looks like an empty one.
	 */
	public static byte[] ReadFile(String filePath)
	{
		byte[] result = new byte[0];
		try {
			InputStream is = UnityPlayer.currentActivity.getAssets().open(filePath);
			byte[] buffer = new byte[is.available()];
			ByteArrayOutputStream outstream = new ByteArrayOutputStream();
			int len = 0;
			while ((len = is.read(buffer)) > 0) {
				outstream.write(buffer, 0, len);
			}
			result = outstream.toByteArray();
			is.close();
			outstream.close();
		} catch (Exception e) {
			e.printStackTrace();
			result = new byte[0];
		}
		
		return result;
	}
	public static int FileExist(String filePath)
	{
		// The path is split at its last slash into the asset folder to list and the name to look
		// for.
		int startPos = filePath.lastIndexOf('/');
		String parentPath = "";
		String fileName = "";
		if(startPos > 0 && startPos < filePath.length())
		{
			parentPath = filePath.substring(0, startPos);
			fileName = filePath.substring(startPos + 1);
		}
		else
		{
			parentPath = "";
			fileName = filePath.substring(startPos + 1);
		}
		boolean result = false;
		try {
			List<String> list = Arrays.asList(UnityPlayer.currentActivity.getAssets().list(parentPath));
			if(list.contains(fileName))
				result = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result ? 1 : 0;
	}
}
