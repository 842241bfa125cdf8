/*
 * Turns a JSON request body into an encrypted text envelope and reads such an envelope back.
 * ASEencrypt AES-encrypts with HttpConstant.key and a fresh random 16-character IV, Base64-encodes
 * the result, then prefixes the IV and the MD5 of the Base64 text and URL-encodes the whole. On
 * success it marks the given ParamsBus with an EncryptBus so the response side knows to decrypt.
 * deEncrypt splits the same layout, without URL-decoding, and decrypts with the same key.
 */
package com.fendatro.sdk.net.http;

import android.text.TextUtils;

import com.fendatro.sdk.log.Log;
import com.fendatro.sdk.net.utilss.AES;
import com.fendatro.sdk.net.utilss.Base64Util;
import com.fendatro.sdk.net.utilss.MD5;
import com.fendatro.sdk.net.utilss.RandomUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ASEUtil {

    public static String ASEencrypt(String json, ParamsBus paramsBus) {
        byte[] encrypted = null;
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        AES.initialize();
        AES aes = new AES();
        // deEncrypt takes the IV back as the first 16 characters, so this length and that split
        // must stay equal.
        String iv = RandomUtil.getCharAndNumr(16);
        try {
            encrypted = aes.encrypt(json.getBytes("UTF-8"), HttpConstant.key.getBytes("UTF-8"), iv.getBytes("UTF-8"));
        } catch (Exception e) {
            e.printStackTrace();
        }
        // A failed or thrown encryption ends here with null, so the caller then gets no body at
        // all.
        if (encrypted == null || encrypted.length == 0) {
            return null;
        }
        String param = Base64Util.encode(encrypted);
        if (TextUtils.isEmpty(param)) {
            Log.i("Base64 error");
            // Here and at the URL-encoding check the plain JSON is returned and the ParamsBus is
            // left unmarked, so the reply is not decrypted.
            return json;
        }
        String md5Param = MD5.getMD5String(param);
        // For example a 16-character IV, a 32-character MD5 and the Base64 text "QUJD" give a
        // 52-character envelope.
        param = iv + md5Param + param;
        try {
            // Base64 text may contain '+', '/' and '=', which URL encoding escapes.
            param = URLEncoder.encode(param, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            Log.i("urlEncode error");
            e.printStackTrace();
            param = "";
        }
        if (TextUtils.isEmpty(param)) {
            return json;
        }
        if (paramsBus != null)
            paramsBus.setEncryptBus(new AES.EncryptBus(true, iv));
        return param;
    }

    public static String ASEencrypt(String json) {
        return ASEencrypt(json, null);
    }

    /**
     * Input layout: 16-char IV, 32-char MD5, then the Base64 ciphertext.
     */
    public static String deEncrypt(String param) {
        String json = "";
        String head = param.substring(0, 16);
        String md5 = param.substring(16, 48);
        String code = param.substring(48);
        AES.initialize();
        AES aes = new AES();
        byte[] debase64 = Base64Util.decode(code);
        // Stays empty if decryption throws, so the result is then an empty string.
        byte[] decrypted = new byte[0];
        try {
            decrypted = aes.decrypt(debase64, HttpConstant.key.getBytes("UTF-8"), head.getBytes("UTF-8"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        try {
            json = new String(decrypted, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return json;
    }
}
