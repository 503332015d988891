/*
 * Land parcel GIS data: identity and order fields, crop, area, spray width, centre point, outline
 * points, barrier areas and reference lines. Each nested type holds its own list of points, so the
 * parcel outline and each barrier outline are separate polygons. toString prints every field,
 * including the nested lists, for logging.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.util.List;

public class LandGisDataBean {
    public String id;
    public String name;//块名字
    public String crop;
    public String order_id; //订单ID
    public int type;//合同项目类型 0 方阵 1 扇形
    public String description;
    public double area_size;
    public int spray_width;//最大值为 地块面积开根号（四舍五入）
    public double center_lat;
    public double center_lng;
    public List<LatLngBean> points;//边框的轮廓点坐标
    public List<BarrierBean> barriers;//禁飞区
    public List<ReferenceLineBean> reference_lines;//参考线

    @Override
    public String toString() {
        // In this output the name field is labelled cameraName and the type field is labelled
        // projectType, so log text differs from the field names.
        return "LandGisDataBean{" +
                "id='" + id + '\'' +
                ", cameraName='" + name + '\'' +
                ", crop='" + crop + '\'' +
                ", order_id='" + order_id + '\'' +
                ", projectType=" + type +
                ", description='" + description + '\'' +
                ", area_size=" + area_size +
                ", spray_width=" + spray_width +
                ", center_lat=" + center_lat +
                ", center_lng=" + center_lng +
                ", points=" + points +
                ", barriers=" + barriers +
                ", reference_lines=" + reference_lines +
                '}';
    }

    /**
     * Barrier or prohibited area inside the parcel, with its own outline points and area, kept
     * apart from the parcel outline.
     */
    public static class BarrierBean {
        public String id;
        public String description;
        public int type;//0. barriers 1. prohibited
        public double area_size;
        public List<LatLngBean> points;
    }

    /**
     * Reference line identified by index. Its points are RefPointBean rather than LatLngBean, so
     * each point carries its own type.
     */
    public static class ReferenceLineBean {
        public int index;
        public int type;//0 . parallel lines 1. refer route
        public List<RefPointBean> points;
    }

    /**
     * Field order is lng then lat, the same as LatLngBean.
     */
    public static class RefPointBean {
        public double lng;
        public double lat;
        public int type;//0. actual ref 1. vr ref 2. other
    }

}
