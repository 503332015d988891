/*
 * Immutable holder pairing a LandBean content with a string id and a position.
 */
package com.ralranix.cloud.agri.model

data class LandV4DetailBean(val content: LandBean, val id: String, val position: Long)
