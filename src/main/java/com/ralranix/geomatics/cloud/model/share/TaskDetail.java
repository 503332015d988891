/*
 * Holds the details of one shared task: area, extent, address, type, aerial and creation times,
 * names, resolution, camera type and the users it was shared with. getUserList turns targetUsers
 * into one comma-separated string of distinct names for display, and toString dumps most fields.
 */
package com.ralranix.geomatics.cloud.model.share;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskDetail {

    /**
     * area : 70095.427581999993
     * typeDesc : 2D地图
     * aerialTime : 1613616429000
     * createTime : 1613616434000
     * taskName : task_1613120348939_0
     * type : 1
     * taskUuid : b6dbf0055d1b42f897ca50cab89097a2
     * projectName : null
     * resolution : 无
     * targetUsers : []
     */

    public double area;
    public String extent;
    public String address;
    public String typeDesc;
    public long aerialTime;
    public long createTime;
    public String taskName;
    public int type;
    public String taskUuid;
    public String projectName;
    public String resolution;
    public int cameraType;
    public List<TargetUsersBean> targetUsers;

    /**
     * Collects userName from each target user into a HashSet, so duplicates collapse and the order
     * is unspecified, then joins the names with ", " and cuts the trailing separator. Returns ""
     * when targetUsers is null or empty; users "a" and "b" give "a, b" or "b, a".
     */
    public String getUserList(){
        Set<String> users = new HashSet<>();
        if (targetUsers !=null && targetUsers.size()>0){
            for (TargetUsersBean user : targetUsers) {
                users.add(user.userName);
            }
        }
        if (users.size()>0){
            StringBuilder stringBuilder = new StringBuilder();
            for (String user : users) {
                stringBuilder.append(user);
                stringBuilder.append(", ");
            }
            String s = stringBuilder.toString();
            int length = s.length();
            if (length > 2) {
                s = s.substring(0, length - 2);
            }
            return s;
        }
        return "";
    }

    /**
     * Leaves out cameraType, and prints targetUsers through List.toString, where each
     * TargetUsersBean shows the default Object text because it defines no toString of its own.
     */
    @Override
    public String toString() {
        return "TaskDetail{" +
                "area=" + area +
                ", extent='" + extent + '\'' +
                ", address='" + address + '\'' +
                ", typeDesc='" + typeDesc + '\'' +
                ", aerialTime=" + aerialTime +
                ", createTime=" + createTime +
                ", taskName='" + taskName + '\'' +
                ", type=" + type +
                ", taskUuid='" + taskUuid + '\'' +
                ", projectName='" + projectName + '\'' +
                ", resolution='" + resolution + '\'' +
                ", targetUsers=" + targetUsers +
                '}';
    }

    public static class TargetUsersBean {
        public String userUuid;
        public String userName;
    }
}
