/*
 * Stand-in for the SwiftPass (swiftfintech) pay SDK's request bean (the SDK can't be had).
 */
package com.swiftfintech.pay.bean;

public class RequestMsg {

    private int money;
    private String tokenId;
    private String outTradeNo;
    private String tradeType;

    public int getMoney() {
        return money;
    }

    public void setMoney(int money) {
        this.money = money;
    }

    public String getTokenId() {
        return tokenId;
    }

    public void setTokenId(String tokenId) {
        this.tokenId = tokenId;
    }

    public String getOutTradeNo() {
        return outTradeNo;
    }

    public void setOutTradeNo(String outTradeNo) {
        this.outTradeNo = outTradeNo;
    }

    public String getTradeType() {
        return tradeType;
    }

    public void setTradeType(String tradeType) {
        this.tradeType = tradeType;
    }
}
