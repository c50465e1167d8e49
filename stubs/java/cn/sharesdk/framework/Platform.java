/*
 * Stand-in for ShareSDK's cn.sharesdk.framework.Platform (an outside library no registry serves),
 * with Platform.ShareParams as the common supertype of QQ/QZone/Wechat/WechatMoments/SinaWeibo
 * .ShareParams. No QQ, WeChat or Weibo client exists here, so share() answers the listener with
 * onError, as a platform whose client app is not installed does. The last share is kept for
 * tests: Platform.getLastSharePlatform() and Platform.getLastShareParams().
 */
package cn.sharesdk.framework;

import android.graphics.Bitmap;

public class Platform {
	public static final int SHARE_WEBPAGE = 4;
	/** The action code the listener receives for a share. */
	private static final int ACTION_SHARE = 9;

	private static String lastSharePlatform;
	private static ShareParams lastShareParams;

	private final String name;
	private PlatformActionListener listener;

	Platform(String name) {
		this.name = name;
	}

	public void setPlatformActionListener(PlatformActionListener listener) {
		this.listener = listener;
	}

	/** Keeps the parameters and answers at once, on the caller's thread. */
	public void share(ShareParams params) {
		synchronized (Platform.class) {
			lastSharePlatform = name;
			lastShareParams = params;
		}
		if (listener != null) {
			listener.onError(this, ACTION_SHARE,
					new IllegalStateException(name + " client is not installed"));
		}
	}

	/** Name of the platform of the last share, or null. */
	public static synchronized String getLastSharePlatform() {
		return lastSharePlatform;
	}

	/** Parameters of the last share, or null. */
	public static synchronized ShareParams getLastShareParams() {
		return lastShareParams;
	}

	public static class ShareParams {
		private String title;
		private String titleUrl;
		private String text;
		private Bitmap imageData;
		private int shareType;
		private String site;
		private String siteUrl;
		private String url;

		public void setTitle(String title) {
			this.title = title;
		}

		public String getTitle() {
			return title;
		}

		public void setTitleUrl(String titleUrl) {
			this.titleUrl = titleUrl;
		}

		public String getTitleUrl() {
			return titleUrl;
		}

		public void setText(String text) {
			this.text = text;
		}

		public String getText() {
			return text;
		}

		public void setImageData(Bitmap imageData) {
			this.imageData = imageData;
		}

		public Bitmap getImageData() {
			return imageData;
		}

		public void setShareType(int shareType) {
			this.shareType = shareType;
		}

		public int getShareType() {
			return shareType;
		}

		public void setSite(String site) {
			this.site = site;
		}

		public String getSite() {
			return site;
		}

		public void setSiteUrl(String siteUrl) {
			this.siteUrl = siteUrl;
		}

		public String getSiteUrl() {
			return siteUrl;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public String getUrl() {
			return url;
		}
	}
}
