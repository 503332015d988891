/*
 * Shows a paged, searchable list of the user's cloud tasks and lets the user open, share or
 * transfer them. Pull-down refresh reads the search box and fetches page 1 through loadData. It
 * saves those rows to the task table and replaces the adapter contents. Pull-up load-more fetches
 * the page after currentPage, but only while the search text still matches the adapter's
 * mSearchTag. Rows reach the fragment only through Bus events, and these are handled only between
 * onResume and onPause, when the fragment is registered. Share and transfer requests go through
 * shareTiles, which creates a share record, then gets a share id and sends it through the IWXAPI
 * handle or shows it in a QR code dialog.
 */
package com.ralranix.geomatics.data.ui

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.google.gson.Gson
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.QMUIEmptyView
import com.qmuiteam.qmui.widget.QMUITopBarLayout
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.base.selector.Selector
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.geomatics.cloud.GeoService
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.share.ShareData
import com.ralranix.geomatics.cloud.model.share.ShareResult
import com.ralranix.geomatics.cloud.model.share.TaskListResult
import com.ralranix.geomatics.data.utils.CloudTask
import com.ralranix.geomatics.data.utils.SwipeRefreshUtils
import com.ralranix.geomatics.geosurvey.shell.wxapi.WXUtils
import com.ralranix.geomatics.repository.database.data.DataManagerDatabase
import com.ralranix.geomatics.repository.database.data.entiry.TaskEntity
import com.ralranix.geomatics.repository.utils.EntityConvertUtils
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.Bus
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.NetWork.NetworkCheckUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.UnixTime
import com.dorravia.support.unit.AreaUnits

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe

class TaskListFragment : BaseFragment() {

    /**
     * Handled by onShareTask, which passes type unchanged to shareTiles; the row share button
     * posts 9 and the row transfer button posts 99.
     */
    data class ShareTaskEvent(val type: Int, val task: TaskEntity)

    /**
     * Handled by onExportTask, which opens MapDataFragment for the carried task.
     */
    data class ExportTaskEvent(val task: TaskEntity)

    /**
     * position is used to look the item up again in adapter2 and to toggle its selection; long is
     * true only for a long press.
     */
    data class OnItemClickEvent(val position: Int, val task: TaskEntity, val long: Boolean = false)

    //search view 相关
    private var searchTaskName: String? = null

    /**
     * Page size used for both the refresh request and every load-more request.
     */
    val PAGE_ITEM_SIZE = 10
    /**
     * Overwritten by each loadData call that gets a response body, using the server's pageIndex.
     * Load-more compares it with totalPageCount: after page 3 of 3, it returns an empty list
     * without a request.
     */
    var currentPage = 1
    var totalPageCount = 1

    private lateinit var topBarRightButton: QMUIAlphaImageButton

    /**
     * Stays null until initRefreshLayout runs, so every use goes through ?. and does nothing
     * before then.
     */
    var swipeRefresh: BGARefreshLayout? = null

    lateinit var viewModel: TasksViewModel

    /**
     * Created in initView; onResume, the refresh callbacks and the Bus handlers all use it, so
     * initView must run before any of them.
     */
    lateinit var adapter2: TaskListAdapter
    lateinit var api: IWXAPI
    private val TOPBAR_RIGHTBUTTON_ID = 5123

    interface OnTaskSelected {
        fun onTaskSelected(task: TaskEntity)
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_data_manager
    }

    /**
     * The refresh layout is wired only when the base class returns a view; with a null view,
     * swipeRefresh stays null and refresh and load-more never start.
     */
    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        view?.let {
            initRefreshLayout(it)
        }
        return view

    }

    private fun initRefreshLayout(view: View) {

        // The true flag enables the load-more footer, without which
        // onBGARefreshLayoutBeginLoadingMore would not be triggered.
        val refreshViewHolder = BGANormalRefreshViewHolder(context, true)

        // 设置刷新控件文字
        SwipeRefreshUtils.setSwipeRefreshText(refreshViewHolder)

        swipeRefresh = view.findViewById<BGARefreshLayout>(R.id.swipe_refresh)
        swipeRefresh?.setRefreshViewHolder(refreshViewHolder)

        swipeRefresh?.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {


            // Pull-down (or beginRefreshing) always restarts from page 1 with the current search
            // text and replaces the whole list.
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout?) {
                //查询任务列表
                searchTaskName = view.findViewById<EditText>(R.id.search_view).text.toString()

                // Blank text becomes null, so that an empty box and a box of spaces both compare
                // equal to a null mSearchTag in load-more.
                searchTaskName = searchTaskName?.trim()?.toString()
                if (searchTaskName.isNullOrEmpty()) {
                    searchTaskName = null
                }
                hideSoftInput()
                object : CloudTask<List<TaskEntity>>() {
                    override fun run(): List<TaskEntity> {
                        val key: String? = null
                        val type: Int? = null
                        // loadData ignores key and type and only forwards the name filter. Rows
                        // are stored in the task table only when the page is not empty.
                        val value = loadData(key, type, searchTaskName,
                                1,
                                PAGE_ITEM_SIZE);
                        if (value.isNotEmpty()) {
                            DataManagerDatabase.getInstance().taskDao().insert(value)

                        }
                        return value
                    }

                    override fun onSuccess(result: List<TaskEntity>) {
                        swipeRefresh?.endRefreshing()
                        // Records which query the shown list belongs to; load-more refuses to
                        // append when the box no longer matches this value.
                        adapter2.mSearchTag = searchTaskName
                        adapter2.clear()
                        adapter2.addNewData(result)

                        // The empty view shows a message only when page 1 has no tasks; otherwise
                        // it is shown with empty text.
                        if (result.isEmpty()) {
                            view.findViewById<QMUIEmptyView>(R.id.emptyView).show(getString(R.string.data_manager_empty_hd_map_msg), null)
                        } else {

                            view.findViewById<QMUIEmptyView>(R.id.emptyView).show("", null)
                        }

                    }

                    // The empty-view text depends on connectivity, and the toast uses the error's
                    // own message when it has one, else a generic load error.
                    override fun onError(error: Throwable) {
                        swipeRefresh?.endRefreshing()
                        if (!NetworkCheckUtils.isConnected()) {

                            view.findViewById<QMUIEmptyView>(R.id.emptyView).show(getString(R.string.common_load_data_msg_no_network), null)
                        } else {
                            view.findViewById<QMUIEmptyView>(R.id.emptyView).show("", null)
                        }
                        ToastUtils.showToast(error.message
                                ?: Res.getString(R.string.common_load_data_msg_error))
                    }

                }.start()


            }

            // Returning false ends load-more at once. For example, if the list was loaded for
            // "field" and the box now reads "farm", the user is told to pull down instead of being
            // given mixed results.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout?): Boolean {

                hideSoftInput()
                searchTaskName = view.findViewById<EditText>(R.id.search_view).text.toString()
                searchTaskName = searchTaskName?.trim()?.toString()
                if (searchTaskName.isNullOrEmpty()) {
                    searchTaskName = null
                }
                if (adapter2.mSearchTag != searchTaskName) {
                    ToastUtils.showToast(R.string.xdk_pull_down_refresh)
                    swipeRefresh?.endLoadingMore()
                    return false
                }
                object : SingleTask<List<TaskEntity>>() {

                    override fun onTaskRun(): List<TaskEntity> {
                        // With an empty adapter, page 1 is fetched rather than page currentPage +
                        // 1, so load-more on an empty list acts like a first load.
                        return if (adapter2.itemCount == 0) {
                            loadData(null, null,
                                    searchTaskName,
                                    1,
                                    PAGE_ITEM_SIZE)
                        } else if (adapter2.itemCount > 0) {
                            // No request is made once the last known page has been loaded; the
                            // empty result leads to the no-more-data toast.
                            if (currentPage >= totalPageCount) {
                                emptyList<TaskEntity>()
                            } else {
                                // The next page is requested without advancing currentPage; only a
                                // successful loadData updates it, so a failed load-more retries
                                // that page on the next attempt.
                                loadData(null, null,
                                        searchTaskName,
                                        currentPage + 1,
                                        PAGE_ITEM_SIZE)
                            }

                        } else {
                            emptyList()
                        }

                    }

                }.success {
                    // An empty page only produces a toast; non-empty pages are appended after the
                    // existing rows, not merged.
                    if (it.isEmpty()) {
                        ToastUtils.showToast(getString(R.string.common_load_data_msg_no_more))
                    } else {
                        adapter2.addMoreData(it)
                    }
                    swipeRefresh?.endLoadingMore()
                }.error {
                    swipeRefresh?.endLoadingMore()
                    ToastUtils.showToast(it.message
                            ?: getString(R.string.common_load_data_msg_error))
                }.start()
                // True tells the layout that loading is in progress; the footer stays until
                // endLoadingMore runs in success or error.
                return true
            }
        })

    }

    /**
     * Sets up the share API handle, the top bar, the list and the search box; adapter2 is assigned
     * here, before any refresh can bind rows.
     */
    override fun initView(savedInstanceState: Bundle?) {
        api = WXAPIFactory.createWXAPI(getActivity(), "YOUR_WECHAT_APP_ID", true);
        api.registerApp("YOUR_WECHAT_APP_ID");
        view?.findViewById<QMUITopBarLayout>(R.id.topbar)?.addLeftBackImageButton()
                ?.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        pop()
                    }
                })
        view?.findViewById<QMUITopBarLayout>(R.id.topbar)
                ?.setTitle(getString(R.string.data_manager_hd_map_title))
        // The !! throws if the layout has no topbar, so this screen requires that view.
        topBarRightButton = view?.findViewById<QMUITopBarLayout>(R.id.topbar)?.addRightImageButton(R.mipmap.ic_share_record, TOPBAR_RIGHTBUTTON_ID)!!
        topBarRightButton?.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                start(TaskShareRecordFragment())
            }
        })

        adapter2 = TaskListAdapter()
        // Starts in no-selection mode, so taps open a task until a long press switches to
        // multi-select.
        adapter2?.selector?.setSelectMode(Selector.MODE_NONE)
        view!!.findViewById<RecyclerView>(R.id.rv_task).layoutManager = LinearLayoutManager(context)
        view!!.findViewById<RecyclerView>(R.id.rv_task).addItemDecoration(ItemSpaceDecoration(16))
        view!!.findViewById<RecyclerView>(R.id.rv_task).adapter = adapter2

        // Clearing the box also resets mSearchTag before refreshing, so the unfiltered page 1
        // reloads and load-more matches the empty search.
        view!!.findViewById<ImageButton>(R.id.btn_delete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                view!!.findViewById<EditText>(R.id.search_view).setText("")
                adapter2.mSearchTag = null
                swipeRefresh?.beginRefreshing()
            }
        })
        // 文本监听
        view!!.findViewById<EditText>(R.id.search_view).addTextChangedListener(object : TextWatcher {
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Typing only toggles the clear button and scrolls to the top; the search itself runs
            // on the keyboard search action or a pull-down.
            override fun afterTextChanged(s: Editable) {

                var textLength = s.length
                if (textLength > 0) {
                    view!!.findViewById<ImageButton>(R.id.btn_delete).visibility = View.VISIBLE
                    if (s.toString().length > 0 && adapter2.itemCount > 0) {
                        view!!.findViewById<RecyclerView>(R.id.rv_task).smoothScrollToPosition(0)
                    }
                } else {
                    view!!.findViewById<ImageButton>(R.id.btn_delete).visibility = View.GONE
                }
            }
        })
        // Only the search action starts a refresh. Returning false leaves the editor's default
        // handling of the action in place.
        view!!.findViewById<EditText>(R.id.search_view).setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    hideSoftInput()
                    swipeRefresh?.beginRefreshing()
                }
                return false
            }
        })
    }

    /**
     * Calls execute() synchronously, so it has to run off the main thread, as it does inside the
     * task bodies above. A missing response body yields an empty list and leaves the paging fields
     * unchanged.
     */
    internal fun loadData(key: String?, type: Int?, name: String?, pageIndex: Int, pageItemSize: Int): List<TaskEntity> {
        val response = GeoService.getApi().getTaskList(AccountManager.getInstance().user.guid,
                name, null, pageIndex, pageItemSize).execute()
        val result = response.body() as ApiResult<*>?
        val dataList = ArrayList<TaskEntity>()
        if (result != null) {
            val data = result.data as TaskListResult
            val totalPageCount = data.totalPageCount
            val totalCount = data.totalCount
            val pageIndex = data.pageIndex
            val pageSize = data.pageSize
            // Updates the paging state that load-more reads to decide whether another page exists.
            currentPage = data.pageIndex
            this.totalPageCount = data.totalPageCount
            data?.tasks?.forEach {
                val taskEntity = TaskEntity()
                // Every entity of the page carries the same paging totals; the remaining fields
                // come from the server item through EntityConvertUtils.
                taskEntity.pageIndex = pageIndex
                taskEntity.pageSize = pageSize
                taskEntity.totalCount = totalCount
                taskEntity.totalPageCount = totalPageCount
                EntityConvertUtils.setTaskEntityData(taskEntity, it)
                dataList.add(taskEntity)
            }
        }
        return dataList
    }

    /**
     * Share and transfer gather the items at the selected positions, skipping positions with no
     * item, and do nothing when none are left.
     */
    override fun initListener() {

        view?.findViewById<Button>(R.id.btn_share)?.setOnClickListener {
            val list = adapter2.selector.selectedPositions
            val tasks = ArrayList<TaskEntity>()
            list.forEach {
                adapter2.getItem(it)?.let {
                    tasks.add(it)
                }
            }
            if (tasks.isNotEmpty()) {
                // Type 9 is passed for share here and 99 for transfer below, matching the values
                // the row buttons post.
                shareTiles(api, 9, tasks)
            }

        }
        view?.findViewById<Button>(R.id.btn_transfer)?.setOnClickListener {
            val list = adapter2.selector.selectedPositions
            val tasks = ArrayList<TaskEntity>()
            list.forEach {
                adapter2.getItem(it)?.let {
                    tasks.add(it)
                }
            }
            if (tasks.isNotEmpty()) {
                shareTiles(api, 99, tasks)
            }
        }

        // Leaving multi-select redraws every row so checkmarks disappear and the share and
        // transfer buttons come back.
        view?.findViewById<Button>(R.id.btn_cancel)?.setOnClickListener {
            adapter2.selector.clearSelections()
            adapter2.selector.setSelectMode(Selector.MODE_NONE)
            adapter2.notifyDataSetChanged()
            view?.findViewById<ConstraintLayout>(R.id.cl_multi_select_bar)?.visibility = View.GONE
        }

    }

    /**
     * Registers on the Bus before refreshing, reloads page 1 on every resume, and always drops
     * back out of multi-select mode.
     */
    override fun onResume() {
        super.onResume()
        Bus.register(this)
        swipeRefresh?.beginRefreshing()
        adapter2.selector.setSelectMode(Selector.MODE_NONE)
        adapter2.notifyDataSetChanged()
        view?.findViewById<ConstraintLayout>(R.id.cl_multi_select_bar)?.visibility = View.GONE
    }

    /**
     * After unregistering, row events posted while paused are not handled by this fragment.
     */
    override fun onPause() {
        super.onPause()
        Bus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        hideSoftInput()
    }

    /**
     * Both branches ignore rows of type 9, so those rows can never start or join a selection.
     */
    @Subscribe
    fun onItemClick(event: OnItemClickEvent) {

        val task = adapter2.getItem(event.position)
        if (event.long) {
            if (task?.type == 9) return
            // A long press only enters multi-select, with the pressed row selected; a long press
            // while already in multi-select mode does nothing.
            if (adapter2.selector.selectMode == Selector.MODE_NONE) {
                adapter2.selector.selectMode = Selector.MODE_MULTI
                adapter2.selector.setSelected(event.position, true)
                adapter2.notifyDataSetChanged()
                view?.findViewById<ConstraintLayout>(R.id.cl_multi_select_bar)?.visibility = View.VISIBLE
            }

        } else {

            // In multi-select mode a tap toggles the row; share and transfer stay enabled only
            // while at least one row is selected.
            if (adapter2.selector.selectMode == Selector.MODE_MULTI) {
                if (task?.type == 9) return
                adapter2.selector.toggle(event.position)
                adapter2.notifyDataSetChanged()
                val count = adapter2.selector.selectedCount
                if (count > 0) {
                    view?.findViewById<TextView>(R.id.tv_select_count)?.text = String.format(Res.getString(R.string.data_manager_select_tasks_count), count)
                    view?.findViewById<Button>(R.id.btn_share)?.isEnabled = true
                    view?.findViewById<Button>(R.id.btn_transfer)?.isEnabled = true
                } else {
                    view?.findViewById<TextView>(R.id.tv_select_count)?.text = getString(R.string.data_manager_select_tasks_msg)
                    view?.findViewById<Button>(R.id.btn_share)?.isEnabled = false
                    view?.findViewById<Button>(R.id.btn_transfer)?.isEnabled = false
                }
            } else {
                // Outside multi-select mode a tap opens the task in MapDataFragment.
                task?.let {
                    val fragment = MapDataFragment()
                    fragment.taskEntity = it
                    start(fragment)
                }

            }


        }


    }

    @Subscribe
    fun onShareTask(event: ShareTaskEvent) {
        val task = event.task
        // Single-task share or transfer from a row button; the event type chooses the message and
        // count limit in shareTiles.
        shareTiles(api, event.type, listOf(task))
    }

    @Subscribe
    fun onExportTask(event: ExportTaskEvent) {
        val task = event.task
        val fragment = MapDataFragment()
        fragment.taskEntity = task
        start(fragment)
    }

    /**
     * Always consumes back and pops this fragment.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }

    /**
     * Binds each task row; selection state comes from the inherited selector, and row actions are
     * forwarded as Bus events.
     */
    class TaskListAdapter : XAdapter<TaskEntity, RVHolder>(R.layout.data_manager_task_item) {
        /**
         * The query the current contents were loaded for; set by refresh and cleared by the clear
         * button.
         */
        var mSearchTag: String? = null
        override fun fillData(rvHolder: RVHolder, position: Int, model: TaskEntity?) {
            val tv_name = rvHolder.getView<TextView>(R.id.tv_name)
            val tv_time = rvHolder.getView<TextView>(R.id.tv_time)
            val tv_status = rvHolder.getView<TextView>(R.id.tv_status)
            val tv_area = rvHolder.getView<TextView>(R.id.tv_area)
            val tv_address = rvHolder.getView<TextView>(R.id.tvAddress)
            val iv_multi_camera = rvHolder.getView<ImageView>(R.id.iv_multi_camera)
            val ibtn_share = rvHolder.getView<ImageButton>(R.id.ibtn_share)
            val ibtn_transfer = rvHolder.getView<ImageButton>(R.id.ibtn_transfer)
            val iv_checked = rvHolder.getView<ImageView>(R.id.iv_checked)
            model?.let { item ->
                if (item.cameraType == 2) {
                    iv_multi_camera.visibility = View.VISIBLE
                } else {
                    iv_multi_camera.visibility = View.GONE
                }

                tv_name.text = item.name
                tv_address.text = item.address
                // aerialTime is divided by 1000 before formatting, so getDateString receives a
                // value 1000 times smaller than the stored one.
                tv_time.text = UnixTime.getDateString(item.aerialTime / 1000)
                // Type 9 rows show a status line and hide the share, transfer and check views,
                // whatever the selection mode.
                if (item.type == 9) {
                    tv_status.visibility = View.VISIBLE

                    ibtn_share.visibility = View.GONE
                    ibtn_transfer.visibility = View.GONE
                    iv_checked.visibility = View.GONE
                    if (!item.investor.isNullOrBlank()) {
                        tv_status.text = item.investor
                    }
                } else {
                    tv_status.visibility = View.GONE
                    ibtn_share.visibility = View.VISIBLE
                    ibtn_transfer.visibility = View.VISIBLE
                    // Because views are recycled, every branch sets the visibility of all three
                    // action views; in multi-select mode the checkmark replaces the buttons.
                    if (selector.selectMode == Selector.MODE_MULTI) {
                        if (selector.isSelected(position)) {
                            iv_checked.setImageDrawable(Res.getDrawable(R.mipmap.ic_selected_normal))
                        } else {
                            iv_checked.setImageDrawable(Res.getDrawable(R.mipmap.ic_unselected_normal))
                        }
                        iv_checked.visibility = View.VISIBLE
                        ibtn_share.visibility = View.GONE
                        ibtn_transfer.visibility = View.GONE

                    } else {
                        iv_checked.visibility = View.GONE
                        ibtn_share.visibility = View.VISIBLE
                        ibtn_transfer.visibility = View.VISIBLE
                    }

                }

                // area is formatted from the standard unit into the default area unit.
                tv_area.text = AreaUnits.getDefault().formatFromStandard(item.area)
                // Listeners are set again on every bind, so a recycled holder posts events for the
                // item it now shows.
                ibtn_share.setOnClickListener {
                    Bus.post(ShareTaskEvent(9, item))
                }
                ibtn_transfer.setOnClickListener {
                    Bus.post(ShareTaskEvent(99, item))
                }
                rvHolder.onItemTouchEventListener = object : OnItemTouchEventListener {
                    override fun onItemLongClick(view: View, position: Int): Boolean {
                        // The position comes from the holder at touch time, and the fragment uses
                        // it to look the item up and toggle its selection.
                        Bus.post(OnItemClickEvent(position, item, true))
                        return true
                    }

                    override fun onItemChildClick(view: View, position: Int) {

                    }

                    override fun onItemClick(view: View, position: Int) {
                        Bus.post(OnItemClickEvent(position, item))
                    }

                }
            }
        }
    }

    /**
     * Shows a loading dialog, then makes two blocking requests in a CloudTask. The first creates a
     * share record and the second turns its uuid into a share id, which onSuccess sends or shows
     * as a QR code.
     */
    private fun shareTiles(api: IWXAPI, type: Int, tasks: List<TaskEntity>) {
        var message: String = Res.getString(R.string.data_manager_share_hd_map)
        // The transfer type 99 uses its own message, which is also the dialog text, the sub_title
        // field and the QR dialog title.
        if (type == 99) {
            message = getString(R.string.data_manager_transfer_hd_map)
        }
        val loading = QMUITipDialog.Builder(getActivity())
                .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
                .setTipWord(message)
                .create()
        loading.show()


        object : CloudTask<String?>() {

            override fun run(): String? {
                // The share record carries the operator from AccountManager plus the uuid and name
                // of each task.
                val shareData = ShareData()
                shareData.operatorName = AccountManager.getInstance().user.name
                shareData.operatorUuid = AccountManager.getInstance().user.guid
                shareData.type = type
                shareData.tasks = ArrayList<ShareData.TasksBean>()
                val taskList = ArrayList<ShareData.TasksBean>()
                tasks.forEach {
                    val tasksBean = ShareData.TasksBean()
                    tasksBean.uuid = it.uuid
                    tasksBean.name = it.name
                    taskList.add(tasksBean)
                }
                shareData.tasks.addAll(taskList)

                // The record is sent as a JSON body serialized by Gson.
                val body: RequestBody = RequestBody.create("application/json".toMediaTypeOrNull(), Gson().toJson(shareData))
                val response = GeoService.getApi().getShareGuid(body).execute();
                val result = response.body()
                // The first response counts as success only with status 0; its data uuid becomes
                // the single key in the second request.
                if (null != result && result.status == 0) {
                    val data = result.data
                    val shareKeys = listOf(data.uuid)
                    var limit = "100"
                    // The count limit is "1" for type 99 and "100" for every other type.
                    if (type == 99) {
                        limit = "1"
                    }
                    val returnData = FormBody.Builder()
                            .add("type", "3")
                            .add("count_limit", limit)
                            .add("sub_title", message)
                            .add("title", Res.getString(R.string.data_manager_hd_map_title))
                            .add("keys", JsonUtils.gson.toJson(shareKeys))
                            .build()

                    // The second request is authorized with the user's access token, and it counts
                    // as success only with status 200.
                    val call2 = MobileAPI.getCloudService().getShareUid(AccountManager.getInstance().user.accessToken, returnData).execute()
                    val result2 = call2.body()
                    if (null != result2 && result2.status == 200) {
                        return result2.data
                    }
                }
                // Any missing body or other status ends here with null, which onSuccess reports as
                // a failed share.
                return null
            }

            // The loading dialog is dismissed first. When the messaging app is not installed, the
            // share id is shown as a QR code instead of being sent.
            override fun onSuccess(guid: String?) {
                loading.dismiss()
                if (guid != null) {
                    if (api.isWXAppInstalled()) {
                        WXUtils.sendShareMsg(api, guid, type)
                    } else {
                        val dialog = QRCodeDialog()
                        dialog.shareGuid = guid
                        dialog.setTitle(message)
                        dialog.show(fragmentManager)
                    }
                } else {
                    ToastUtils.showToast(Res.getString(R.string.data_manager_create_share_failed))
                }
            }

            // Errors dismiss the dialog too; a toast appears only when the error has a message.
            override fun onError(error: Throwable) {
                super.onError(error)
                loading.dismiss()
                error.message?.let {
                    ToastUtils.showErrorToast(it)
                }
            }

        }.start()


    }

}
