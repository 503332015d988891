/*
 * Describes a survey task to submit: the surveyor, the task name and id, a polygon string, an
 * expected picture count, a camera type number and a nested UavInfoBean with flight, camera and
 * version settings. The outer class pairs getters with setters except camera_type, which has only
 * a setter. UavInfoBean keeps a product list that getProductList folds into a bit mask.
 */
package com.ralranix.geomatics.cloud.model.geo;

import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum;

import java.util.ArrayList;
import java.util.List;

public class SurveyTask {

    private String surveyUserName;
    private String surveyUserUid;
    private String taskName;
    private String taskUuid;
    private UavInfoBean uavInfo;
    private String polygon;
    private int expectPicture;
    /**
     * Stores the ordinal of a ProjectTypeEnum constant, not the constant, so reordering that enum
     * changes the number kept here; it starts at NORMAL's position.
     */
    private int camera_type = ProjectTypeEnum.NORMAL.ordinal();

    public void setCameraType(int camera_type) {
        this.camera_type = camera_type;
    }

    public String getSurveyUserName() {
        return surveyUserName;
    }

    public void setSurveyUserName(String surveyUserName) {
        this.surveyUserName = surveyUserName;
    }

    public String getSurveyUserUid() {
        return surveyUserUid;
    }

    public void setSurveyUserUid(String surveyUserUid) {
        this.surveyUserUid = surveyUserUid;
    }

    public String getTaskName() {
        return taskName;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public String getTaskUuid() {
        return taskUuid;
    }

    public void setTaskUuid(String taskUuid) {
        this.taskUuid = taskUuid;
    }

    public UavInfoBean getUavInfo() {
        return uavInfo;
    }

    public void setUavInfo(UavInfoBean uavInfo) {
        this.uavInfo = uavInfo;
    }

    public String getPolygon() {
        return polygon;
    }

    public void setPolygon(String polygon) {
        this.polygon = polygon;
    }

    public void setExpectPicture(int expectPicture) {
        this.expectPicture = expectPicture;
    }

    public int getExpectPicture() {
        return expectPicture;
    }

    public static class UavInfoBean {

        public String cameraCtrlVersion;
        public String cameraName;
        public String commuSystemsVersion;
        public int gimbalAngle;
        public String gpsVersion;
        public int horizontalOverlap;
        public int isSlopeMission;
        public String missionName;
        public String missionGuid;
        public int resolution;
        public boolean sonarEnabled = false;
        public boolean autoObstacleAvoid = false; //对应444.Obstacle.autoObstacleAvoid  自动避障
        public boolean obstacleEnabled = true;  //对应444.Obstacle.enabled   安全飞行
        public double speed;
        public String uavSN;
        public String uavType;
        public int verticalOverlap;
        public long userid,time,teamID;
        public String userName;
        public int version;
        public double height;
        public int model = 2;
        public int pixels;
        public int imageUploadingMode= 1;
        public long taskId;
        public int collectType;
        public String appVersion;
        public String fcVersion;//444
        public String cameraVersion;//444
        public String pixelDescribe;
        public List<Integer> product;
        public String landID;
        public String landUid;
        public int rtkStationID; //RTK base img ID
        public int PPK_Flag;
        public int missionType;
        public int cameraType;
        public int isMulCamMission;

        /**
         * Every instance starts with products 1 and 2, so getProductList returns 3 until
         * setProduct replaces them.
         */
        public UavInfoBean() {
            product = new ArrayList<>();
            product.add(1);
            product.add(2);
        }

        /**
         * A null argument leaves the current list as it is; otherwise the contents are copied into
         * the existing list object, so later changes to the caller's list do not show here.
         */
        public void setProduct(List<Integer> product){
            if (product != null){
                this.product.clear();
                this.product.addAll(product);
            }
        }

        /**
         * Builds a bit mask: product 1 sets bit 0, 2 sets bit 1, 3 sets bit 2 and 4 sets bit 3;
         * any other value adds nothing and duplicates change nothing. Example: [2, 4] gives 2 | 8
         * = 10, and an empty list gives 0.
         */
        public long getProductList() {
            long result = 0x0000000000000000L;
            for (Integer integer : product) {
                // Unboxing here throws NullPointerException if the list holds a null element.
                int pro = integer;

                result |= pro == 1 ? 0x0000000000000001L :
                        (pro == 2 ? 0x0000000000000002L :
                                (pro == 3 ? 0x0000000000000004L : ((pro == 4 ? 0x0000000000000008L : 0x0000000000000000L))));
            }
            return result;
        }
    }
}
