/*
 * A confirmation dialog for activating one discount card: it shows the card's translated title and
 * its end time, and on confirm it closes and posts an ActivateSingleDiscountCardEvent on the Bus
 * carrying the card's coupon GUID and the caller's tag. The caller must assign cardInfo and
 * fromTag before the view is created, since both are lateinit and are read in onViewCreated.
 */
package com.ralranix.member.view

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.xa.xdk.common.Res
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.member.R
import com.ralranix.member.base.BaseSurveyDialog
import com.ralranix.member.bean.DataServiceDiscountCardList
import com.ralranix.member.bean.event.ActivateSingleDiscountCardEvent
import com.ralranix.member.util.ServiceMsgTranslateUtil

class ActivateDiscountCardDialog : BaseSurveyDialog() {

    /**
     * Values meant for fromTag, naming which page opened the dialog.
     */
    companion object {
        const val FROM_DATA: String = "DATA_SERVICE_PAGE"
        const val FROM_MEMBER: String = "MEMBER_PAGE"
    }

    lateinit var cardInfo: DataServiceDiscountCardList.DataBean

    lateinit var fromTag: String

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.dialog_member_activate_card)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Throws if cardInfo.title is null, because of the non-null assertion.
        requireView().findViewById<TextView>(R.id.tv_card_name).text =
            ServiceMsgTranslateUtil.getCouponName(cardInfo.title!!)
        requireView().findViewById<TextView>(R.id.tv_card_time).text =
            Res.getString(
                R.string.card_period_of_validity,
                TimeFormatter.formatTime(cardInfo.end_at, TimeFormatter.TIME_STYLE.STYLE7)
            )

        requireView().findViewById<ImageButton>(R.id.ibtn_close).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).setOnClickListener {
            dismiss()
            // When coupon_guid is null, let yields null and that null is what gets passed to
            // Bus.post.
            Bus.post(cardInfo.coupon_guid?.let { it1 -> ActivateSingleDiscountCardEvent(it1, fromTag) })
        }
    }
}
