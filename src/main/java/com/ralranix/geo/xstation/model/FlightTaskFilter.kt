/*
 * Holds one task-state filter value, which starts at ALL.
 */
package com.ralranix.geo.xstation.model

class FlightTaskFilter
{
    var state: FlightTaskEnum = FlightTaskEnum.ALL
}
