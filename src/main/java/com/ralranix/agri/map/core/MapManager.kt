/*
 * Shared singleton carrying a token string and a MapConfig, and its instance setter is private.
 */
package com.ralranix.agri.map.core

import com.ralranix.agri.map.core.config.MapConfig

class MapManager {

    companion object {
        var instance = MapManager()
            private set
    }

    var token = ""

    var config = MapConfig()

}
