package com.game.sdk.domain;

/**
 * DES加密参数（密钥、向量）
 */
public class DesDeclaration {
	private String keyValue = "yxfsdkde";
	private String iv = "12345678";
	private String k = "yxfsdk01";

	public String getKeyValue() {
		return keyValue;
	}

	public String getIv() {
		return iv;
	}

	public String getK() {
		return k;
	}
}
