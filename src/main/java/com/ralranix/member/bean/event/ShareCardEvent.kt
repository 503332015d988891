package com.ralranix.member.bean.event

import com.ralranix.member.bean.DataServiceDiscountCardList

/**
 * Posted when the share button of a discount card is tapped; carries the card to transfer.
 */
class ShareCardEvent(val card: DataServiceDiscountCardList.DataBean)
