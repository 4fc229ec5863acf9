/*
 * Encrypts data with Blowfish under a key generated by this instance. generateKey must run before
 * encrypt or getEncodedKey, because key starts out null. useKeySize128 only affects keys generated
 * after it is called. encrypt uses ECB mode with PKCS5 padding and returns null if the cipher
 * throws, logging the error when logging is enabled.
 */
package com.zendanex.adsdk.utils;

import com.zendanex.adsdk.common.ThrowableFormatter;

import java.security.Key;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;

/** Blowfish数据加密 **/
public final class BlowfishCipher {

  private Key key = null;
  /**
   * Key length in bits passed to KeyGenerator.init; 32 unless useKeySize128 raises it to 128.
   */
  private int keySize = 32;

  public BlowfishCipher() {
  }

  public void useKeySize128() {
    keySize = 128;
  }

  public byte[] encrypt(byte[] bytes) {
    return BlowfishCipher.encryptBytes(bytes, key);
  }

  public byte[] getEncodedKey() {
    return key.getEncoded();
  }

  public void generateKey() {
    KeyGenerator keyGen;
    try {
      keyGen = KeyGenerator.getInstance("Blowfish");
      keyGen.init(keySize, new SecureRandom());
      key = keyGen.generateKey();
    } catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
  }

  private static byte[] encryptBytes(byte[] src, Key key) {
    byte[] result = null;
    Cipher cipher;
    try {
      cipher = Cipher.getInstance("Blowfish/ECB/PKCS5Padding");
      // Passing a null key here throws, so encrypting before generateKey yields null.
      cipher.init(Cipher.ENCRYPT_MODE, key);
      // 加密并返回密文字节数组
      result = cipher.doFinal(src);
    } catch (Exception e) {
      if (Logger.isEnabled()) {
        Logger.error(ThrowableFormatter.format(e));
      }
    }
    return result;
  }
}
