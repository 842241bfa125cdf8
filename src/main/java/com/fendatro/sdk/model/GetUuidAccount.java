package com.fendatro.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of do=getuuid (LoginByAccountView): the accounts known for this device.
 */
public class GetUuidAccount extends BaseData {

    /**
     * Starts as an empty list, so getLists is not null unless the answer sets null.
     */
    private List<LoginInfo> lists = new ArrayList<>();

    public GetUuidAccount() {
    }

    public List<LoginInfo> getLists() {
        return lists;
    }
}
