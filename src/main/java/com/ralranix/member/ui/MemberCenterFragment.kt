/*
 * Builds the member center screen, which shows the user's name and avatar, cloud storage use
 * against the plan's limit, the data-service grade, and a discount-card hint with an activate
 * button. Every time the fragment becomes visible, loadData runs one background task that fetches
 * the grade, the discount card list and the storage size. The first two are kept in fields, and
 * the click listeners and the activation handler read them later. Activation requests arrive over
 * Bus as ActivateSingleDiscountCardEvent and are handled only between onResume and onPause. A
 * successful activation reloads the data, and a failed load offers a retry and hands the error to
 * a relogin handler.
 */
package com.ralranix.member.ui

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.bean.CloudStorageInfo
import com.ralranix.member.bean.DataServiceDiscountCardList
import com.ralranix.member.bean.DataServiceUserGradeInfo
import com.ralranix.member.bean.event.ActivateSingleDiscountCardEvent
import com.ralranix.member.net.GeoService
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.ui.dataservice.DataServiceFragment
import com.ralranix.member.ui.discountcard.DiscountCardFragment
import com.ralranix.member.ui.memberstorage.MemberStorageFragment
import com.ralranix.member.ui.orderrecord.OrderRecordFragment
import com.ralranix.member.util.ServiceMsgTranslateUtil
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.executor.SimpleTask
import com.ralranix.member.util.extension.handler
import com.ralranix.member.view.ActivateDiscountCardDialog
import com.ralranix.member.view.ActivateOKDialog
import com.ralranix.member.view.MessageDialog

import org.greenrobot.eventbus.Subscribe

class MemberCenterFragment : BaseFragment() {
    val TAG: String = javaClass.simpleName
    /**
     * Filled by loadData's background task and null until the first load returns or when the
     * response carries no data. A non-null grade guid counts as "service already active" for both
     * activation and the card hint.
     */
    var gradeDataService: DataServiceUserGradeInfo? = null
    /**
     * Read by the activate button to decide between the single-card dialog and the card list
     * screen.
     */
    var cardList: DataServiceDiscountCardList? = null
    /**
     * Only the first loadData call shows the loading empty view; later reloads refresh the content
     * without covering it.
     */
    var firstLoad = true

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_center
    }

    override fun initView(savedInstanceState: Bundle?) {
        // Back finishes the whole host activity instead of popping just this fragment.
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton().setOnClickListener {
            activity?.finish()
        }

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).setTitle(R.string.member_center)

        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addRightImageButton(
                R.mipmap.ic_member_purchase_record, 10001
        ).setOnClickListener {
            start(OrderRecordFragment())
        }
        setUserIcon()
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads on every visibility change, so returning from the order, storage or card screens
        // shows fresh data.
        loadData()
    }

    override fun onResume() {
        super.onResume()
        // Registering here and unregistering in onPause means events posted while the fragment is
        // paused are never delivered to it.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onActivateCard(event: ActivateSingleDiscountCardEvent) {
        LogUtil.d(TAG, event.cardType)
        // Only events tagged "MEMBER_PAGE" are handled; that tag is set on the dialog opened by
        // this screen's activate button.
        if (event.from != "MEMBER_PAGE") {
            return
        }
        // Uses the grade from the last completed load. If a service is already active, a tip is
        // shown and no activation request is sent.
        if (gradeDataService?.grade?.guid != null) {
            val dialog = MessageDialog()
            val string = Res.getString(R.string.activate_service_again_tip)
            dialog.setMessage(string)
            dialog.show(parentFragmentManager, "Message")
            return
        }
        val loading = QMUITipDialog.Builder(context)
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(Res.getString(R.string.opening))
                .create()
        loading.show()
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val token = AccountManager.getInstance().user.accessToken
                val call = MobileAPI.getDiscountCardService().activateDiscountCard(token, event.cardType)
                // execute() makes the network call synchronously inside run and waits for the
                // response.
                val execute = call.execute()
                if (execute.isSuccessful) {
                    try {
                        // The 3 second pause runs after any HTTP success, even when the status
                        // turns out not to be 200. An interrupted sleep is ignored.
                        Thread.sleep(3 * 1000L)
                    } catch (e: Exception) {
                    }
                    // Succeeds only when the body status is 200; a null body or any other status
                    // gives false and shows the failure dialog.
                    return execute.body()?.status == 200
                }
                return false
            }

            override fun onSuccess(result: Boolean) {
                loading.hide()
                if (result) {
                    ActivateOKDialog().show(parentFragmentManager, "ActivateOKDialog")
                    // Reloading refreshes gradeDataService, so a second activation is blocked and
                    // the card hint is hidden.
                    loadData()
                } else {
                    MessageDialog().apply {
                        setMessage(Res.getString(R.string.open_service_failure))
                    }.show(parentFragmentManager, "Message")
                }
            }

            override fun onError(error: Throwable) {
                loading.hide()
                MessageDialog().apply {
                    setMessage(error.message ?: Res.getString(R.string.open_service_failure))
                }.show(parentFragmentManager, "Message")
            }
        }.start()
    }

    override fun initListener() {
        requireView().findViewById<ConstraintLayout>(R.id.cl_data_services).setOnClickListener {
            start(DataServiceFragment())
        }
        requireView().findViewById<TextView>(R.id.tv_storage_size).setOnClickListener {
            start(MemberStorageFragment())
        }
        requireView().findViewById<QMUIRoundButton>(R.id.btn_discount_card).setOnClickListener {
            start(
                    DiscountCardFragment().apply {
                        grade = gradeDataService
                    }
            )
        }
        requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).setOnClickListener {
            // Does nothing when the list is null or empty. Exactly one card opens the activation
            // dialog for it, and two or more open the card list screen.
            if (cardList != null && cardList!!.data != null && cardList!!.data!!.size > 0) {
                if (cardList!!.data!!.size == 1) {
                    ActivateDiscountCardDialog().apply {
                        fromTag = "MEMBER_PAGE"
                        cardInfo = cardList!!.data!![0]
                    }.show(parentFragmentManager, "ActivateDiscountCardDialog")
                } else {
                    start(
                            DiscountCardFragment().apply {
                                grade = gradeDataService
                            }
                    )
                }
            }
        }
    }

    private fun setUserIcon() {
        try {
            LogUtil.d(TAG, AccountManager.getInstance().myTeam.toString())
            val user = AccountManager.getInstance().user
            requireView().findViewById<TextView>(R.id.tv_user_name).text = user.name
            val options = RequestOptions()
                    .fitCenter()
                    .optionalCircleCrop()
                    .placeholder(R.mipmap.ic_default_avatar)
                    .error(R.mipmap.ic_default_avatar)
                    .priority(Priority.HIGH)
            // With a blank avatar, Glide is skipped and the image view keeps its layout image. Any
            // exception here, such as missing account data, is only logged.
            if (!(user.avatar.isBlank()) && requireView().findViewById<ImageView>(R.id.iv_user_photo) != null) {
                Glide.with(requireContext())
                        .load(user.avatar).apply(options).into(requireView().findViewById(R.id.iv_user_photo))
            }
        } catch (e: Exception) {
            LogUtil.d(TAG, e.message ?: e.toString())
            e.printStackTrace()
        }
    }

    private fun loadData() {
        if (firstLoad) {
            requireView().findViewById<QMUIEmptyView>(R.id.empty_page).show(true)
            firstLoad = false
        }
        object : CloudTask<CloudStorageInfo>() {
            override fun run(): CloudStorageInfo? {
                val userGuid = AccountManager.getInstance().user.guid
                val accessToken = AccountManager.getInstance().user.accessToken
                // The three calls run one after another in this order. If a later call throws, the
                // fields set by the earlier calls keep their new values.
                gradeDataService = MobileAPI.getVipService().getUserGrade(accessToken).execute().body()?.data
                cardList = MobileAPI.getDiscountCardService().getDiscountCardList(accessToken).execute().body()?.data
                return GeoService.getApi().getUserCloudStorageSize(userGuid).execute().body()?.data
            }

            override fun onSuccess(data: CloudStorageInfo) {
                // The task can finish after the view is gone, so the UI is touched only while the
                // fragment is attached and has a view.
                if (!isAdded || view == null) return
                requireView().findViewById<QMUIEmptyView>(R.id.empty_page).hide()
                // tileSize is divided by 1024³. For example, 1610612736 gives 1.5, which sets the
                // progress to 15 and the text to the formatted value followed by "G/" and the
                // limit.
                val storageSize = data.tileSize.toDouble() / (1024.0 * 1024.0 * 1024.0)
                requireView().findViewById<ProgressBar>(R.id.pb_storage).progress = (storageSize * 10).toInt()
                // Falls back to "10G" as the limit when the grade carries no storage content.
                requireView().findViewById<TextView>(R.id.tv_storage_size).text =
                        "${FloatFormat.f1(storageSize)}G/${gradeDataService?.grade?.function?.content?.storage ?: "10G"}"
                // Without a grade name, the grade label is hidden and the "open service" prompt is
                // shown instead.
                if (gradeDataService?.grade?.name == null) {
                    requireView().findViewById<TextView>(R.id.tv_data_services_grade).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.tv_open_service).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_data_services_grade).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_open_service).visibility = View.GONE
                    // If the grade's function id is null, the label text is set to null.
                    requireView().findViewById<TextView>(R.id.tv_data_services_grade).text =
                            gradeDataService?.grade?.function?.id?.let {
                                ServiceMsgTranslateUtil.getVersionName(it)
                            }
                }
                // The hint, the button and the card image are reset to their defaults first, so a
                // hint from an earlier load does not stay after the state changes.
                requireView().findViewById<TextView>(R.id.tv_discount_card_tips).visibility = View.GONE
                requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.img_background_member_gold)
                // The hint, the activate button and the coupon-card image appear only when cards
                // exist and no service is active. Having no cards, or having cards with an active
                // service, leaves the defaults.
                if (cardList != null && cardList!!.recordCount > 0 && gradeDataService != null && gradeDataService?.grade != null && gradeDataService?.grade?.guid != null) {
                    // Service already active: keep the plain card without the activation hint
                } else if (cardList != null && cardList!!.recordCount > 0) {
                    requireView().findViewById<TextView>(R.id.tv_discount_card_tips).visibility = View.VISIBLE
                    requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).visibility = View.VISIBLE
                    requireView().findViewById<ImageView>(R.id.iv_card).setImageResource(R.mipmap.img_background_member_gold_conpon_card)
                }
            }

            override fun onError(error: Throwable) {
                if (!isAdded || view == null) return
                // Shows the failure text with a retry action that hides the empty view and calls
                // loadData again.
                requireView().findViewById<QMUIEmptyView>(R.id.empty_page).let {
                    (it as QMUIEmptyView).show(
                            false,
                            Res.getString(R.string.load_data_failed),
                            error.message,
                            Res.getString(R.string.click_retry),
                            object : View.OnClickListener {
                                override fun onClick(v: View) {
                                    requireView().findViewById<QMUIEmptyView>(R.id.empty_page).hide()
                                    loadData()
                                }
                            }
                    )
                }
                // The error also goes to the relogin handler, and only a successful relogin
                // triggers another load. Cancel and error callbacks do nothing, so the retry
                // button is the only way back.
                error.handler(childFragmentManager, object : IReLoginCallBack {
                    override fun onCancelled() {
                    }

                    override fun onError(e: Throwable) {
                    }

                    override fun onSuccess() {
                        loadData()
                    }

                })
            }
        }.start()
    }
}
