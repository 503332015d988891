/*
 * Generic record of version, description, file name, version name, md5 and size strings plus a
 * value of type T; toString quotes the string fields and prints value through its own toString.
 */
package com.ralranix.cloud.firmware.model;

public class CVSObject<T> {

    public String version;
    public String describe;
    public T value;
    public String filename;
    public String version_name;
    public String md5;
    public String size;

    @Override
    public String toString() {
        return "{" +
                "version='" + version + '\'' +
                ", describe='" + describe + '\'' +
                ", value=" + value +
                ", filename='" + filename + '\'' +
                ", version_name='" + version_name + '\'' +
                ", md5='" + md5 + '\'' +
                ", size='" + size + '\'' +
                '}';
    }
}
