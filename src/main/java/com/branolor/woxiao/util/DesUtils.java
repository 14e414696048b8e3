/*
 * Encrypts a string with DES under a fixed key and Base64-encodes the cipher bytes, and reverses
 * both steps to decrypt. The key and plaintext become bytes through the platform default charset.
 */
package com.branolor.woxiao.util;

import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class DesUtils {
	private static String des_key="XXXXXXXX";	

	//加密数据
	public static String encryptDES(String data) throws Exception{		
		SecureRandom sr = new SecureRandom();
		SecretKeySpec key = new SecretKeySpec(des_key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		cipher.init(Cipher.ENCRYPT_MODE, key, sr);
		byte encryptedData[] =cipher.doFinal(data.getBytes());
		String strBase64=Base64Utils.encode(encryptedData);
		return strBase64;
	}
	
	//解密数据
	public static String decryptDES(String strIn) throws Exception{
		SecureRandom sr = new SecureRandom();
		byte[] encryptedData=Base64Utils.decode(strIn);
		SecretKeySpec key = new SecretKeySpec(des_key.getBytes(), "DES");
		Cipher cipher = Cipher.getInstance("DES");
		// Decryption needs the same key bytes and "DES" transformation used in encryptDES, or
		// doFinal throws.
		cipher.init(Cipher.DECRYPT_MODE, key, sr);
		byte decryptedData[] = cipher.doFinal(encryptedData);
		String strres=new String(decryptedData);
		return strres;
	}
}
