/*
 * Room table address with one row per name, which is the primary key; lat, lng, type and updateAt
 * are plain columns.
 */
package com.ralranix.geomatics.repository.database.task.entity;

import androidx.annotation.NonNull;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

@Entity(tableName = "address")
public class AddressEntity {
    @PrimaryKey
    @NonNull
    public String name = "";
    public double lat;
    public double lng;
    public int type;
    public long updateAt;
}
