/*
 * Lists the grade plans that can be chosen, each with an id, a type label, a name, a price and a
 * function block. The function block nests a ContentBean whose booleans say which map features the
 * plan turns on and whose strings carry storage and speed limits as display text.
 */
package com.ralranix.geomatics.cloud.model.member;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class DataServiceGradeList {
    public List<ListsBean> lists;

    public static class ListsBean {
        /**
         * guid : 8524DC12-A1AB-EB23-73D7-EDFD68FCDA4D
         * type_guid : 2D地图
         * name : 基础服务
         * price : 0
         * function : {"id":1,"name":"图层功能","description":"","content":{"3dmap":false,"2dmap":true,"2dmapfast":true,"mapexport":false,"obstacledetect":false,"mapnote":true,"storage":"10MB","speed_2dmap":"10MB/day","speed_2dmapfast":"30MB/day","speed_3dmap":"无"}}
         */

        public String guid;
        public String type_guid;
        public String name;
        /**
         * Read as a float, so fractional prices keep only float precision.
         */
        public float price;
        public FunctionBean function;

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
                /**
                 * Quotas such as storage and daily speed stay as text with their units, as in the
                 * sample, and are not parsed into numbers.
                 */
                public String storage;
                public String speed_2dmap;
                public String speed_2dmapfast;
                public String speed_3dmap;
            }
        }
    }
}
