/*
 * Models one page of share records: paging counters plus a list of AuthorityBean entries, each
 * with its tasks and per-target details. AuthorityBean turns those lists into display text.
 * getTargetUsers joins the distinct target user names from detail, and getTasks joins task names
 * in list order, both separated by ", ".
 */
package com.ralranix.geomatics.cloud.model.share;

import com.xa.xdk.common.Res;
import com.ralranix.geomatics.R;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ShareRecordList {
    public int pageSize;
    public int totalCount;
    public int currentPage;
    public int totalPageCount;
    public List<AuthorityBean> authority;

    public static class AuthorityBean {


        /**
         * name : nn
         * type : 1
         * typeDesc : 下载
         * time : 1613812913267
         * uuid : 8ca1d8ef4e9c436a85ff2bfa9efb2e71
         * tasks : [{"name":"task_1608016977364_0","uuid":"c803e321764a4c45b12a0e666c6fdeda"}]
         */

        public String name;
        public int type;
        public String typeDesc;
        public long time;
        public String uuid;
        public List<TaskBean> tasks;
        public List<DetailBean> detail;

        /**
         * Gathers targetUserName from every detail entry into a HashSet, so a repeated name
         * appears once and the order is not fixed. With no entries it returns the localized
         * not-received string from resources instead.
         */
        public String getTargetUsers() {
            Set<String> users = new HashSet<>();
            if (detail != null && !detail.isEmpty()) {
                for (DetailBean detailBean : detail) {
                    users.add(detailBean.targetUserName);
                }
            }
            StringBuilder stringBuilder = new StringBuilder();
           if (users.size()>0){
                for (String user : users) {
                    stringBuilder.append(user);
                    stringBuilder.append(", ");
                }
                String s = stringBuilder.toString();
                int length = s.length();
                // Drops the trailing ", ": {"a", "b"} builds "a, b, " and returns "a, b". If the
                // only name is empty, s is exactly ", " and the guard leaves it unchanged.
                if (length > 2) {
                    s = s.substring(0, length - 2);
                }
                return s;
            } else {
                return Res.INSTANCE.getString(R.string.surverlib_share_not_receives);
            }
        }

        /**
         * Unlike getTargetUsers, this keeps list order and repeated names, and its empty-case text
         * is a fixed literal rather than a resource. A null name is appended as "null". Tasks "t1"
         * and "t2" give "t1, t2".
         */
        public String getTasks() {
            if (tasks == null || tasks.isEmpty()) {
                return "没有任务";
            }
            StringBuilder stringBuilder = new StringBuilder();
            for (TaskBean task : tasks) {
                stringBuilder.append(task.name);
                stringBuilder.append(", ");
            }
            String s = stringBuilder.toString();
            int length = s.length();
            if (length > 2) {
                s = s.substring(0, length - 2);
            }
            return s;
        }

        public  static class TaskBean {
            /**
             * name : task_1608016977364_0
             * uuid : c803e321764a4c45b12a0e666c6fdeda
             */

            public String name;
            public String uuid;
        }

        public static class DetailBean {
            /**
             * taskName : task_1608016977364_0
             * uuid : 8ca1d8ef4e9c436a85ff2bfa9efb2e71
             * time : 1613812914000
             * type : 1
             * typeDesc : 下载
             * taskUuid : c803e321764a4c45b12a0e666c6fdeda
             * targetUserUuid : 8b3aa9a3f6904a35a9951fdc2d1c9eca
             */


            public String taskName;
            public String uuid;
            public String targetUserName;
            public long time;
            public int type;
            public String typeDesc;
            public String taskUuid;
            public String targetUserUuid;

        }
    }
}
