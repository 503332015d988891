/*
 * Mutable holder for a CORS login: protocol, server, mount point, username and password as
 * strings, a port as an int, and a longitude and latitude. The getters and setters read and write
 * the fields directly with no checks, so a setter can store null over the empty-string defaults.
 */
package com.xa.kit.widget.xrtk.cors.model;

public class CorsLoginMsg {

    private String nProtocol = "";

    private String nServer = "";

    /**
     * Stays 10000 unless setnPort is called.
     */
    private int nPort = 10000;

    private String nMountPoint = "";

    private String nUsername = "";

    private String nPassword = "";

    /**
     * Both are 0.0 until set.
     */
    private double mLng;
    private double mLat;

    public String getnProtocol() {
        return nProtocol;
    }

    public void setnProtocol(String nProtocol) {
        this.nProtocol = nProtocol;
    }

    public String getnServer() {
        return nServer;
    }

    public void setnServer(String nServer) {
        this.nServer = nServer;
    }

    public int getnPort() {
        return nPort;
    }

    public void setnPort(int nPort) {
        this.nPort = nPort;
    }

    public String getnMountPoint() {
        return nMountPoint;
    }

    public void setnMountPoint(String nMountPoint) {
        this.nMountPoint = nMountPoint;
    }

    public String getnUsername() {
        return nUsername;
    }

    public void setnUsername(String nUsername) {
        this.nUsername = nUsername;
    }

    public String getnPassword() {
        return nPassword;
    }

    public void setnPassword(String nPassword) {
        this.nPassword = nPassword;
    }


    public double getLng() {
        return mLng;
    }

    public void setLng(double lng) {
        mLng = lng;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double lat) {
        mLat = lat;
    }

    /**
     * Lists all eight fields, with string values in single quotes. A fresh instance prints as
     * CorsLoginMsg{nProtocol='', nServer='', nPort=10000, and so on.
     */
    @Override
    public String toString() {
        return "CorsLoginMsg{" +
                "nProtocol='" + nProtocol + '\'' +
                ", nServer='" + nServer + '\'' +
                ", nPort=" + nPort +
                ", nMountPoint='" + nMountPoint + '\'' +
                ", nUsername='" + nUsername + '\'' +
                ", nPassword='" + nPassword + '\'' +
                ", mLng=" + mLng +
                ", mLat=" + mLat +
                '}';
    }
}
