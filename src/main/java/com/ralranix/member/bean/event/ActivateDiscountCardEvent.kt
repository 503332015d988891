package com.ralranix.member.bean.event

/**
 * Posted on the bus when a card of the discount card list asks to be activated; cardType is the
 * card's coupon_guid.
 */
class ActivateDiscountCardEvent(val cardType: String)
