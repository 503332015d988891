/*
 * Mutable latitude, longitude and altitude value that can be copied, compared, hashed, printed and
 * passed through an Android Parcel or Java serialization. Every public constructor funnels into
 * the three-argument one, which goes through the setters. equals, hashCode and the Parcel code
 * each cover the same three fields in lat, lng, alt order.
 */
package com.dorravia.support.geo;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class LatLngAlt implements ILatLngAlt, Parcelable, Serializable, Cloneable {

    private double lat;
    private double lng;
    private double alt;

    /**
     * Reads fields in the same order writeToParcel writes them; changing either order alone mixes
     * up the values.
     */
    private LatLngAlt(Parcel in) {
        lat = in.readDouble();
        lng = in.readDouble();
        alt = in.readDouble();
    }

    public LatLngAlt() {
        this(0, 0, 0);
    }

    /**
     * A plain ILatLng has no altitude, so it becomes 0; an argument typed as ILatLngAlt picks the
     * next constructor instead and keeps its altitude.
     */
    public LatLngAlt(ILatLng latLng) {
        this(latLng.getLatitude(), latLng.getLongitude(), 0);
    }

    public LatLngAlt(ILatLngAlt latLngAlt) {
        this(latLngAlt.getLatitude(), latLngAlt.getLongitude(), latLngAlt.getAltitude());
    }

    public LatLngAlt(double latitude, double longitude, double altitude) {
        setLatitude(latitude);
        setLongitude(longitude);
        setAltitude(altitude);
    }


    @Override
    public double getLatitude() {
        return lat;
    }

    @Override
    public void setLatitude(double latitude) {
        this.lat = latitude;
    }

    @Override
    public double getLongitude() {
        return lng;
    }

    @Override
    public void setLongitude(double longitude) {
        this.lng = longitude;
    }

    @Override
    public double getAltitude() {
        return alt;
    }

    @Override
    public void setAltitude(double altitude) {
        this.alt = altitude;
    }

    @Override
    public LatLngAlt clone() {
        // Object.clone copies the three doubles; because the class is Cloneable the exception is
        // not expected, and the catch branch would build an equal copy from the fields.
        try {
            return (LatLngAlt) super.clone();
        } catch (CloneNotSupportedException e) {
            return new LatLngAlt(lat, lng, alt);
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The getClass comparison means a subclass instance never equals a LatLngAlt with the same
        // values.
        if (o == null || getClass() != o.getClass()) return false;

        LatLngAlt that = (LatLngAlt) o;
        // Double.compare treats NaN as equal to itself and 0.0 as different from -0.0, matching
        // the bit-based hashCode below.
        if (Double.compare(that.getLatitude(), lat) != 0) return false;
        if (Double.compare(that.getLongitude(), lng) != 0) return false;
        return Double.compare(that.getAltitude(), alt) == 0;
    }

    @Override
    public String toString() {
        return '{' +
                "lat=" + lat +
                ", lng=" + lng +
                ", alt=" + alt +
                '}';
    }

    @Override
    public final int hashCode() {
        int result;
        long temp;
        temp = Double.doubleToLongBits(lat);
        // Each double's 64 bits are folded to 32 by XORing the high half onto the low half, then
        // combined with the usual multiply-by-31 scheme.
        result = 31 + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(lng);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        temp = Double.doubleToLongBits(alt);
        result = 31 * result + (int) (temp ^ (temp >>> 32));
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(lat);
        dest.writeDouble(lng);
        dest.writeDouble(alt);
    }

    /**
     * Required by the Parcelable contract to rebuild instances and arrays from a Parcel.
     */
    public static final Creator<LatLngAlt> CREATOR = new Creator<LatLngAlt>() {
        @Override
        public LatLngAlt createFromParcel(Parcel source) {
            return new LatLngAlt(source);
        }

        @Override
        public LatLngAlt[] newArray(int size) {
            return new LatLngAlt[size];
        }
    };
}
