package com.fendatro.sdk.utils;

import android.Manifest;
import android.os.Environment;

/**
 * SDK-wide constants: required permissions, the saved-account file location and the pay
 * dialog state flags.
 */
public class Constants {

    /**
     * Permissions the game needs; also checked by CheckNeedPermissionStateUtils.
     */
    public static final String[] PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_PHONE_STATE
    };

    /**
     * Permissions needed for the account history file and screenshots.
     */
    public static final String[] STORAGE_PERMISSIONS = {
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Directory of the saved-account file on external storage.
     */
    public static final String ACCOUNT_DIR_PATH = Environment.getExternalStorageDirectory() + "/fendatro/";

    /**
     * Saved-account file: [{"user":"password"},...], newest last.
     */
    public static final String ACCOUNT_FILE_PATH = ACCOUNT_DIR_PATH + "account.ini";

    /** True while a pay dialog is showing. */
    public static boolean TWPAYDIALOGSHOWING = false;

    /** Set when a web payment was opened (WebReActivity); on return the pay dialog queries the order. */
    public static boolean ISWEBPAY = false;

    /** Pay result callback state; each new pay dialog resets it. */
    public static boolean ISPAYCALLBACK = false;
}
