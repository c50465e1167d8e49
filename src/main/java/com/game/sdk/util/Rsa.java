/*
 * Decodes the key, builds an RSA private key from it, signs the content's UTF-8 bytes and returns
 * the signature Base64-encoded.
 */
package com.game.sdk.util;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.Signature;
import java.security.spec.PKCS8EncodedKeySpec;

/**
 * 支付宝订单签名：SHA1withRSA，私钥为服务器下发的 Base64 PKCS8 私钥，签名结果 Base64 编码
 */
public class Rsa {
	private static final String ALGORITHM = "RSA";
	private static final String SIGN_ALGORITHMS = "SHA1WithRSA";

	public static String sign(String content, String privateKey)
			throws GeneralSecurityException, UnsupportedEncodingException {
		// Malformed Base64 throws IllegalArgumentException. A key that is not a PKCS#8 RSA key
		// fails in generatePrivate with a GeneralSecurityException.
		PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(Base64.decode(
				privateKey, Base64.DEFAULT));
		PrivateKey priKey = KeyFactory.getInstance(ALGORITHM).generatePrivate(keySpec);

		Signature signature = Signature.getInstance(SIGN_ALGORITHMS);
		signature.initSign(priKey);
		// The charset is fixed to UTF-8 rather than the platform default, so the signed bytes do
		// not depend on the device.
		signature.update(content.getBytes("UTF-8"));
		// NO_WRAP: the caller URL-encodes the signature into one order string, so no line breaks.
		return Base64.encodeToString(signature.sign(), Base64.NO_WRAP);
	}
}
