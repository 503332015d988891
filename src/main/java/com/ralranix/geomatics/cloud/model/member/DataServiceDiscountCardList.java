/*
 * One page of discount cards, with the total record and page counts. Each DataBean is one card:
 * its id, the coupon it comes from, usage limits, product type, discount, a used flag, a validity
 * period as text and an end time as a long. toString prints every field of a card.
 */
package com.ralranix.geomatics.cloud.model.member;

import java.util.List;

public class DataServiceDiscountCardList {
    public int recordCount;
    public int pageCount;
    public List<DataBean> data;
    public static class DataBean {
        /**
         * guid : 6cd05548-69ae-4311-3cfc-3c6bfa7a00ab
         * coupon_guid : 5231e786-43ce-bfc4-fefd-8eb52e0ee8ee
         * use_limit_content : 
         * discount_one_product : 
         * product_type : 2
         * discount : 
         * use_sys : 
         * is_used : 0
         * use_limit_type : 1
         * period_of_validity : 2020-01-03 23:59-2030-06-30 23:59
         * end_at : 1893513599000
         * use_limit_content_extend :
         */

        public String guid;
        public String coupon_guid;
        public String use_limit_content;
        public String discount_one_product;
        public String product_type;
        public String title;
        /**
         * Held as an int, unlike the blank value in the sample, so it reads 0 when the key is
         * absent.
         */
        public int discount;
        public String use_sys;
        /**
         * The used flag is an int, 0 in the sample, and also 0 when the key is absent.
         */
        public int is_used;
        public String use_limit_type;
        /**
         * Start and end of validity share one string as shown above, while end_at carries the end
         * separately as a number.
         */
        public String period_of_validity;
        public long end_at;
        public String use_limit_content_extend;

        @Override public String toString() {
            return "DataBean{" +
                    "guid='" + guid + '\'' +
                    ", coupon_guid='" + coupon_guid + '\'' +
                    ", use_limit_content='" + use_limit_content + '\'' +
                    ", discount_one_product='" + discount_one_product + '\'' +
                    ", product_type='" + product_type + '\'' +
                    ", title='" + title + '\'' +
                    ", discount=" + discount +
                    ", use_sys='" + use_sys + '\'' +
                    ", is_used=" + is_used +
                    ", use_limit_type='" + use_limit_type + '\'' +
                    ", period_of_validity='" + period_of_validity + '\'' +
                    ", end_at=" + end_at +
                    ", use_limit_content_extend='" + use_limit_content_extend + '\'' +
                    '}';
        }
    }
}
