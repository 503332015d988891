/*
 * Pairs a user's current grade record with the grade definition it points to. UserGradeBean is the
 * user-side record: grade id, order id, status, and expiry and creation times as text. GradeBean
 * holds the grade's price, name, status and a function block whose content lists feature flags and
 * quota strings.
 */
package com.ralranix.geomatics.cloud.model.member;

import com.google.gson.annotations.SerializedName;

public class DataServiceUserGradeInfo {

    public UserGradeBean userGrade;
    public GradeBean grade;

    public static class UserGradeBean {
        /**
         * guid : 9DAEB7B4-0F4C-A5F0-0A0F-B75E7E292FBF
         * grade_guid : 8524DC12-A1AB-EB23-73D7-EDFD68FCDA4D
         * order_guid :
         * status : 0
         * expiretime : 2023-07-31 14:40:06
         * created_at : 2023-02-10 10:53:53
         */

        public String guid;
        public String type_guid;
        /**
         * In the samples this holds the same value as GradeBean.guid, which is how the two halves
         * connect.
         */
        public String grade_guid;
        public String order_guid;
        public int status;
        /**
         * Expiry and creation times are kept as text in the form shown above and are not parsed.
         */
        public String expiretime;
        public String created_at;
    }

    public static class GradeBean {
        /**
         * guid : 8524DC12-A1AB-EB23-73D7-EDFD68FCDA4D
         * type_guid : 2D地图
         * price : 0.0
         * name : 基础服务
         * status : 1
         * function : {"id":1,"name":"图层功能","description":"","content":{"3dmap":false,"2dmap":true,"2dmapfast":true,"mapexport":false,"obstacledetect":false,"mapnote":true,"storage":"10MB","speed_2dmap":"10MB/day","speed_2dmapfast":"30MB/day","speed_3dmap":"无"}}
         */

        public String guid;
        public String type_guid;
        /**
         * Price is a double here, while DataServiceGradeList.ListsBean reads the same key as a
         * float.
         */
        public double price;
        public String name;
        public int status;
        public FunctionBean function;

        /**
         * These nested classes have the same shape as the ones in DataServiceGradeList but are
         * separate types, so values must be copied field by field to move between them.
         */
        public static class FunctionBean {
            /**
             * id : 1
             * name : 图层功能
             * description :
             * content : {"3dmap":false,"2dmap":true,"2dmapfast":true,"mapexport":false,"obstacledetect":false,"mapnote":true,"storage":"10MB","speed_2dmap":"10MB/day","speed_2dmapfast":"30MB/day","speed_3dmap":"无"}
             */

            public int id;
            public String name;
            public String description;
            public ContentBean content;

            public static class ContentBean {
                /**
                 * 3dmap : false
                 * 2dmap : true
                 * 2dmapfast : true
                 * mapexport : false
                 * obstacledetect : false
                 * mapnote : true
                 * storage : 10MB
                 * speed_2dmap : 10MB/day
                 * speed_2dmapfast : 30MB/day
                 * speed_3dmap : 无
                 */

                @SerializedName("3dmap")
                public boolean _$3dmap;
                @SerializedName("2dmap")
                public boolean _$2dmap;
                @SerializedName("2dmapfast")
                public boolean _$2dmapfast;
                public boolean mapexport;
                public boolean obstacledetect;
                public boolean mapnote;
                public String storage;
                public String speed_2dmap;
                public String speed_2dmapfast;
                public String speed_3dmap;
            }
        }
    }
}
