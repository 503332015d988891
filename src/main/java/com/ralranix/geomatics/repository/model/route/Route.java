/*
 * Holds one planned flight route: its link to a land record, camera settings, flags for
 * multi-camera and sonar start-up, and the ordered waypoints. The full point sequence is built in
 * a fixed order: the optional multi-camera init point, the optional sonar start point, the gdyPX
 * points, the main waypoints, then the optional sonar end point. The count methods add up the same
 * pieces, so they agree with that list. initProgress must be called after waypoints is filled,
 * because it seeds per-line progress from them.
 */
package com.ralranix.geomatics.repository.model.route;

import com.ralranix.geomatics.repository.model.camera.XCameraConfig;
import com.ralranix.geomatics.repository.model.land.Land;
import com.dorravia.support.geo.LatLng;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class Route {
    public static int EQUIDISTANT_TYPE = 1;//等距航线
    public static int WAYPOINT_TYPE = 0;//航点航线
    public static final int DEM_HEIGHT = 120;
    
    public enum ROUTE_BUILD_STATUS {
        OK,//生成成功
        ERROR,//未知错误
        NO_LINE,//没有线
        ANGLE_ERROR//角度不对
    }
    
    public long id;
    
    public long land_id;
    public String land_uid;
    public String land_name;
    public long contract_id;
    public String contract_uid;
    /**
     * 关联的项目/地块
     */
    public Land land;
    /**
     * Each new Route gets fresh random guid and record_uid values when it is constructed.
     */
    public String guid = UUID.randomUUID().toString();//航线ID
    public long createAt;//航线创建时间
    public WayPoint multiCameraInitWaypoints;//多相机初始化航点
    public WayPoint sonarStartWaypoint;
    public WayPoint sonarEndWaypoint;
    public List<WayPoint> gdyPXWaypoints = new ArrayList<>();
    public Boolean sonarEnabled = false;
    public int sonarLevel = 1;
    public boolean autoObstacleAvoid = false;//自动绕障是否开启
    public boolean cameraAF = false;//相机自动对焦
    public boolean multiCameraForceInit = false;//多相机强制初始化
    public int multiCameraInitCheckFlag = -1;//多相机初始化状态，-1为默认值
    public boolean multiCameraInitializing = false;//多相机是否正在初始化
    public int multiCameraInitRetry = 3;
    public long multiCameraInitErrorTime = 0;//上次多相机初始化错误时间
    public boolean multiCameraTakePhoto = false;//该航线是否已经多相机拍摄开启过了
    public volatile boolean onTakePicture;
    
    public XCameraConfig config;//相机相关参数
    public LatLng takeOffPoint;//起飞点
    public String secret;
    public int inspectRouteType = WAYPOINT_TYPE;//航线类型 0航点式 1等距
    public List<String> dsmTable2 = new ArrayList<>();//航线地形数据 dsm.table2
    public int line_start;//航拍开始第一行序号
    public int line_end;//航拍结束最后一行序号
    
    public int refLineType;
    public int takePhotoMode;
    public int numberOfPhotosPerPoint = 1;
    public boolean copyPhotosFlag = false;
    public String record_uid = UUID.randomUUID().toString();
    
    public GoHomeOptionImpl goHomeOption;
    public int gimbalPitch;
    public boolean logOnCompleted;//是否飞行完成记录任务日志数据
    
    public List<WayPoint> waypoints = new ArrayList<>();
    
    public int est_time;//总飞行时间
    public double length;
    public double area_size;
    public int base_photo_count;//拍照点数量
    public int type;//航线类型
    public int state;
    public ROUTE_BUILD_STATUS build_status;
    public boolean fastModeProgressShowing = false;//快速模式下正在显示进度界面
    public Map<Integer, Boolean> progressInfo = new HashMap<>();
    
    public void initProgress() {
        progressInfo.clear();
        for (int i = 0, size = waypoints.size(); i < size; i += 2) {
            progressInfo.put(waypoints.get(i).ref_line, false);
        }
    }
    
    /**
     * True only when sonar is on and the flight height is strictly above 120; a height of exactly
     * 120 returns false. Both config and sonarEnabled must be non-null, or this throws.
     */
    public boolean isDEMOpen() {
        return sonarEnabled && config.getFlightHeight() > DEM_HEIGHT;
    }
    
    public List<WayPoint> getStartPoints() {
        List<WayPoint> list = new ArrayList<>();
        if (multiCameraInitWaypoints != null) list.add(multiCameraInitWaypoints);
        if (sonarStartWaypoint != null) list.add(sonarStartWaypoint);
        list.addAll(gdyPXWaypoints);
        return list;
    }
    
    public List<WayPoint> getEndPoints() {
        List<WayPoint> list = new ArrayList<>();
        if (sonarEndWaypoint != null) list.add(sonarEndWaypoint);
        return list;
    }
    
    public int getStartPointsNum() {
        // This count includes gdyPXWaypoints, which getStartPoints also returns, so
        // getAllPointsNum matches getAllPoints().size().
        return gdyPXWaypoints.size() + (multiCameraInitWaypoints == null ? 0 : 1) + (sonarStartWaypoint == null ? 0 : 1);
    }
    
    public int getEndPointsNum() {
        return sonarEndWaypoint == null ? 0 : 1;
    }
    
    /**
     * Example: an init point, no sonar start point, two gdyPX points, ten waypoints and a sonar
     * end point give 10 + 3 + 1 = 14.
     */
    public int getAllPointsNum() {
        return waypoints.size() + getStartPointsNum() + getEndPointsNum();
    }
    
    public List<WayPoint> getAllPoints() {
        List<WayPoint> all = new ArrayList<>();
        all.addAll(getStartPoints());
        all.addAll(waypoints);
        all.addAll(getEndPoints());
        return all;
    }
    
    /**
     * 多相机初始化点的序号
     */
    public int getMultiCameraInitPointIndex() {
        // Fixed at 0 because getStartPoints puts the multi-camera init point first whenever it
        // exists.
        return 0;
    }
}
