/*
 * Plain data holder for an RTCM-supplying base station: ids, name, position, signal strengths,
 * distance to the corrected device, modes, online flag, channel (-1 until set) and a utc value.
 */
package com.xa.kit.widget.xrtk;

public class CloudStation {
    public int station_id;//提供RTCM数据源基站id
    public String dev_id;//提供RTCM数据源设备id
    public String name;//名字
    public String description;//描述
    public double lat;//当前差分基站纬度
    public double lng;//当前差分基站经度
    public double alt;//当前差分基站海拔
    public int rnf_rssi;
    public int sim_rssi;
    public boolean isRnfActive;
    public double distance;//到被差分设备之间的距离
    public int fix_mode;

    public int work_mode;//当前差分基站的工作模式

    public boolean isOnLine;
    //基站频道
    public int nrf_channel = -1;

    public long utc;
}
