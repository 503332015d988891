/*
 * Shows a member's data-processing service page and lets the user start the upgrade flow or
 * activate a discount card. loadData runs one background task that fetches task totals, the
 * discount card list, the user's grade and the grade catalogue. That task writes into the shared
 * `data` holder and the `cardList` field, and its onSuccess fills the labels, permission icons and
 * card controls. The click handlers later read those same two fields to choose between the upgrade
 * page, the card list and the activation dialog. Card activation results arrive as
 * ActivateSingleDiscountCardEvent on the Bus, which is only subscribed between onResume and
 * onPause; a successful activation calls loadData again.
 */
package com.ralranix.member.ui.dataservice

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.qmuiteam.qmui.widget.roundwidget.QMUIRoundButton
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.bean.DataServiceDiscountCardList
import com.ralranix.member.bean.DataServiceUserGradeInfo
import com.ralranix.member.bean.event.ActivateSingleDiscountCardEvent
import com.ralranix.member.net.GeoService
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.net.data.DataDistributionResult
import com.ralranix.member.net.data.DataServiceGradeList
import com.ralranix.member.ui.discountcard.DiscountCardFragment
import com.ralranix.member.util.ServiceMsgTranslateUtil
import com.ralranix.member.util.ToastUtils
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.executor.SimpleTask
import com.ralranix.member.util.extension.handler
import com.ralranix.member.view.ActivateDiscountCardDialog
import com.ralranix.member.view.ActivateOKDialog
import com.ralranix.member.view.MessageDialog
import com.blankj.utilcode.util.LogUtils
import com.dorravia.support.unit.AreaUnits
import org.greenrobot.eventbus.Subscribe

class DataServiceFragment : BaseFragment() {
    /**
     * Overwritten by every loadData run from the discount card service and set to null when the
     * response body or its data is missing. While it is null or its data list is empty, the
     * active-card button does nothing.
     */
    var cardList: DataServiceDiscountCardList? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_services
    }

    /**
     * Builds the top bar: the back button pops this fragment, and the help button, given 10002 as
     * its id, opens MemberQuestionsActivity.
     */
    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).run {
            addLeftBackImageButton().setOnClickListener {
                pop()
            }
            setTitle(R.string.data_processing_title)
            addRightImageButton(R.mipmap.ic_help, 10002)
                .setOnClickListener {
                    val it = Intent(activity, MemberQuestionsActivity::class.java)
                    startActivity(it)
                }
        }

    }

    /**
     * Wires the three buttons. Each handler reads `data` or `cardList` at click time, so it sees
     * whatever the most recent loadData left there.
     */
    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_upgrade).setOnClickListener { v: View? ->
            if (data.gradeList == null) {
                ToastUtils.showErrorToast(R.string.member_level_info_not_found)
            } else {
                start(
                    MemberUpgradeFragment().apply {
                        // gradeGuid keeps its initial value until a load returns a grade, so the
                        // upgrade page may receive it unchanged.
                        currentGradeGuid = data.gradeGuid
                        gradeList = data.gradeList!!
                    }
                )
            }
        }
        requireView().findViewById<TextView>(R.id.tv_rights_details).setOnClickListener { start(MemberRightsFragment()) }

        requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card)
            .setOnClickListener {
                // Zero cards, a null list or a null data list all make the click a silent no-op.
                if (cardList != null && cardList!!.data != null && cardList!!.data!!.size > 0) {
                    // With exactly one card it is activated in place; with two or more the user
                    // picks one from DiscountCardFragment.
                    if (cardList!!.data!!.size == 1) {
                        //直接激活
                        val dialog = ActivateDiscountCardDialog()
                        // This tag must equal the string onActivateCard compares against
                        // event.from, or this page ignores the resulting event.
                        dialog.fromTag = "DATA_SERVICE_PAGE"
                        dialog.cardInfo = cardList!!.data!![0]
                        dialog.show(parentFragmentManager, "ActivateDiscountCardDialog")
                    } else {
                        //去优惠券列表
                        start(DiscountCardFragment().apply {
                            // data.grade can still be null here if the grade request returned no
                            // data.
                            grade = data.grade
                        })
                    }
                }
            }

    }

    override fun onResume() {
        super.onResume()
        // Registering only while resumed means activation events posted while this page is paused
        // or covered never reach onActivateCard.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reloads every time the page becomes visible, including on return from the upgrade or
        // card list pages, so changes made there appear here.
        loadData()
    }

    /**
     * Handles a card activation request for this page: it shows a loading tip, calls the
     * activation service with the event's card type, then shows either a success dialog followed
     * by a reload or a failure dialog.
     */
    @Subscribe
    fun onActivateCard(event: ActivateSingleDiscountCardEvent) {
        LogUtil.d(javaClass.simpleName, event.cardType)
        // Events tagged for other pages carry a different from value and stop here.
        if ("DATA_SERVICE_PAGE" != event.from) return
        // When the user already holds a grade with a guid, this tip dialog is shown, but execution
        // does not wait for it and the activation below starts immediately.
        if (data.grade?.grade?.guid != null) {
            MessageDialog().apply {
                setMessage(Res.getString(R.string.activate_service_again_tip))
            }.show(parentFragmentManager, "Message")
        }
        // The loading dialog is hidden in both onSuccess and onError, so every outcome of the task
        // dismisses it.
        val loading = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(Res.getString(R.string.opening))
            .create()
        loading.show()
        // run returns true only when the HTTP call succeeds and the body's status is 200. A
        // non-2xx response returns false without reading the body.
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val accessToken = AccountManager.getInstance().user.accessToken
                val response =
                    MobileAPI.getDiscountCardService().activateDiscountCard(accessToken, event.cardType).execute()
                if (response.isSuccessful) {
                    try {
                        // The pause happens after a successful response and before the body is
                        // read and loadData runs. If the sleep is interrupted, the exception is
                        // swallowed and the status check still runs.
                        Thread.sleep(3000)
                    } catch (e: Exception) {

                    }
                    val result = response.body()
                    // A null body counts as failure, because null?.status is null and never equals
                    // 200.
                    return result?.status == 200
                }
                return false
            }

            override fun onSuccess(result: Boolean) {
                loading.hide()
                if (result) {
                    ActivateOKDialog().show(parentFragmentManager, "ActivateOKDialog")
                    // The reload refreshes the grade, the expiry date, the rights icons and the
                    // card tips after the grade has changed.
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
                    // Prefers the exception's own message and falls back to the generic failure
                    // text when it has none.
                    setMessage(error.message ?: Res.getString(R.string.open_service_failure))
                }.show(parentFragmentManager, "Message")
            }
        }.start()
    }

    /**
     * Only the first loadData call shows the empty-page loading indicator. Later refreshes,
     * including the one on every onSupportVisible, leave the current content on screen while
     * loading.
     */
    var firstLoad = true
    fun loadData() {
        if (firstLoad) {
            requireView().findViewById<QMUIEmptyView>(R.id.emptyPage).show(true)
            firstLoad = false
        }
        // run makes four blocking requests in this order: distribution, cards, user grade, grade
        // list. It then mutates and returns the same `data` instance instead of a new one, so a
        // value that a later response omits keeps what an earlier load stored.
        object : CloudTask<Data>() {
            override fun run(): Data {
                val user = AccountManager.getInstance().user
                var distributionData: DataDistributionResult? = null
                try {
                    // Only this request sits inside a try. If it fails, taskCount and totalArea
                    // keep their previous values and the load continues; exceptions from the three
                    // requests below are not caught here.
                    val response = GeoService.getApi().getDataDistribution(user.guid).execute()
                    val body = response.body()
                    if (null != body) {
                        distributionData = body.data
                    }
                } catch (e: Exception) {
                }
                // Assigned from inside run, before onSuccess. onSuccess then reads the field
                // rather than its parameter, so the card tips reflect this assignment.
                cardList = MobileAPI.getDiscountCardService()
                    .getDiscountCardList(AccountManager.getInstance().user.accessToken).execute().body()?.data
                val userGrade = MobileAPI.getVipService()
                    .getUserGrade(AccountManager.getInstance().user.accessToken).execute().body()?.data
                val gradeList = MobileAPI.getVipService()
                    .getMemberGradeList(AccountManager.getInstance().user.accessToken).execute().body()?.data

                distributionData?.let {
                    data.taskCount = it.completeAmount
                    data.totalArea = it.completeArea
                }
                // grade is replaced unconditionally, so a missing grade response clears it.
                // gradeGuid, gradeName, gradeId and expireTime are only assigned inside the lets
                // below, so they keep values from an earlier load.
                data.grade = userGrade
                data.grade?.let {
                    it.grade?.let { grade ->
                        data.gradeGuid = grade.guid ?: ""
                        // A grade without a name falls back to the same "service not available"
                        // text used as Data's default.
                        data.gradeName = grade.name ?: Res.getString(R.string.service_no_available)
                        // A missing function or id yields 0, which onSuccess and setRights treat
                        // as no grade: the upgrade button is shown and every right is drawn
                        // disabled.
                        data.gradeId = grade.function?.id ?: 0
                    }
                }
                data.grade?.let {
                    it.userGrade?.let { grade ->
                        data.expireTime = grade.expiretime
                    }
                }
                // The catalogue is only replaced when present, so a failed request keeps the
                // previous list for the upgrade button.
                gradeList?.let {
                    data.gradeList = it
                }
                return data
            }

            @SuppressLint("SetTextI18n")
            override fun onSuccess(data: Data) {
                // The fragment may be detached, or its view destroyed, while the requests run.
                // requireView would throw in that case, so the update is skipped.
                if (!isAdded || view == null) return
                LogUtils.d("获取会员状态成功")
                requireView().findViewById<QMUIEmptyView>(R.id.emptyPage).run {
                    hide()
                }
                requireView().findViewById<TextView>(R.id.tv_area_size).text =
                    AreaUnits.getDefault().formatFromStandard(data.totalArea, 0)
                requireView().findViewById<TextView>(R.id.tv_land_count).text = data.taskCount.toString()
                requireView().findViewById<TextView>(R.id.tv_user_grade).text =
                    ServiceMsgTranslateUtil.getVersionName(data.gradeId)
                // Two mutually exclusive states. If gradeId is 0 or there is no expiry time, the
                // upgrade button shows and the end date is hidden; otherwise the end date shows
                // and the button is hidden.
                if (data.gradeId == 0 || data.expireTime == null) {
                    requireView().findViewById<Button>(R.id.btn_upgrade).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.tv_end_date).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.tv_end_date).visibility = View.VISIBLE
                    requireView().findViewById<Button>(R.id.btn_upgrade).visibility = View.GONE
                    // substring(0, 10) keeps the first ten characters of the expiry string and
                    // needs it to be at least that long.
                    requireView().findViewById<TextView>(R.id.tv_end_date).text =
                        data.expireTime?.substring(0, 10)?.let { Res.getString(R.string.service_validity_time, it) }
                }
                //根据会员等级设置服务权限
                setRights(data.gradeId)
                // Resets the card tip, button and background to their hidden, plain state before
                // the check below, so a state made visible by an earlier load does not persist.
                requireView().findViewById<TextView>(R.id.tv_discount_card_tips).visibility = View.GONE
                requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).visibility = View.GONE
                requireView().findViewById<ImageView>(R.id.iv_card_bg).setImageResource(R.mipmap.img_background_data_silver)
                cardList?.let {
                    // Shown only when the server reports at least one card and the user has no
                    // grade. For example, recordCount 2 with gradeId 0 shows the tip, the button
                    // and the coupon background, while recordCount 2 with gradeId 1 keeps them
                    // hidden. The button's click handler counts the data list, not recordCount.
                    if (it.recordCount > 0) {
                        if (0 == data.gradeId) {
                            requireView().findViewById<TextView>(R.id.tv_discount_card_tips).visibility = View.VISIBLE
                            requireView().findViewById<QMUIRoundButton>(R.id.btn_active_card).visibility = View.VISIBLE
                            requireView().findViewById<ImageView>(R.id.iv_card_bg).setImageResource(R.mipmap.img_background_data_silver_conpon_card)
                        }
                    }
                }

            }

            /**
             * super.onError runs before the detached check. The relogin callback's onSuccess hides
             * the empty page and reloads, and its cancel and error paths do nothing.
             */
            override fun onError(error: Throwable) {
                super.onError(error)
                if (!isAdded || view == null) return
                handler(error, childFragmentManager, object : IReLoginCallBack {
                    override fun onSuccess() {
                        requireView().findViewById<QMUIEmptyView>(R.id.emptyPage).run {
                            hide()
                        }
                        loadData()
                    }

                    override fun onCancelled() {}
                    override fun onError(e: Throwable) {}
                })
                // Puts the empty view into its non-loading error state with the exception message
                // as detail and a retry button that hides the view and calls loadData again. This
                // happens regardless of the relogin callback above.
                requireView().findViewById<QMUIEmptyView>(R.id.emptyPage).show(
                    false,
                    Res.getString(R.string.load_data_failed),
                    error.message,
                    Res.getString(R.string.click_retry),
                    View.OnClickListener {
                        requireView().findViewById<QMUIEmptyView>(R.id.emptyPage).run {
                            hide()
                        }
                        loadData()
                    })
            }
        }.start()
    }

    /**
     * 根据会员等级设置服务权限的图标与文字颜色
     */
    fun setRights(rights: Int) {
        // Every branch sets the same seven icons, the same seven labels and the grade badge, so
        // switching grades fully overwrites the previous look and no stale icon survives.
        when (rights) {
            // Grade 1 disables only the 3D map icon and label; every other right is drawn enabled.
            1 -> {
                requireView().findViewById<ImageView>(R.id.iv_2d_quick_splice).setImageResource(R.mipmap.ic_member_picture_limit_2d_quick)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_3d_disable)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map_export).setImageResource(R.mipmap.ic_member_derivation_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map_mark_export).setImageResource(R.mipmap.ic_member_derivation_mark)
                requireView().findViewById<ImageView>(R.id.iv_obstacle_check).setImageResource(R.mipmap.ic_member_obstacle)
                requireView().findViewById<ImageView>(R.id.iv_cloud_storage).setImageResource(R.mipmap.ic_member_cloud_storage)

                requireView().findViewById<TextView>(R.id.tv_3d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_3d_hd_map_mark_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_cloud_storage).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_obstacle_check).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_2d_quick_splice).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_user_grade).setTextColor(
                    Res.getColor(R.color.user_grade_enable_color)
                )
                requireView().findViewById<TextView>(R.id.tv_user_grade)
                    .setBackground(resources.getDrawable(R.drawable.user_grade_enable))
            }

            // Grade 2 disables quick splice and obstacle check; the remaining five rights are
            // enabled.
            2 -> {
                requireView().findViewById<ImageView>(R.id.iv_2d_quick_splice).setImageResource(R.mipmap.ic_member_picture_limit_2d_quick_disable)

                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_3d)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map_export).setImageResource(R.mipmap.ic_member_derivation_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map_mark_export).setImageResource(R.mipmap.ic_member_derivation_mark)
                requireView().findViewById<ImageView>(R.id.iv_obstacle_check).setImageResource(R.mipmap.ic_member_obstacle_disable)
                requireView().findViewById<ImageView>(R.id.iv_cloud_storage).setImageResource(R.mipmap.ic_member_cloud_storage)

                requireView().findViewById<TextView>(R.id.tv_3d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_3d_hd_map_mark_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_cloud_storage).setTextColor(Res.getColor(R.color.membership_text_color_enable))

                requireView().findViewById<TextView>(R.id.tv_obstacle_check).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_2d_quick_splice).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_user_grade).setTextColor(
                    Res.getColor(R.color.user_grade_enable_color)
                )
                requireView().findViewById<TextView>(R.id.tv_user_grade)
                    .setBackground(resources.getDrawable(R.drawable.user_grade_enable))
            }

            // Grade 3 draws all seven rights enabled.
            3 -> {
                requireView().findViewById<ImageView>(R.id.iv_2d_quick_splice).setImageResource(R.mipmap.ic_member_picture_limit_2d_quick)
                requireView().findViewById<ImageView>(R.id.iv_obstacle_check).setImageResource(R.mipmap.ic_member_obstacle)

                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_3d)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map_export).setImageResource(R.mipmap.ic_member_derivation_2d)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map_mark_export).setImageResource(R.mipmap.ic_member_derivation_mark)
                requireView().findViewById<ImageView>(R.id.iv_cloud_storage).setImageResource(R.mipmap.ic_member_cloud_storage)

                requireView().findViewById<TextView>(R.id.tv_2d_quick_splice).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_obstacle_check).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_3d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_3d_hd_map_mark_export).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_cloud_storage).setTextColor(Res.getColor(R.color.membership_text_color_enable))

                requireView().findViewById<TextView>(R.id.tv_2d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_enable))
                requireView().findViewById<TextView>(R.id.tv_user_grade).setTextColor(
                    Res.getColor(R.color.user_grade_enable_color)
                )
                requireView().findViewById<TextView>(R.id.tv_user_grade)
                    .setBackground(resources.getDrawable(R.drawable.user_grade_enable))
            }
            else -> {//无权限 默认
                // Any other value, including the default 0, disables all seven rights and switches
                // the badge to its disabled colour and background.
                requireView().findViewById<ImageView>(R.id.iv_2d_quick_splice).setImageResource(R.mipmap.ic_member_picture_limit_2d_quick_disable)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_2d_disable)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map).setImageResource(R.mipmap.ic_member_picture_limit_3d_disable)
                requireView().findViewById<ImageView>(R.id.iv_2d_hd_map_export).setImageResource(R.mipmap.ic_member_derivation_2d_disable)
                requireView().findViewById<ImageView>(R.id.iv_3d_hd_map_mark_export).setImageResource(R.mipmap.ic_member_derivation_mark_disable)
                requireView().findViewById<ImageView>(R.id.iv_obstacle_check).setImageResource(R.mipmap.ic_member_obstacle_disable)
                requireView().findViewById<ImageView>(R.id.iv_cloud_storage).setImageResource(R.mipmap.ic_member_cloud_storage_disable)

                requireView().findViewById<TextView>(R.id.tv_3d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map_export).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_3d_hd_map_mark_export).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_cloud_storage).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_obstacle_check).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_2d_hd_map).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_2d_quick_splice).setTextColor(Res.getColor(R.color.membership_text_color_disable))
                requireView().findViewById<TextView>(R.id.tv_user_grade).setTextColor(
                    Res.getColor(R.color.user_grade_disable_color)
                )
                requireView().findViewById<TextView>(R.id.tv_user_grade)
                    .setBackground(resources.getDrawable(R.drawable.user_grade_disable))
            }
        }
    }

    /**
     * Pops this fragment and returns true to mark the back press as consumed.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Mutable result holder for loadData. The single instance `data` is reused across every load
     * and is read by the click handlers as well as onSuccess.
     */
    class Data {
        var taskCount: Int = 0
        var totalArea: Double = 0.0
        var cloudStorageSize: Long = 0
        var grade: DataServiceUserGradeInfo? = null
        var gradeList: DataServiceGradeList? = null
        /**
         * Default text shown until a loaded grade supplies a name. Because it calls Res.getString,
         * Res must be able to resolve strings when the fragment is constructed.
         */
        var gradeName: String = Res.getString(R.string.service_no_available)
        var gradeGuid: String = ""
        /**
         * 0 means no grade: it selects the upgrade button, the else branch of setRights and the
         * card tip check.
         */
        var gradeId: Int = 0
        /**
         * null together with gradeId 0 selects the upgrade-button state; otherwise its first ten
         * characters become the end date.
         */
        var expireTime: String? = null
    }

    /**
     * Created with the fragment and never replaced, so every loadData run mutates this one object.
     */
    val data = Data()

}
