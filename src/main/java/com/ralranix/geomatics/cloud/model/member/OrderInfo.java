/*
 * Plain public-field holder for a created order, printed whole by toString.
 */
package com.ralranix.geomatics.cloud.model.member;

/**
 * Result of createOrder: the order's guid and number, and the amount to pay.
 */
public class OrderInfo {
    public String guid;
    public String order_number;
    public float total_fee;

    /**
     * The strings are quoted in the output and total_fee prints as a float, e.g. total_fee=12.5.
     */
    @Override public String toString() {
        return "OrderInfo{" +
                "guid='" + guid + '\'' +
                ", order_number='" + order_number + '\'' +
                ", total_fee=" + total_fee +
                '}';
    }
}
