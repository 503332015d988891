/*
 * Result of a share: time as a long, name, uuid, type with its text, and the shared tasks by name
 * and uuid.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

public class ShareResult {
    public long time;
    public String name;
    public String uuid;
    public int type;
    public String typeDesc;
    public List<TasksBean> tasks;

    public static class TasksBean {
        /**
         * name : task_1593682160377_4
         * uuid : 0ea39635f538403a9f9413d6b05dde8c
         */

        public String name;
        public String uuid;
    }
}
