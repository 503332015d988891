/*
 * Lists the user's discount cards in a horizontal multi-screen pager and lets the user activate a
 * card, share it as a QR code to WeChat, or open the member-rights page. Card buttons do not act
 * directly. They post events on Bus, and this fragment handles those events in its @Subscribe
 * methods, which receive them only between onResume and onPause. Sharing fetches a transfer id in
 * a task, turns the transfer link into a QR bitmap, hides the pager and slides in a share panel
 * that closeSharePage slides back. loadData refills the adapter each time the fragment becomes
 * visible and again after a successful activation.
 */
package com.ralranix.member.ui.discountcard

import android.animation.ObjectAnimator
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.viewpager.widget.PagerAdapter
import com.blankj.utilcode.util.ScreenUtils
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tmall.ultraviewpager.UltraViewPager
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.utils.Bus
import com.ralranix.agri.common.utils.CodeUtils
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.bean.DataServiceDiscountCardList
import com.ralranix.member.bean.DataServiceUserGradeInfo
import com.ralranix.member.bean.event.ActivateDiscountCardEvent
import com.ralranix.member.bean.event.ShareCardEvent
import com.ralranix.member.bean.event.ShowDataServiceRightsEvent
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.net.wx.WXUtils
import com.ralranix.member.ui.dataservice.MemberRightsFragment
import com.ralranix.member.util.ServiceMsgTranslateUtil
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.executor.SimpleTask
import com.ralranix.member.util.extension.handler
import com.ralranix.member.view.ActivateOKDialog
import com.ralranix.member.view.MessageDialog
import kotlinx.android.synthetic.main.fragment_member_discount_card.*
import org.greenrobot.eventbus.Subscribe

class DiscountCardFragment : BaseFragment() {
    /**
     * RGB_565 copy of the last QR code built by showSharePage; the WeChat button sends it and does
     * nothing while it is still null.
     */
    var bitmap: Bitmap? = null
    /**
     * Only read here, by onActivateCard: a non-null grade guid blocks activation and shows a tip
     * instead.
     */
    var grade: DataServiceUserGradeInfo? = null
    /**
     * Created and registered in initView, so the WeChat share listener set in initListener depends
     * on initView having run first.
     */
    lateinit var api: IWXAPI

    val TAG = javaClass.simpleName

    /**
     * Builds one inflated card view per element of data; the view itself is returned as the page
     * key, which isViewFromObject compares against.
     */
    class UltraPagerAdapter : PagerAdapter() {
        var data: MutableList<DataServiceDiscountCardList.DataBean> = mutableListOf()
        /**
         * Replaces the contents of the same list in place; pages only change after the pager is
         * refreshed, as loadData does right after calling this.
         */
        fun setCardList(cards: List<DataServiceDiscountCardList.DataBean>) {
            this.data.clear()
            this.data.addAll(cards)
        }

        override fun isViewFromObject(view: View, `object`: Any): Boolean {
            return view == `object`
        }

        override fun getCount(): Int {
            return data.size
        }

        /**
         * Returning POSITION_NONE makes the pager drop and rebuild every page on refresh, so
         * replaced card data never shows through stale views.
         */
        override fun getItemPosition(`object`: Any): Int {
            return POSITION_NONE
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated with a null root, so the root's layout_* attributes are not applied until
            // addView below gives it default params.
            val view =
                LayoutInflater.from(container.context).inflate(R.layout.layout_view_discount_card, null) as LinearLayout
            // A position outside data still yields an empty card view that is added and returned,
            // keeping the pager's bookkeeping consistent.
            if (position >= 0 && data.size > position) {
                val bean = data[position]
                val tvCardName = view.findViewById<TextView>(R.id.tv_card_name)
                val tvCardTime = view.findViewById<TextView>(R.id.tv_card_time)
                val btnActiveCard = view.findViewById<Button>(R.id.btn_active_card)
                val btnShareCard = view.findViewById<TextView>(R.id.btn_share_card)
                val btnShowRights = view.findViewById<Button>(R.id.btn_show_rights)
                // end_at is formatted with STYLE7 and placed into the validity-period string
                // resource.
                tvCardTime.text = Res.getString(
                    R.string.card_period_of_validity,
                    TimeFormatter.formatTime(bean.end_at, TimeFormatter.TIME_STYLE.STYLE7)
                )
                // A null title leaves the name text null, so the TextView shows nothing.
                tvCardName.text = bean.title?.let {
                    ServiceMsgTranslateUtil.getCouponName(it)
                }
                btnActiveCard.setOnClickListener {
                    // When coupon_guid is null, null is passed to Bus.post instead of an
                    // ActivateDiscountCardEvent.
                    Bus.post(bean.coupon_guid?.let { coupon_guid -> ActivateDiscountCardEvent(coupon_guid) })
                }
                btnShareCard.setOnClickListener {
                    Bus.post(ShareCardEvent(bean))
                }
                btnShowRights.setOnClickListener {
                    // The 0L argument is not read by onShowRights, which always opens the same
                    // rights page.
                    Bus.post(ShowDataServiceRightsEvent(0L))
                }
            }
            container.addView(view)
            return view
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }
    }

    lateinit var adapter: UltraPagerAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_discount_card
    }

    override fun initView(savedInstanceState: Bundle?) {
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true)
        api.registerApp("YOUR_WECHAT_APP_ID")

        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(R.string.coupon_title)

        ultra_viewpager.setScrollMode(UltraViewPager.ScrollMode.HORIZONTAL)
        adapter = UltraPagerAdapter()
        ultra_viewpager.setAdapter(adapter)
        // A ratio below 1 makes each page narrower than the pager, so neighbouring cards stay
        // partly visible.
        ultra_viewpager.setMultiScreen(0.83f)
    }

    override fun initListener() {
        ibtn_close.setOnClickListener {
            closeSharePage()
        }
        // Tapping v_click closes the share page the same way as the close button.
        v_click.setOnClickListener {
            closeSharePage()
        }
        btn_share_to_wx.setOnClickListener {
            // Without WeChat installed a message dialog is shown; with it installed nothing is
            // sent until a share page has set bitmap.
            if (api.isWXAppInstalled) {
                bitmap?.let { bitmap ->
                    WXUtils.sendBitmap(api, bitmap)
                }
            } else {
                val dialog = MessageDialog()
                dialog.setMessage(Res.getString(R.string.not_install_wechat))
                dialog.show(parentFragmentManager, "WX")
            }
        }
    }

    /**
     * Only acts while the share page is open, which is when the pager is GONE. It moves cl_card
     * down from the same capped offset that showSharePage moved it up to, back to its place.
     */
    private fun closeSharePage() {
        if (ultra_viewpager.visibility == View.GONE) {
            val screenHeight = ScreenUtils.getScreenHeight()
            LogUtil.d(TAG, "screenHeight:$screenHeight")
            val y = (screenHeight - cl_card.height) / 4
            val yC = if (y > 200) {
                200
            } else {
                y
            }
            // The start value -yC is given explicitly, so the card returns to 0 from the offset
            // showSharePage used, as long as the screen and cl_card heights have not changed
            // since.
            ObjectAnimator.ofFloat(cl_card, "translationY", -yC.toFloat(), 0f).apply {
                duration = 500
            }.start()
            val cl_share_wxHeight = cl_share_wx.height.toFloat()
            LogUtil.d(TAG, "cl_share_wx height:$cl_share_wxHeight")
            ObjectAnimator.ofFloat(cl_share_wx, "translationY", cl_share_wxHeight).apply {
                duration = 500
            }.start()
            // The pager reappears after 300 ms, while both 500 ms slide animations are still
            // running.
            handler.postDelayed({
                ultra_viewpager.visibility = View.VISIBLE
            }, 300)
        }
    }

    override fun onResume() {
        super.onResume()
        // Registration lasts only from resume to pause, so card button events posted while the
        // fragment is paused reach none of its handlers.
        Bus.register(this)
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    @Subscribe
    fun onShowRights(event: ShowDataServiceRightsEvent) {
        start(MemberRightsFragment())
    }

    @Subscribe
    fun onShareCard(event: ShareCardEvent) {
        LogUtil.d(TAG, event.card.toString())
        // run makes synchronous Retrofit calls through execute(); it returns null when the card
        // has no coupon_guid, the body is missing or it has no transfer_guid.
        object : SimpleTask<Bitmap>() {
            override fun run(): Bitmap? {
                val accessToken = AccountManager.getInstance().user.accessToken
                val transferResponse = event.card.coupon_guid?.let { coupon_guid ->
                    MobileAPI.discountCardService
                        .transferDiscountCard(accessToken, coupon_guid)
                        .execute()
                }
                val transferInfo = transferResponse?.body()
                val transfer_guid = transferInfo?.data?.transfer_guid
                return transfer_guid?.let {
                    // For example, transfer_guid "abc" gives discountCardUrl +
                    // "/pm/v4/#/coupon/transfer/abc".
                    val url = MobileAPI.discountCardUrl + "/pm/v4/#/coupon/transfer/" + transfer_guid
                    createQRCode(url)
                }
            }

            override fun onSuccess(result: Bitmap) {
                // A card without a title gets no share page even though the QR code was created.
                event.card.title?.let {
                    showSharePage(result, it)
                }
            }

            override fun onError(error: Throwable) {
                val dialog = MessageDialog()
                dialog.setMessage(error.message ?: Res.getString(R.string.generate_share_code_failed))
                dialog.show(parentFragmentManager, "MessageDialog")
            }
        }.start()
    }

    private fun showSharePage(bmp: Bitmap, title: String) {
        // The full-quality bmp goes to iv_qr_code, and a smaller RGB_565 copy is kept for sending
        // to WeChat.
        bitmap = bmp.copy(Bitmap.Config.RGB_565, false)
        // Hiding the pager is what marks the share page as open; closeSharePage checks this
        // visibility before doing anything.
        ultra_viewpager.visibility = View.GONE
        cl_share_card.visibility = View.VISIBLE
        tv_card_title.text = ServiceMsgTranslateUtil.getCouponName(title)
        iv_qr_code.setImageBitmap(bmp)

        val screenHeight = ScreenUtils.getScreenHeight()
        LogUtil.d(TAG, "screenHeight:$screenHeight")
        // Integer quarter of the free height, capped at 200. For example, a 1920 px screen and a
        // 1000 px card give 920 / 4 = 230, so 200 is used, while 1280 and 1000 give 70.
        val y = (screenHeight - cl_card.height) / 4
        val yC = if (y > 200) {
            200
        } else {
            y
        }
        ObjectAnimator.ofFloat(cl_card, "translationY", -yC.toFloat()).apply {
            duration = 500
        }.start()
        val cl_share_wxHeight = cl_share_wx.height.toFloat()
        LogUtil.d(TAG, "cl_share_wx height:$cl_share_wxHeight")
        // The panel moves up by exactly its own measured height.
        ObjectAnimator.ofFloat(cl_share_wx, "translationY", -cl_share_wxHeight).apply {
            duration = 500
        }.start()
    }

    private fun createQRCode(url: String): Bitmap {
        LogUtil.d(TAG, "qrcode:$url")
        // The QR image is 400 by 400 pixels.
        return CodeUtils.createImage(url, 400, 400, null)
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // The card list reloads on every return to visibility, so changes made on other pages show
        // up here.
        loadData()
    }

    @Subscribe
    public fun onActivateCard(event: ActivateDiscountCardEvent) {
        // A user who already has a grade gets a tip and no request is sent.
        if (grade?.grade?.guid != null) {
            MessageDialog().apply {
                setMessage(Res.getString(R.string.activate_service_again_tip))
            }.show(parentFragmentManager, "Message")
            return
        }
        LogUtil.d(TAG, event.cardType)
        // The loading dialog is hidden in both onSuccess and onError so it never outlives the
        // task.
        val loading = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(Res.getString(R.string.opening))
            .create()
            .apply {
                show()
            }
        object : SimpleTask<Boolean>() {
            override fun run(): Boolean {
                val accessToken = AccountManager.getInstance().user.accessToken
                val response = MobileAPI.discountCardService
                    .activateDiscountCard(accessToken, event.cardType).execute()
                // The result is true only if the HTTP call succeeds and the body's status is 200.
                // A successful response is held for 3 s first, and an interruption of that sleep
                // is ignored.
                return if (response.isSuccessful) {
                    try {
                        Thread.sleep(3000L)
                    } catch (e: Exception) {
                    }
                    val information = response.body()
                    information != null && information.status == 200
                } else {
                    false
                }
            }

            override fun onSuccess(result: Boolean) {
                loading.hide()
                if (result) {
                    ActivateOKDialog().show(parentFragmentManager, "ActivateOKDialog")
                    // Reloads the list so the activated card's new state is shown.
                    loadData()
                } else {
                    val dialog = MessageDialog()
                    dialog.setMessage(Res.getString(R.string.open_service_failure))
                    dialog.show(parentFragmentManager, "Message")
                }
            }

            override fun onError(error: Throwable) {
                loading.hide()
                val dialog = MessageDialog()
                dialog.setMessage(error.message ?: Res.getString(R.string.open_service_failure))
                dialog.show(parentFragmentManager, "Message")
            }
        }.start()
    }

    fun loadData() {
        // empty_page covers the content while loading; onSuccess hides it and onError turns it
        // into a retry prompt.
        empty_page.show(true)
        object : CloudTask<DataServiceDiscountCardList?>() {
            override fun run(): DataServiceDiscountCardList? {
                val apiResult = MobileAPI.discountCardService
                    .getDiscountCardList(AccountManager.getInstance().user.accessToken).execute().body()
                return apiResult?.data
            }

            override fun onSuccess(data: DataServiceDiscountCardList?) {
                // The task can finish after the view is gone, and the synthetic view lookups below
                // need the fragment's view.
                if (!isAdded || view == null) return
                empty_page.hide()
                // A null result or a recordCount of 0 shows the empty placeholder. A non-zero
                // count with null card data keeps the old cards but still refreshes the pager.
                if (data == null || data.recordCount == 0) {
                    fl_empty_order.visibility = View.VISIBLE
                } else {
                    fl_empty_order.visibility = View.GONE
                    data.data?.let { adapter.setCardList(it) }
                    ultra_viewpager.refresh()
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
                if (!isAdded || view == null) return
                // Only a successful re-login triggers a reload here; cancelling or failing leaves
                // the retry prompt below as the way back.
                error.handler(childFragmentManager, object : IReLoginCallBack {
                    override fun onSuccess() {
                        empty_page.hide()
                        loadData()
                    }

                    override fun onCancelled() {

                    }

                    override fun onError(e: Throwable) {

                    }
                })
                empty_page.show(
                    false,
                    Res.getString(R.string.load_data_failed),
                    error.message,
                    Res.getString(R.string.click_retry),
                    View.OnClickListener {
                        // Hides the prompt first so that loadData's loading state is what shows.
                        empty_page.hide()
                        loadData()
                    })
            }
        }.start()
    }

    override fun onBackPressedSupport(): Boolean {
        // Back always pops this fragment and returns true, so the event is never passed on.
        pop()
        return true
    }
}
