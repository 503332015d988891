/*
 * Describes an export request: task and user ids, a title, feature strings, titled attribute
 * values with an index, and an export type that starts at EXPORT_TYPE_1.
 */
package com.ralranix.geomatics.cloud.model.image;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

public class ExportData {
    public static final int EXPORT_TYPE_1 = 1;
    public static final int EXPORT_TYPE_2 = 2;
    public static final int EXPORT_TYPE_3 = 3;
    public static final int EXPORT_TYPE_NDVI = 4;

    public String taskGuid;
    public String userGuid;
    public String title;
    public List<String> features;
    public List<AttributesBean> attributes;
    public int exportType = EXPORT_TYPE_1;


    public static class AttributesBean {
        public String title;
        public String value;
        public int index;
    }

    /**
     * With SOURCE retention this annotation is gone at runtime, and it declares no elements.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ExportDataType {
    }

}
