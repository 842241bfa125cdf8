package com.fendatro.sdk.net.utilss;

import com.fendatro.sdk.log.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS#7 padding, the cipher of the request and response envelopes.
 */
public class AES {
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static boolean initialized = false;

    /**
     * One-time setup before use; the platform cipher needs no extra provider.
     */
    public static synchronized void initialize() {
        if (initialized) return;
        initialized = true;
    }

    public AES() {
    }

    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e("AES encrypt fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty array when the data can't be decrypted.
     */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return cipher.doFinal(data);
        } catch (Exception e) {
            Log.e("AES decrypt fail: " + e.getMessage());
            return new byte[0];
        }
    }

    /**
     * Whether a request was encrypted, and with which IV.
     */
    public static class EncryptBus {
        private boolean success;
        private String iv;

        public EncryptBus(boolean success, String iv) {
            this.success = success;
            this.iv = iv;
        }

        public boolean isSuccess() {
            return success;
        }

        public String getIv() {
            return iv;
        }
    }
}
