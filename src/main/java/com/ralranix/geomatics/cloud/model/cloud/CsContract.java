/*
 * Contract record with its boundary, camera and overlap settings, time range, planning values and
 * blocks.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.util.ArrayList;
import java.util.List;

public class CsContract {
    public String guid;
    public long id;
    public long update_at;
    public String name;
    /**
     * Starts as an empty list, so new instances can add points without a null check.
     */
    public List<CsPoint> bound = new ArrayList<>();//边界
    public int camera_type;
    public String description;
    public String address;
    public int frontal_overlap;
    public int side_overlap;
    public int block_count;
    public long start_time;
    public long end_time;

    public int gsd;
    public int speed;
    public int planning_type;
    public int project_type;
    public String extended_information; //保存后台不存在的属性，自定义json字符串

    /**
     * Unlike bound, this list has no initial value and stays null until set.
     */
    public List<CsBlock> blocks;
}
