/*
 * Mutable bean holding connection settings and a longitude and latitude, read and written only
 * through getters and setters.
 */
package com.ralranix.agri.protocol.cors.model;

public class CorsLoginMsg {
    /**
     * Protocol is kept here as free text, unlike the CrossProtocol enum that CorsUser uses.
     */
    private String nProtocol;
    private String nServer;
    private int nPort;
    private String nMountPoint;
    private String nUsername;
    private String nPassword;

    /**
     * The constructor leaves these unset, so both stay 0.0 until setLng or setLat is called.
     */
    private double mLng;
    private double mLat;

    /**
     * The string settings start non-null so that callers can concatenate or compare them without
     * null checks; the port starts at 10000.
     */
    public CorsLoginMsg() {
        nProtocol = "";
        nServer = "";
        nPort = 10000;
        nMountPoint = "";
        nUsername = "";
        nPassword = "";
    }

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

    public void setLng(double mLng) {
        this.mLng = mLng;
    }

    public double getLat() {
        return mLat;
    }

    public void setLat(double mLat) {
        this.mLat = mLat;
    }

    /**
     * Lists every field in declaration order, with string values in single quotes and numbers
     * bare; the position fields print under their field names mLng and mLat, not the getter names.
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
