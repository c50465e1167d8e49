package com.galtenor.kxqp.sdk;

/**
 * One package the update server offers (an <info> element of chksdkupdate.php).
 */
final class DownloadTask {
	final String type;
	final boolean force;
	final String url;
	final String version;
	final String size;
	final String md5;

	DownloadTask(String type, boolean force, String url, String version, String size, String md5) {
		this.type = type;
		this.force = force;
		this.url = url;
		this.version = version;
		this.size = size;
		this.md5 = md5;
	}
}
