/*
 * Data holder for one paged list of discount cards. pageCount and recordCount describe the paging,
 * and data holds the cards. Each card is a DataBean of mutable fields whose defaults are null or
 * zero, so any field left unset keeps that default.
 */
package com.ralranix.member.bean

class DataServiceDiscountCardList {

    var pageCount = 0
    var recordCount = 0
    /**
     * Stays null until assigned, which is distinct from an empty list.
     */
    var data: List<DataBean>? = null

    class DataBean {
        var guid: String? = null
        var coupon_guid: String? = null
        var use_limit_content: String? = null
        var discount_one_product: String? = null
        var product_type: String? = null
        var title: String? = null
        var discount = 0
        var use_sys: String? = null
        var is_used = 0
        var use_limit_type: String? = null
        var period_of_validity: String? = null
        var end_at: Long = 0
        var use_limit_content_extend: String? = null

        /**
         * String fields are printed inside single quotes and numbers without them. A null string
         * prints as the text null inside the quotes, for example title='null', so it can't be told
         * apart from a title that literally reads null.
         */
        override fun toString(): String {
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
                    '}'
        }
    }
}
