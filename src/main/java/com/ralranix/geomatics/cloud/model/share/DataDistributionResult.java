/*
 * Summary of completed work: total area, task count, and the tasks with name, uuid, creation time
 * as text and x and y location values.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

public class DataDistributionResult {
    public double completeArea;
    public int completeAmount;
    public List<TasksBean> tasks;

    public static class TasksBean {
        /**
         * name : task1
         * uuid : 011d36a99ffd472aaa622e0c438123fe
         * createTime : 2020/7/21 10:17:11
         */

        public String name;
        public String uuid;
        public String createTime;
        public double location_x;
        public double location_y;
    }
}
