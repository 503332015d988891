/*
 * Represents a single route point with its position, height, speed, action and heading codes, DSM
 * altitude values and a back reference to its Route. Latitude and longitude are exposed through
 * the ILatLng getters and setters. The int constants name the values used for height_type, type,
 * head_type and ref_type.
 */
package com.ralranix.geomatics.repository.model.route;

import com.dorravia.support.geo.ILatLng;

public class WayPoint implements ILatLng {
    public static final int HEIGHT_TYPE_0 = 0;//0:AGL 相对地面高度
    public static final int HEIGHT_TYPE_1 = 1;//1:MSL 绝对海拔高度
    public static final int HEIGHT_TYPE_2 = 0x80;//0x80:DEMAGL 相对地形高度
    /**
     * Marked transient, so Java serialization skips this back reference to the owning Route.
     */
    public transient Route route;//路线
    public int index;//index
    public int ref_type;//参考类型
    public int ref_line;
    public double longitude;//经度
    public double latitude;//纬度
    public double height;
    public double speed;//速度
    public int type;//动作类型
    public int head_type;//机头朝向类型
    public int height_type;//高度类型
    
    public boolean error = false;//是否错误的点
    /**
     * Kept private and reached only through setTransferPoint and isTransferPoint, unlike the
     * public fields around it.
     */
    private boolean isTransferPoint = false;
    public int heading;
    public int param0;
    public int param1;
    public int param2;
    public int param3;
    public int workTime;
    public double ref_post_dsm = 0;
    public double dsmAltitude = 0;

    public static final int STANDARD_PARAM0_WORK = 0x01;
    public static final int STANDARD_PARAM0_SHIFT = 0x02;

    public double dsmAltitudeRaw = 0;
    public boolean enabled = true;
    public static final int TYPE_HOVER = 1;
    public static final int TYPE_TURN = 2;
    public static final int TYPE_PASS = 3;
    public static final int TYPE_LAND = 4;
    public static final int TYPE_POI = 5;
    public static final int TYPE_RING = 6;
    public static final int TYPE_GO_HOME = 7;
    public static final int TYPE_SPIRAL = 8;
    public static final int TYPE_2D3D = 9;
    public static final int HEAD_TYPE_HOLD = 1;
    public static final int HEAD_TYPE_FORWARD = 2;
    public static final int HEAD_TYPE_BACKWARD = 3;
    public static final int HEAD_TYPE_RIGHT = 4;
    public static final int HEAD_TYPE_LEFT = 5;


    public static final int REFERENCE_TYPE_NONE = 0;//不关联点
    public static final int REFERENCE_TYPE_TASK = 1;//任务航点
    public static final int REFERENCE_TYPE_CROSS = 100;//交点

    public WayPoint() {
    }

    /**
     * Arguments come latitude first, then longitude, which is the reverse of the field order.
     */
    public WayPoint(double lat, double lng) {
        this.longitude = lng;
        this.latitude = lat;
    }

    @Override
    public String toString() {
        // Route defines no toString of its own, so route prints in the default class-and-hash form
        // instead of as the whole route.
        return "WayPoint{" +
                "route=" + route +
                ", index=" + index +
                ", ref_type=" + ref_type +
                ", ref_line=" + ref_line +
                ", longitude=" + longitude +
                ", latitude=" + latitude +
                ", height=" + height +
                ", speed=" + speed +
                ", type=" + type +
                ", head_type=" + head_type +
                ", height_type=" + height_type +
                ", error=" + error +
                ", isTransferPoint=" + isTransferPoint +
                ", heading=" + heading +
                ", param0=" + param0 +
                ", param1=" + param1 +
                ", param2=" + param2 +
                ", param3=" + param3 +
                ", workTime=" + workTime +
                ", ref_post_dsm=" + ref_post_dsm +
                ", dsmAltitude=" + dsmAltitude +
                ", dsmAltitudeRaw=" + dsmAltitudeRaw +
                ", enabled=" + enabled +
                '}';
    }

    @Override
    public WayPoint clone() {
        WayPoint point = new WayPoint();
        point.index = index;
        point.ref_type = ref_type;
        point.ref_line = ref_line;
        point.longitude = longitude;
        point.latitude = latitude;
        point.height = height;
        point.speed = speed;
        point.type = type;
        point.head_type = head_type;
        return point;
    }

    @Override
    public double getLatitude() {
        return latitude;
    }

    @Override
    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    @Override
    public double getLongitude() {
        return longitude;
    }

    @Override
    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public void setTransferPoint(boolean isTransferPoint) {
        this.isTransferPoint = isTransferPoint;
    }

    public boolean isTransferPoint() {
        return isTransferPoint;
    }

}
