/*
 * Hashes the app's first signing certificate with the named MessageDigest algorithm and returns
 * the digest as lowercase hex. A missing context, a failed package lookup, an empty signature list
 * or an unknown algorithm all give "" instead of throwing.
 */
package com.fendatro.sdk.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;

import com.fendatro.sdk.log.Log;

import java.security.MessageDigest;

/**
 * Digests of the app's first signing certificate, as lowercase hex; "" when there is none.
 */
public class GetSingInfoUtils {

    public static String signatureMD5(Context context) {
        return getSignatureDigest(context, "MD5");
    }

    public static String signatureSHA1(Context context) {
        return getSignatureDigest(context, "SHA1");
    }

    public static String signatureSHA256(Context context) {
        return getSignatureDigest(context, "SHA256");
    }

    private static String getSignatureDigest(Context context, String algorithm) {
        if (context == null) {
            return "";
        }
        try {
            PackageInfo info = context.getPackageManager()
                    .getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] signatures = info.signatures;
            if (signatures == null || signatures.length == 0) {
                return "";
            }
            // Only the first certificate is hashed; any further signers are ignored.
            byte[] digest = MessageDigest.getInstance(algorithm).digest(signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking turns the signed byte into 0..255, so each byte prints as exactly two
                // digits: -1 becomes "ff" and 10 becomes "0a". An MD5 digest of 16 bytes gives 32
                // characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            Log.e("signature " + algorithm + " failed: " + e);
            return "";
        }
    }
}
