package com.fendatro.sdk.net.utilss;

import java.util.Random;

/**
 * Uses java.util.Random, so the output is predictable and only fit for non-secret identifiers.
 */
public class RandomUtil {
    /**
     * 生成指定长度的随机字符串 包含数字和小写字母
     *
     * @param length 长度
     * @return 随机字符串
     */
    public static String getCharAndNumr(int length) {
        //定义随机数
        Random random = new Random();
        //StringBuffer 多用于字符串拼接
        StringBuffer stringBuffer = new StringBuffer();
        // 36 characters, so each position has 36 equally likely values; length 8 gives 36^8
        // combinations.
        String str = "0123456789abcdefghijklmnopqrstuvwxyz";
        int strLength = str.length();
        // A zero or negative length gives an empty string.
        for (int i = 0; i < length; i++) {
            //charAt 替代subString 截取字符串
            stringBuffer.append(str.charAt(random.nextInt(strLength)));
        }
        return stringBuffer.toString();
    }
}
