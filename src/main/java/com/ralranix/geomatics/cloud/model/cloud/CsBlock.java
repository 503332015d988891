/*
 * Serializable block with IDs, update time, area, status values and boundary points. CsPoint is
 * also Serializable, so a block can be serialized together with its points.
 */
package com.ralranix.geomatics.cloud.model.cloud;

import java.io.Serializable;
import java.util.List;

public class CsBlock implements Serializable {
    public String guid;
    public String id;
    public long update_at;
    public double area_size;
    public String secret;
    public int status;
    public int simple_status;
    public List<CsPoint> points;
}
