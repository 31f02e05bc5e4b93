package com.teldanix.util;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.IvParameterSpec;

import android.util.Base64;

/**
 * 3DES (DESede/CBC/PKCS5Padding) of pushed texts sent as Base64.
 */
public class Des3 {

	private static final String KEY = "teldanixPushKey2017ddjk0";
	private static final String IV = "ddjk0817";

	/** Decodes the Base64 text and decrypts it; throws on anything that is not such a text. */
	public String des3DecodeCBC(String text) throws Exception {
		byte[] data = Base64.decode(text, Base64.DEFAULT);
		if (data.length == 0) {
			// Base64 skips what is not of its alphabet, so a text with none of it decodes to nothing
			throw new IllegalArgumentException("not a cipher text: " + text);
		}
		DESedeKeySpec spec = new DESedeKeySpec(KEY.getBytes("US-ASCII"));
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DESede");
		Cipher cipher = Cipher.getInstance("DESede/CBC/PKCS5Padding");
		cipher.init(Cipher.DECRYPT_MODE, factory.generateSecret(spec), new IvParameterSpec(IV.getBytes("US-ASCII")));
		return new String(cipher.doFinal(data), "UTF-8");
	}
}
