package com.ralranix.member.bean.event

/**
 * Posted when a discount card asks to show the data-service rights page; id is the value the
 * card sends with it (0 from the card list).
 */
class ShowDataServiceRightsEvent(val id: Long)
