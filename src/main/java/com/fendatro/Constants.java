package com.fendatro;

/**
 * Login switches of the SDK (not the pay/permission constants of com.fendatro.sdk.utils.Constants).
 */
public class Constants {

    /**
     * When true the login dialog opens the account page once with empty fields; LoginByAccountView
     * turns it off again.
     */
    public static boolean FENDATRO_ISUPDATA_ACCOUNT = false;
}
