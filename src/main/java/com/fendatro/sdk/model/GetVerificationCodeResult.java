package com.fendatro.sdk.model;

/**
 * Answer of do=get_login_phone_code (phone login views) and of the toutiao success report; only the BaseData fields.
 */
public class GetVerificationCodeResult extends BaseData {

    /**
     * Adds no state, so everything comes from BaseData.
     */
    public GetVerificationCodeResult() {
    }
}
