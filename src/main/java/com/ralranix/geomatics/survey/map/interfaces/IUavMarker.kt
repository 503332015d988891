/*
 * Joins IMapOverlay and IMapForegroundOverlay without adding members.
 */
package com.ralranix.geomatics.survey.map.interfaces

import com.ralranix.agri.map.core.overlay.IMapForegroundOverlay
import com.ralranix.agri.map.core.overlay.IMapOverlay

interface IUavMarker : IMapOverlay, IMapForegroundOverlay
