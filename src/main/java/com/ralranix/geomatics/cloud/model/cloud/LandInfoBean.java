package com.ralranix.geomatics.cloud.model.cloud;

import java.util.List;

/**
 * Plot state within a project task.
 */
public class LandInfoBean {
    public long project_id;//关联项目id
    public long task_id;//小区任务id
    public String task_uid;//小区任务唯一ID
    public String contract_uid;//合同唯一标识
    public String guid;//地块唯一ID
    public String name;
    public long update_at;
    public double area_size;
    /**
     * Note that 0 means sprayed.
     */
    public int land_state;// 0 已经喷洒， 1 未喷洒
    public List<CsPoint> bound;//边界
}
