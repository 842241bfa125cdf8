package com.fendatro.sdk.model;

/**
 * Answer of do=reg (RegisterQuickView); only the BaseData fields (sessionid used for the following login).
 */
public class RegSucResult extends BaseData {

    /**
     * Has no fields of its own. The sessionid for the following login comes from BaseData.
     */
    public RegSucResult() {
    }
}
