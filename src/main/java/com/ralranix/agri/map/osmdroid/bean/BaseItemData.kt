/*
 * Holds an item's id, image id and title, with -1, 1 and empty defaults.
 */
package com.ralranix.agri.map.osmdroid.bean

open class BaseItemData(var id: Int = -1, var imgID: Int =1, var title: String ="")
