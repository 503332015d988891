/*
 * Order record: number, status code, total fee, names, and last update time as text.
 */
package com.ralranix.geomatics.cloud.model.member;

public class OrderRecordInfo {
    public String order_number;
    public int status;
    public double total_fee;
    public String name;
    public String type_name;
    public String updated_at;
}
