/*
 * Stand-in for the SwiftPass (swiftfintech) pay SDK's MainApplication (the SDK can't be had):
 * only the trade type constant the pay dialogs use.
 */
package com.swiftfintech.pay;

public class MainApplication {

    /** Trade type of a WeChat H5 (wap) payment. */
    public static final String PAY_WX_WAP = "pay.weixin.wap";
}
