package com.fendatro.sdk.net.utilss;

import com.fendatro.sdk.log.Log;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/CBC with PKCS#7 padding, the cipher of the request and response envelopes.
 */
public class AES {
    /**
     * In JCE, PKCS5Padding with AES's 16-byte blocks is PKCS#7 padding. The server must use the
     * same mode, padding, key and IV.
     */
    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";

    /**
     * Setup before use: none, the platform cipher needs no extra provider.
     */
    public static void initialize() {
    }

    public AES() {
    }

    /**
     * The key must be 16, 24 or 32 bytes and the iv 16 bytes. Any failure is logged and null is
     * returned.
     */
    public byte[] encrypt(byte[] data, byte[] key, byte[] iv) {
        try {
            return cipher(Cipher.ENCRYPT_MODE, key, iv).doFinal(data);
        } catch (Exception e) {
            Log.e("AES encrypt fail: " + e.getMessage());
            return null;
        }
    }

    /**
     * Returns an empty array when the data can't be decrypted.
     */
    public byte[] decrypt(byte[] data, byte[] key, byte[] iv) {
        // Fails with an empty array, not null. An empty result means either failure or an empty
        // plaintext.
        try {
            return cipher(Cipher.DECRYPT_MODE, key, iv).doFinal(data);
        } catch (Exception e) {
            Log.e("AES decrypt fail: " + e.getMessage());
            return new byte[0];
        }
    }

    private static Cipher cipher(int mode, byte[] key, byte[] iv) throws Exception {
        // A new Cipher on every call, since Cipher objects keep state and can't be shared between
        // threads.
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return cipher;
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
