/*
 * Row data for BottomSeekAdapter: a drawable resource id, a title and a message.
 */
package com.ralranix.geomatics.survey.component.flight.route

class BottomSeekItem(var img: Int, var title: String, var msg: String)
