package com.fendatro.sdk.model;

import java.io.Serializable;

/**
 * Order answer handed to ControlCenter.pay; its info.discount is shown by PayDialog and PayDialogZFB.
 */
public class PayOrderResult extends BaseData {

    private InfoBean info;

    public PayOrderResult() {
    }

    public InfoBean getInfo() {
        return info;
    }

    /**
     * The "info" block of the order answer.
     */
    public static class InfoBean {

        private DiscountBean discount;

        public InfoBean() {
        }

        public DiscountBean getDiscount() {
            return discount;
        }
    }

    /**
     * Discount shown in the pay dialog (has_discount 1 = shown); put into the dialog arguments.
     */
    public static class DiscountBean implements Serializable {

        /**
         * Fixed because the bean is put into the dialog arguments as a Serializable; keep it
         * stable while the fields stay compatible.
         */
        private static final long serialVersionUID = 1L;

        /**
         * Only 1 shows the discount. The int defaults to 0, meaning not shown, when the answer
         * leaves it out.
         */
        private int has_discount;
        private String discount_label;
        /**
         * Kept as the server's text and shown as is, never parsed as a number.
         */
        private String after_discount_money;

        public DiscountBean() {
        }

        public int getHas_discount() {
            return has_discount;
        }

        public String getDiscount_label() {
            return discount_label;
        }

        public String getAfter_discount_money() {
            return after_discount_money;
        }
    }
}
