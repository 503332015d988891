package com.ralranix.geomatics.cloud.model.cloud;

/**
 * Bound aircraft record.
 */
public class UavBean {
    public String fc_id;// 飞控ID
    public String sn;//SN序列号
    public String name;//名字
    public String a_addr;//地址
    public int lock_at;// 绑定状态0 解绑，1绑定
}
