/*
 * Getter-only bean, apart from one setter. code is the only field that can be changed through a
 * public method after the object is built; every other field keeps whatever was written into it
 * directly, or its default of 0 or null.
 */
package com.fendatro.sdk.model;

/**
 * One gift bag of the do=gamecode list (GiftBagFragment, NumberCaseFrgment, GiftContentDialog); also an EventBus event.
 */
public class GiftDatas {

    private int hd;
    private String name;
    private String content;
    private String usage;
    /**
     * num is kept as text while total is an int, so comparing the two means parsing num first.
     */
    private String num;
    private int total;
    private String e_date;
    private int had;
    private String img;
    private String code;

    public GiftDatas() {
    }

    public int getHd() {
        return hd;
    }

    public String getName() {
        return name;
    }

    public String getContent() {
        return content;
    }

    public String getUsage() {
        return usage;
    }

    public String getNum() {
        return num;
    }

    public int getTotal() {
        return total;
    }

    public String getE_date() {
        return e_date;
    }

    public int getHad() {
        return had;
    }

    public String getImg() {
        return img;
    }

    public String getCode() {
        return code;
    }

    /**
     * Replaces code on this same instance, so every holder of the object sees the new value.
     */
    public void setCode(String code) {
        this.code = code;
    }
}
