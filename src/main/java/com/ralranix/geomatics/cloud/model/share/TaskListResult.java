/*
 * Holds a page of tasks with its paging counts; TaskEntity carries the same per-task fields plus
 * these counts.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

/**
 * One page of the user's cloud tasks, with paging counts.
 */
public class TaskListResult {
    public int pageIndex;
    public int pageSize;
    public int totalCount;
    public int totalPageCount;
    /**
     * Stays null when never assigned, so readers check it before iterating.
     */
    public List<TasksBean> tasks;

    /**
     * One task of the page, with its type and camera type each given both as a code and as a
     * description.
     */
    public static class TasksBean {
        public String uuid;
        public String name;
        public String details;
        public String address;
        public String investor;
        public double area;
        /**
         * Time of the aerial survey, in ms since the epoch.
         */
        public long aerialTime;
        public long createTime;
        public int status;
        public int type;
        public String typeDesc;
        public int cameraType;
        public String cameraTypeDesc;
    }
}
