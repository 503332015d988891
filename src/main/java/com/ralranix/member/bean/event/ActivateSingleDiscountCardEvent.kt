package com.ralranix.member.bean.event

/**
 * Posted by ActivateDiscountCardDialog: cardType is the card's coupon_guid, from the tag of the
 * page that opened the dialog ("MEMBER_PAGE" or "DATA_SERVICE_PAGE"), so only that page acts on it.
 */
class ActivateSingleDiscountCardEvent(val cardType: String, val from: String)
