/*
 * Shows the signed-in user's share records as a paged list, where pull-to-refresh reloads page 1
 * and load-more asks for the next page. Both paths run a CloudTask whose run calls loadData, and
 * whose onSuccess or onError update the adapter, the refresh layout and toasts. loadData stores
 * the server's page numbers in the fragment's fields, and load-more reads them to decide whether
 * another page exists. onResume registers on the Bus and starts a refresh each time the fragment
 * returns. A row's delete button posts a DeleteEvent, which the fragment confirms with a dialog
 * and sends to the service before removing the row.
 */
package com.ralranix.geomatics.data.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.utils.TimeFormatter
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.cloud.model.share.ShareRecordList
import com.ralranix.geomatics.data.model.ShareType
import com.ralranix.geomatics.data.utils.CloudTask
import com.ralranix.geomatics.data.utils.SwipeRefreshUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.NetWork.NetworkCheckUtils
import com.ralranix.geomatics.utils.ToastUtils

import java.io.IOException

import org.greenrobot.eventbus.Subscribe

class TaskShareRecordFragment : BaseFragment() {

    /**
     * Only loadData writes these two fields, and only the load-more branch reads them; both start
     * at 1 until the first answer arrives.
     */
    var currentPage = 1
    var totalPageCount = 1
    var swipeRefresh: BGARefreshLayout? = null
    lateinit var viewModel: TasksViewModel
    /**
     * Assigned in initView, which must have run before either refresh callback reaches the
     * adapter.
     */
    lateinit var adapter: ShareRecordAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_share_record
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        val rootView = super.onCreateView(inflater, container, savedInstanceState)
        // When the base class returns no view, swipeRefresh stays null and every later
        // swipeRefresh?. call does nothing.
        if (rootView != null) {
            initRefreshLayout(rootView)
        }
        return rootView
    }

    private fun initRefreshLayout(rootView: View) {
        // The true argument enables the load-more footer, without which
        // onBGARefreshLayoutBeginLoadingMore is not triggered.
        val refreshViewHolder = BGANormalRefreshViewHolder(activity, true)
        SwipeRefreshUtils.setSwipeRefreshText(refreshViewHolder)
        swipeRefresh = rootView.findViewById(R.id.swipe_refresh)
        swipeRefresh?.setRefreshViewHolder(refreshViewHolder)
        swipeRefresh?.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {
                object : CloudTask<List<ShareRecordList.AuthorityBean>?>() {
                    override fun run(): List<ShareRecordList.AuthorityBean>? {
                        // An empty adapter loads page 1 again. Otherwise the next page is
                        // requested only while pages remain: with currentPage 2 and totalPageCount
                        // 5 page 3 is fetched, but with 3 and 3 an empty list comes back.
                        val curCount = adapter.itemCount
                        return if (curCount == 0) {
                            loadData(1, 10)
                        } else if (curCount > 0) {
                            if (currentPage >= totalPageCount) {
                                emptyList()
                            } else {
                                // The next page is asked for; loadData sets currentPage from the
                                // server's answer, so a failed call leaves it where it was and a
                                // retry asks for the same page.
                                loadData(currentPage + 1, 10)
                            }
                        } else {
                            emptyList()
                        }
                    }

                    override fun onSuccess(result: List<ShareRecordList.AuthorityBean>?) {
                        super.onSuccess(result)
                        swipeRefresh?.endLoadingMore()
                        // loadData never returns null, so the !! holds; an empty list means either
                        // the last page was reached or the response body was null, and both show
                        // the no-more toast.
                        if (result!!.isEmpty()) {
                            ToastUtils.showToast(Res.getString(R.string.common_load_data_msg_no_more))
                        } else {
                            adapter.addMoreData(result!!)
                        }
                    }

                    override fun onError(error: Throwable) {
                        swipeRefresh?.endLoadingMore()
                        ToastUtils.showToast(
                            error.message ?: Res.getString(
                                R.string.common_load_data_msg_error
                            )
                        )
                    }
                }.start()
                // Returning true keeps the load-more footer showing until endLoadingMore runs in
                // onSuccess or onError.
                return true
            }
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                object : CloudTask<List<ShareRecordList.AuthorityBean>?>() {
                    override fun run(): List<ShareRecordList.AuthorityBean>? {
                        return loadData(1, 10)
                    }

                    override fun onSuccess(result: List<ShareRecordList.AuthorityBean>?) {
                        // On an empty first page only the empty view is shown; the adapter is not
                        // cleared, so rows already listed stay on screen.
                        if (result!!.isEmpty()) {
                            requireView().findViewById<QMUIEmptyView>(R.id.emptyView).show(
                                Res.getString(R.string.data_manager_share_record_empty),
                                null
                            )
                        } else {
                            // Clearing before addNewData replaces all loaded pages with page 1,
                            // and the scroll keeps the view at the new first row.
                            adapter.clear()
                            adapter.addNewData(result!!)
                            requireView().findViewById<RecyclerView>(R.id.rv_record)
                                .scrollToPosition(0)
                        }
                        swipeRefresh?.endRefreshing()
                    }

                    override fun onError(error: Throwable) {
                        swipeRefresh?.endRefreshing()
                        // The no-network empty view appears only when the device is offline, while
                        // the toast is shown for every error.
                        if (!NetworkCheckUtils.isConnected()) {
                            requireView().findViewById<QMUIEmptyView>(R.id.emptyView).show(
                                Res.getString(
                                    R.string.common_load_data_msg_no_network
                                ), null
                            )
                        }
                        ToastUtils.showToast(
                            error.message ?: Res.getString(
                                R.string.common_load_data_msg_error
                            )
                        )
                    }
                }.start()
            }
        })
    }

    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar).addLeftBackImageButton()
            .setOnClickListener {
                pop()
            }
        requireView().findViewById<QMUITopBarLayout>(R.id.topbar)
            .setTitle(getString(R.string.data_manager_share_record_title))
        adapter = ShareRecordAdapter()
        requireView().findViewById<RecyclerView>(R.id.rv_record)
            .setLayoutManager(LinearLayoutManager(this.context))
        requireView().findViewById<RecyclerView>(R.id.rv_record)
            .addItemDecoration(ItemSpaceDecoration(16))
        requireView().findViewById<RecyclerView>(R.id.rv_record).setAdapter(adapter)
    }

    /**
     * execute() is a blocking Retrofit call, so loadData is only called from CloudTask.run. A null
     * body returns an empty list and leaves currentPage and totalPageCount unchanged. An
     * IOException from execute reaches the calling task.
     */
    @Throws(IOException::class)
    fun loadData(pageIndex: Int, pageSize: Int): List<ShareRecordList.AuthorityBean> {
        val response = GeoService.getApi().getShareRecordList(
            AccountManager.getInstance().user.guid, pageIndex, pageSize
        ).execute().body()
        if (response != null) {
            val data = response.data
            currentPage = data.currentPage
            totalPageCount = data.totalPageCount
            return data.authority
        }
        return emptyList()
    }

    /**
     * Registering here and unregistering in onPause means DeleteEvents are handled only while the
     * fragment is resumed. Each resume also starts a refresh, reloading page 1.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
        swipeRefresh?.beginRefreshing()
    }

    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Runs when a row's delete button posts its record. Nothing is sent until the user picks yes,
     * and the loading dialog stays up until the task ends either way.
     */
    @Subscribe
    fun onDeleteRecord(event: DeleteEvent) {
        Dialogs.warningYesNo(R.string.data_manager_cancel_share_confirm_msg)
            .setOnYesClick {
                val data = event.data
                val tipDialog: QMUITipDialog = QMUITipDialog.Builder(context)
                    .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                    .create()
                tipDialog.show()
                object : CloudTask<Boolean>() {
                    override fun run(): Boolean {
                        val response = GeoService.getApi().deleteShare(data.uuid).execute()
                        val result = response.body()
                        // Only a non-null body with status 0 counts as a cancelled share; any
                        // other status or a null body returns false and shows the failure toast.
                        if (null != result && result.status == 0) {
                            return true
                        }
                        return false
                    }

                    // The row is removed only when the service confirmed the cancel.
                    override fun onSuccess(result: Boolean) {
                        tipDialog.hide()
                        if (result) {
                            adapter.removeItem(data)
                        } else {
                            ToastUtils.showErrorToast(R.string.data_manager_cancel_share_failed)
                        }
                    }

                    override fun onError(error: Throwable) {
                        tipDialog.hide()
                        // The failure text and error.message are joined with no separator.
                        ToastUtils.showErrorToast(
                            getString(R.string.data_manager_cancel_share_failed)
                                    + error.message
                        )
                    }
                }.start()
            }.show(fragmentManager)
    }

    class ShareRecordAdapter : XAdapter<ShareRecordList.AuthorityBean, RVHolder>(
        R.layout.data_share_record_item
    ) {
        /**
         * Each field is set in both branches of every condition, so a recycled holder never keeps
         * colours or visibility from an earlier record.
         */
        override fun fillData(rvHolder: RVHolder, position: Int, model: ShareRecordList.AuthorityBean?) {
            val tv_type: TextView = rvHolder.getView(R.id.tv_type)
            val tv_time: TextView = rvHolder.getView(R.id.tv_time)
            val tv_target_user: TextView = rvHolder.getView(R.id.tv_target_user)
            val tv_task_list: TextView = rvHolder.getView(R.id.tv_task_list)
            val ibtnDelete: ImageButton = rvHolder.getView(R.id.ibtnDelete)
            val viewTag = rvHolder.getView<View>(R.id.viewTag)
            model?.apply {
                tv_type.text = ShareType.getDescription(model.type)
                tv_time.text = TimeFormatter.formatTime(
                    model.time / 1000L, TimeFormatter.TIME_STYLE.STYLE2
                )
                tv_target_user.text = model.targetUsers
                // Rows whose targetUsers text equals the localized not-received string get the
                // light text colour and the divider-coloured tag; all others get the normal text
                // colour and the green tag.
                if (model.targetUsers == Res.getString(R.string.data_manager_share_not_received)) {
                    tv_target_user.setTextColor(Res.getColor(R.color.base_color_text_light))
                    viewTag.setBackgroundResource(R.color.base_color_divider)
                } else {
                    viewTag.setBackgroundResource(R.color.base_color_green)
                    tv_target_user.setTextColor(Res.getColor(R.color.base_color_text))
                }
                tv_task_list.text = model.getTasks()
                // Transfer shares hide the delete button. INVISIBLE keeps its space, so rows stay
                // aligned.
                if (model.type == ShareType.TRANSFER.type) {
                    ibtnDelete.visibility = View.INVISIBLE
                } else {
                    ibtnDelete.visibility = View.VISIBLE
                }
                // The listener is replaced on every bind, so a recycled holder posts the record it
                // now shows.
                ibtnDelete.setOnClickListener {
                    Bus.post(DeleteEvent(model))
                }
            }
        }
    }

    /**
     * Being a data class, two events holding equal records compare equal.
     */
    data class DeleteEvent(
        val data: ShareRecordList.AuthorityBean
    )
}
