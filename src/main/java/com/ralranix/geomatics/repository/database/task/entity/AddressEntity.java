package com.ralranix.geomatics.repository.database.task.entity;

/**
 * Plain holder for a named location with latitude, longitude, type and update time.
 */
public class AddressEntity {
    public String name;
    public double lat;
    public double lng;
    public int type;
    public long updateAt;
}
