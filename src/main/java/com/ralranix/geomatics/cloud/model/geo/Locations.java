/*
 * Wraps a public list of Location entries under the key locations.
 */
package com.ralranix.geomatics.cloud.model.geo;

import java.util.List;

public class Locations {

    public List<Location> locations;

}
