package com.fendatro.alipay;

/**
 * Checks the result part of an Alipay answer ("resultStatus={..};memo={..};result={..}").
 * No Alipay public key is held here, so the check is on the form only: a paid result must
 * say success="true" and carry a sign.
 */
public class ResultChecker {

    /** Nothing to check: the result part is empty (cancel and fail answers). */
    public static final int RESULT_INVALID_PARAM = 0;
    public static final int RESULT_CHECK_SIGN_FAILED = 1;
    public static final int RESULT_CHECK_SIGN_SUCCEED = 2;

    private String mContent;

    public ResultChecker(String payResult) {
        this.mContent = payResult;
    }

    public int checkSign() {
        String result = getResult();
        // A blank or absent result part means cancel or fail, not a failed sign.
        if (result == null || result.trim().length() == 0) {
            return RESULT_INVALID_PARAM;
        }
        // Example: result={success="true"&sign="ab"} passes. With sign="" it fails, because only
        // quotes follow.
        int sign = result.indexOf("sign=");
        if (result.contains("success=\"true\"") && sign >= 0
                && result.substring(sign + "sign=".length()).replace("\"", "").trim().length() > 0) {
            return RESULT_CHECK_SIGN_SUCCEED;
        }
        return RESULT_CHECK_SIGN_FAILED;
    }

    /**
     * The text between "result={" and the last "}", or null when there is none.
     */
    private String getResult() {
        if (mContent == null) {
            return null;
        }
        int start = mContent.indexOf("result={");
        // Uses the last "}", so braces inside the result part stay in the returned text.
        int end = mContent.lastIndexOf("}");
        // "result={" is 8 characters. A "}" must follow it, or no "}" at all gives null.
        if (start < 0 || end < start + "result={".length()) {
            return null;
        }
        return mContent.substring(start + "result={".length(), end);
    }
}
