/*
 * A share entry: a name, the operator's id and name, an int type, and the tasks shared, each by
 * name and uuid.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

public class ShareData {
    public String name;
    public String operatorName;
    public String operatorUuid;
    public int type;
    public List<TasksBean> tasks;

    public static class TasksBean {
        /**
         * name : Task1
         * uuid : 27c7a2db59171bdb
         */

        public String name;
        public String uuid;
    }
}
