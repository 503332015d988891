/*
 * One page of authorization records, with page size, total count, current page and page count,
 * plus rows naming a task, a target user, an int type with its text, and an update time.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

public class AuthorizationListResult {
    public int pageSize;
    public int totalCount;
    public int currentPage;
    public int totalPageCount;
    public List<DataBean> data;

    public static class DataBean {
        /**
         * id : 1
         * taskName : task1
         * targetUserName : 123
         * type : 1
         * typeDesc : 下载
         * updateTime : 2020-07-13 14:56:23
         */

        public int id;
        public String taskName;
        public String targetUserName;
        public int type;
        public String typeDesc;
        public String updateTime;
    }
}
