/*
 * Data holder for a version and a list of entries, each with start, end and middle strings.
 */
package com.ralranix.geomatics.repository.model.land;

import java.util.List;

public class TaskFileName {
    public int version;
    public List<DataBean> data;
    
    public static class DataBean {
        public String start;
        public String end;
        public List<String> middle;
    }
}
