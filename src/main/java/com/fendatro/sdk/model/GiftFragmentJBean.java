package com.fendatro.sdk.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Answer of do=gamecode (GiftBagFragment, NumberCaseFrgment): the gift bag list.
 */
public class GiftFragmentJBean extends BaseData {

    /**
     * Starts as an empty list, so getData is not null unless set so.
     */
    private List<GiftDatas> data = new ArrayList<>();

    public GiftFragmentJBean() {
    }

    public List<GiftDatas> getData() {
        return data;
    }
}
