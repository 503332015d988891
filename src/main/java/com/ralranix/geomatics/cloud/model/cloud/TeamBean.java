/*
 * Team record with name, numeric ID, guid and a workspace capacity string.
 */
package com.ralranix.geomatics.cloud.model.cloud;

public class TeamBean {
    public String name;
    public long id;
    public String guid;
    public String workspace; //空间容量
}
