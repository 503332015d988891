/*
 * Describes a grant: the granting user's id and name, an int type, and the users and tasks it
 * covers, each given by uuid and name.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.List;

public class AuthorizationData {
    public String userUuid;
    public String userName;
    public int type;
    public List<UsersBean> users;
    public List<TasksBean> tasks;

    public static class UsersBean {
        public String uuid;
        public String name;
    }

    public static class TasksBean {
        /**
         * uuid : c81f5464a5a71n0xz9
         * name : dddd
         */

        public String uuid;
        public String name;
    }
}
