/*
 * Lists the user's contracts in a paged list fed by ContractsViewModel, and lets the user search,
 * create, delete and open them, with a cloud sync on every pull-down refresh. Becoming visible
 * resets isFullSync and starts a refresh. Typing in the search box swaps the paged list for a
 * second adapter filled by a database query, and each new query cancels the previous one. Both
 * adapters bind the same item layout. Each routes its row gestures to contractItemClickEvent, to a
 * confirmed cloud delete, or to queryFlightParameter, which merges server flight parameters into
 * the land's config before choosing a photo copy screen. queryTask and task hold the running
 * background work so that back navigation and onDestroy can cancel it.
 */
package com.ralranix.geomatics.survey.component.task

import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.paging.PagedList
import androidx.paging.PagedListAdapter
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout

import com.app.hubert.guide.NewbieGuide
import com.app.hubert.guide.core.Controller
import com.app.hubert.guide.model.GuidePage
import com.app.hubert.guide.model.HighlightOptions
import com.app.hubert.guide.model.RelativeGuide
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.LogUtils
import com.qmuiteam.qmui.alpha.QMUIAlphaImageButton
import com.qmuiteam.qmui.widget.dialog.QMUIBottomSheet
import com.qmuiteam.qmui.widget.dialog.QMUITipDialog
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.SingleTask
import com.ralranix.geomatics.cloud.GeoApiHelp
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.geo.FlightParameter
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.Contract
import com.ralranix.geomatics.repository.model.camera.ImageUploadingMode
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.flight.ContractManager
import com.ralranix.geomatics.survey.component.photo.FastModePhotosCopyFragmentV4
import com.ralranix.geomatics.survey.component.photo.PhotosCopyFragment
import com.ralranix.geomatics.survey.component.task.planning.PlaningTypeFragment
import com.ralranix.geomatics.survey.component.task.utils.SyncProjectsTask
import com.ralranix.geomatics.survey.utils.executor.CloudTask
import com.ralranix.geomatics.survey.utils.extension.handler
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.JsonUtils
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask
import com.ralranix.geomatics.utils.sp.SettingHelper

import kotlinx.android.synthetic.main.fragment_tasks.*

import okhttp3.FormBody

class ContractsFragment : BaseFragment() {
    private lateinit var viewModel: ContractsViewModel
    private lateinit var adapter: ContractsPageAdapter
    private lateinit var mSearchAdapter: SearchResultAdapter
    /**
     * Read by the refresh delegate to choose the sync kind; onSupportVisible sets it false and the
     * delegate sets it true after using it.
     */
    private var isFullSync = false
    /**
     * Holds the latest search query so that the next keystroke or teardown can cancel it while it
     * is still running.
     */
    private var queryTask: SimpleTask<List<Contract>>? = null
    private lateinit var topBarRightButton: QMUIAlphaImageButton

    override fun getLayoutId(): Int {
        return R.layout.fragment_tasks
    }

    override fun onSupportVisible() {
        super.onSupportVisible()
        // Reset before beginRefreshing so that the refresh which follows runs the incremental
        // sync.
        isFullSync = false
        swipe_refresh.beginRefreshing()
    }

    override fun initView(savedInstanceState: Bundle?) {

        topbar.addLeftBackImageButton().setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                pop()
            }
        })

        topbar.setTitle(Res.getString(R.string.sliding_menu_task))

        topBarRightButton = topbar.addRightImageButton(R.mipmap.ic_add_task, 123)

        topBarRightButton.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                showCreatorTypeList()
            }
        })

        //search
        search_view.addTextChangedListener(object : TextWatcher {

            override fun afterTextChanged(s: Editable) {
                // Empty text restores the paged list and hides the search results and the clear
                // button; any text does the reverse, so only one of the two lists is visible at a
                // time.
                btn_delete.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                search_list_layout.visibility = if (s.isEmpty()) View.GONE else View.VISIBLE
                swipe_refresh.visibility = if (s.isEmpty()) View.VISIBLE else View.GONE

                // Each change queries the full current text: typing "ab" queries "a" and then
                // "ab", and the second query cancels the first if it is still running.
                if (s.isNotEmpty()) {
                    searchContractList(s.toString())
                }
            }

            override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

            }

        })

        search_view.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                search_view.requestFocus()
                showSoftInput(search_view)
            }
        })

        btn_delete.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // Clearing the text goes through afterTextChanged, which switches back to the
                // paged list without starting a query.
                search_view.setText("")
            }
        })

        adapter = ContractsPageAdapter()
        mSearchAdapter = SearchResultAdapter()
        rv_search_contracts.layoutManager = LinearLayoutManager(context)
        rv_search_contracts.addItemDecoration(ItemSpaceDecoration(16))
        rv_search_contracts.adapter = mSearchAdapter

        rv_contracts.layoutManager = LinearLayoutManager(context)
        rv_contracts.addItemDecoration(ItemSpaceDecoration(16))
        rv_contracts.adapter = adapter

        val refreshViewHolder = BGANormalRefreshViewHolder(activity, false)
        refreshViewHolder.setPullDownRefreshText(getString(R.string.refresh_view_message_drop_down_update))
        refreshViewHolder.setRefreshingText(getString(R.string.refresh_view_message_updating))
        refreshViewHolder.setReleaseRefreshText(getString(R.string.refresh_view_message_update_completed))

        swipe_refresh.setRefreshViewHolder(refreshViewHolder)
        swipe_refresh.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                // the first refresh after becoming visible is incremental, later ones are full
                syncContracts(isFullSync)
                if (!isFullSync)
                    isFullSync = true
            }

            // Returning false declines load-more, so the list grows only through paging and
            // pull-down refresh.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })
        // Called last so that topBarRightButton already exists, because the guide highlights it
        // and its click handler presses it.
        loadGuideView()
    }

    private fun loadGuideView() {
        // The settings counter is how many more times the guide will appear; a value of zero or
        // less skips it.
        val viewCount = SettingHelper.getCreateContractGuideCount()
        if (viewCount <= 0) {
            return
        }

        // Declared before the options so that both click handlers can reach it; they read it at
        // click time, after the assignment below.
        var controller: Controller? = null

        val builder0 = HighlightOptions.Builder()
            .setRelativeGuide(object : RelativeGuide(R.layout.skin_create_plan, Gravity.LEFT, ConvertUtils.dp2px(-44.0f)) {
                override fun onLayoutInflated(view: View?) {
                    val skipView = view?.findViewById<View>(R.id.btn)
                    skipView?.setOnClickListener(object : View.OnClickListener {
                        override fun onClick(v: View?) {
                            // The skip button only dismisses the guide.
                            controller?.remove()
                        }
                    })
                }
            })
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(v: View?) {
                    // Tapping the highlight dismisses the guide and then presses the real button,
                    // which opens the creation sheet.
                    controller?.remove()
                    this@ContractsFragment.topBarRightButton.callOnClick()
                }
            })
            .build()

        controller = NewbieGuide.with(this).setLabel(this.javaClass.name)
            .addGuidePage(GuidePage.newInstance().addHighLightWithOptions(topBarRightButton, builder0))
            .build()

        // Decremented on each display, so a stored count of 2 shows the guide on two visits and
        // then never again.
        SettingHelper.setCreateContractGuideCount(viewCount - 1)

        // resetLabel clears the library's own record for this label, so the settings counter alone
        // decides whether the guide appears.
        controller?.resetLabel()
        controller?.show()
    }

    private fun showCreatorTypeList() {
        val builder = QMUIBottomSheet.BottomListSheetBuilder(context)

        // Item order matters: the click handler turns the clicked position into an enum index.
        builder.addItem(getString(R.string.surveytask_rgb_survey))
        builder.addItem(getString(R.string.surveytask_multispectral_survey))

        builder.setOnSheetItemClickListener(object : QMUIBottomSheet.BottomListSheetBuilder.OnSheetItemClickListener {
            override fun onClick(dialog: QMUIBottomSheet?, itemView: View?, position: Int, tag: String?) {
                dialog?.dismiss()
                start(PlaningTypeFragment().apply {
                    // The offset skips the enum's first constant. Position 0 picks values()[1] and
                    // position 1 picks values()[2], so the sheet's items must follow the enum's
                    // order.
                    this.taskType = ProjectTypeEnum.values()[position + 1]
                })
            }
        }).build().show()
    }

    override fun initSubscribe() {
        viewModel = ViewModelProvider(this).get(ContractsViewModel::class.java)
        // The observer is tied to this fragment's lifecycle. Each new PagedList goes to the
        // adapter, whose item callback decides which rows change.
        viewModel.getContracts().observe(this, object : Observer<PagedList<Contract>> {
            override fun onChanged(t: PagedList<Contract>?) {
                t?.let {
                    LogUtils.d("getContracts ")
                    adapter.submitList(it)
                }
            }
        })
    }

    private fun stopSearchTask() {
        // Cancels only a task that is still running; a finished or absent task is left alone.
        if (queryTask != null) {
            if (queryTask!!.isRunning())
                queryTask!!.cancel()
        }
    }

    private fun searchContractList(listStr: String) {
        stopSearchTask()
        // The task captures the query text, and its result replaces the whole search list.
        queryTask = object : SimpleTask<List<Contract>>() {
            override fun run(): List<Contract> {
                return PrivateDB.getDatabase().contractLandsDao().searchContract(listStr)
            }

            override fun onSuccess(result: List<Contract>) {
                swipe_refresh.visibility = View.GONE
                search_list_layout.visibility = View.VISIBLE
                mSearchAdapter.dataList = result.toMutableList()
                mSearchAdapter.notifyDataSetChanged()
                // Scrolls to the top only when there are rows, so that a new query's results start
                // from the first match.
                if (mSearchAdapter.dataList.size > 0) {
                    rv_search_contracts.scrollToPosition(0)
                }
            }

            override fun onError(error: Throwable) {
                super.onError(error)
            }
        }
        queryTask!!.start()
    }

    /**
     * Only the most recent sync is tracked here, so a new call cancels a running sync before
     * replacing it.
     */
    var task: SyncProjectsTask? = null

    /**
     * isFullySync goes to SyncProjectsTask unchanged. Callers pass false after deletes and for the
     * first refresh, and true for later pull-downs.
     */
    fun syncContracts(isFullySync: Boolean) {
        if (null != task && task!!.isRunning())
            task!!.cancel()
        task = SyncProjectsTask(isFullySync)
        task?.onSuccess(object : AbstractTask.Action<Boolean> {
            override fun call(t: Boolean) {
                // Success ends the refresh spinner and brings the list back to its first row.
                swipe_refresh.endRefreshing()
                rv_contracts.scrollToPosition(0)
            }
        })?.onError(object : AbstractTask.Action<Throwable> {
            override fun call(error: Throwable) {
                // The task is cancelled and the spinner stopped before the error is passed on, so
                // the layout leaves its refreshing state whatever the handler does next.
                task?.cancel()
                swipe_refresh.endRefreshing()
                error?.let {
                    // The handler extension receives a relogin callback. A successful relogin
                    // retries the same sync kind; error or cancel leaves the list as it is.
                    it.handler(childFragmentManager, object : IReLoginCallBack {
                        override fun onSuccess() {
                            syncContracts(isFullySync)
                        }

                        override fun onError(e: Throwable) {
                        }

                        override fun onCancelled() {
                        }
                    })
                }
            }
        })
        task?.start()
    }

    private fun stopSyncProjectTask() {
        if (null != task && task!!.isRunning())
            task!!.cancel()
    }

    /**
     * Pops first and then cancels both background tasks; returning true marks the back press as
     * handled here.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        stopSyncProjectTask()
        stopSearchTask()
        return true
    }

    /**
     * Hides any keyboard the search box opened and cancels any sync or search task that is still
     * running.
     */
    override fun onDestroy() {
        super.onDestroy()
        hideSoftInput()
        stopSearchTask()
        stopSyncProjectTask()
    }

    /**
     * Called for a row's copy request. Checks the land, loads its flight parameters from the
     * server, merges them into land.config and opens the matching photo copy screen.
     */
    fun queryFlightParameter(l: Land) {
        // A multispectral land whose targetResolution is below 10 is refused at once with a toast
        // and no request is sent; the same test runs again after server values are merged.
        if (l.projectType == ProjectTypeEnum.MULTISPECTRAL && l.config.targetResolution < 10) {
            ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
            return
        }
        // The loading dialog is dismissed in both the success and the error callback.
        val dialog = QMUITipDialog.Builder(context)
            .setIconType(QMUITipDialog.Builder.ICON_TYPE_LOADING)
            .setTipWord(com.ralranix.geomatics.survey.utils.Res.getString(R.string.base_dialog_loading))
            .create()
        dialog.show()
        object : SingleTask<FlightParameter?>() {
            override fun onTaskRun(): FlightParameter? {
                val responseDate = GeoApiHelp.getFlightParameter(l.guid)
                // Only a non-null response with status 0 and non-null data yields parameters.
                // Anything else yields null, which the success branch treats as nothing to merge.
                if (null != responseDate && responseDate.status == 0 && responseDate.data != null) {
                    return responseDate.data
                }
                return null
            }

        }.success {
            dialog.dismiss()
            com.ralranix.geomatics.utils.LogUtils.d("flightParameter $it")
            // Server values are merged only when they exist, have a non-empty land id, a positive
            // resolution and a mode of at least 1; otherwise config keeps its current values.
            if (null != it && it.landID.isNotEmpty() && it.resolution > 0 && (it.imageUploadingMode - 1) >= 0) {
                // The server's mode counts from 1 and enum ordinals count from 0, so a server mode
                // of 1 becomes 0 and matches the constant with ordinal 0. A value past the listed
                // constants leaves the mode unchanged, but resolution and overlaps are still
                // applied.
                val imageUploadingMode = it.imageUploadingMode - 1

                if (imageUploadingMode == ImageUploadingMode.UAV.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.UAV
                } else if (imageUploadingMode == ImageUploadingMode.APP.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.APP
                } else if (imageUploadingMode == ImageUploadingMode.SDCARD.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.SDCARD
                } else if (imageUploadingMode == ImageUploadingMode.XSTATION_1_2.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.XSTATION_1_2
                } else if (imageUploadingMode == ImageUploadingMode.XSTATION_1_4.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.XSTATION_1_4
                } else if (imageUploadingMode == ImageUploadingMode.CLOUD_1_2.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_2
                } else if (imageUploadingMode == ImageUploadingMode.CLOUD_1_4.ordinal) {
                    l.config.imageUploadingMode = ImageUploadingMode.CLOUD_1_4
                }
                l.config.targetResolution = it.resolution
                l.config.verticalOverlap = it.verticalOverlap
                l.config.horizontalOverlap = it.horizontalOverlap
            }
            // Checked again because the server's resolution may have replaced the configured one;
            // a merged value of 8 on a multispectral land stops here.
            if (l.projectType == ProjectTypeEnum.MULTISPECTRAL && l.config.targetResolution < 10) {
                ToastUtils.showToast(R.string.gsd_1cm_px_hint_text)
                return@success
            }
            start(getCopyFragment(l))
        }.error {
            dialog.dismiss()
            start(getCopyFragment(l))
        }.start()
    }

    /**
     * Only CLOUD_1_2 gets the fast-mode screen; every other mode, CLOUD_1_4 included, gets
     * PhotosCopyFragment. Both receive the same Land instance, with any merged config.
     */
    private fun getCopyFragment(l: Land): BaseFragment {
        var fragment: BaseFragment
        if (l.config.imageUploadingMode == ImageUploadingMode.CLOUD_1_2) {
            fragment = FastModePhotosCopyFragmentV4().also {
                it.land = l
            }
        } else {
            fragment = PhotosCopyFragment().also {
                it.land = l
            }
        }

        return fragment
    }

    /**
     * count comes from the view holder: 1 selects the contract directly, and any other value opens
     * a land list to pick from.
     */
    fun contractItemClickEvent(item: Contract, count: Int) {
        hideSoftInput()
        if (count == 1) {
            // The contract is selected even when it has no lands; in that case the lands in
            // ContractManager are left as they were.
            ContractManager.setContract(item)
            if (null != item.lands && item.lands!!.isNotEmpty()) {
                // Only the first land's JSON is parsed into a Land, and it is published only when
                // the inner contract has a guid.
                var l = JsonUtils.gson.fromJson(item.lands!![0].data, Land::class.java)
                if (null != item.contract && item.contract!!.guid != null) {
                    ContractManager.setLands(listOf(l))
                }
            }
            // Once the selection is made, the fragment pops back to whatever screen opened it.
            pop()
        } else {
            val fragment = ContractLandListFragment()
            fragment.contract = item
            // The listener pops the land list once a land is selected, which returns to this
            // screen.
            fragment.listener = object : ContractLandListFragment.OnLandSelected {
                override fun onLandSelected() {
                    fragment.pop()
                }
            }
            start(fragment)
        }
    }

    /**
     * Rows are matched and compared on the same three facts: inner contract guid, address and land
     * count. Two items with null inner contracts and equal land counts compare equal, and a change
     * in any other field, such as the name, does not rebind the row.
     */
    inner class ContractsPageAdapter : PagedListAdapter<Contract, ContractViewHolder>(object : DiffUtil.ItemCallback<Contract>() {
        override fun areItemsTheSame(oldItem: Contract, newItem: Contract): Boolean {
            return oldItem.contract?.guid.equals(newItem.contract?.guid, ignoreCase = false) && oldItem.contract?.address.equals(
                newItem.contract?.address,
                ignoreCase = false
            )
                    && oldItem.lands?.size == newItem.lands?.size
        }

        override fun areContentsTheSame(oldItem: Contract, newItem: Contract): Boolean {
            return oldItem.contract?.guid.equals(newItem.contract?.guid, ignoreCase = false) && oldItem.contract?.address.equals(
                newItem.contract?.address,
                ignoreCase = false
            )
                    && oldItem.lands?.size == newItem.lands?.size
        }
    }) {
        override fun onCreateViewHolder(viewGroup: ViewGroup, viewType: Int): ContractViewHolder {
            val v =
                LayoutInflater.from(context).inflate(R.layout.contracts_task_item, viewGroup, false)
            return ContractViewHolder(v)
        }

        // getItem returns null for a paging placeholder that has not loaded yet; such rows are
        // left unbound.
        override fun onBindViewHolder(viewHolder: ContractViewHolder, position: Int) {
            val item = getItem(position)
            com.ralranix.geomatics.utils.LogUtils.d("bind position:$position")
            if (null != item) {
                // Wires the row's three gestures: long press deletes, tap selects, and a copy
                // request starts the flight parameter flow.
                viewHolder.binderViewHolder(item, position, object : ContractViewHolder.ContractViewModelListener {
                    override fun onLongClickListener(c: Contract) {
                        // Deletion asks for confirmation first, and the prompt names the contract.
                        Dialogs.warningYesNo("${Res.getString(R.string.contract_item_delete)}${c.contract?.name} \uff1f")
                            .setOnYesClick {
                                // The guid is read when Yes is pressed, and the task uses it for
                                // both the request and the selection check.
                                val contractUid = c.contract!!.guid
                                object : CloudTask<Boolean>() {
                                    override fun run(): Boolean {
                                        val formBody = FormBody.Builder().add("uid", contractUid).build()
                                        val response = MobileAPI.getCloudService().deleteContract(
                                            AccountManager.instance.user.accessToken, formBody
                                        ).execute()
                                        // check throws IllegalStateException unless the body
                                        // status is 200, including when there is no body, which
                                        // sends the result to onError.
                                        check(response.body()?.status == 200) { "delete contract failed" }
                                        return true
                                    }

                                    override fun onSuccess(result: Boolean) {
                                        // If the deleted contract is the selected one, both the
                                        // selection and its lands are cleared so that nothing
                                        // still refers to it.
                                        val selectedContract = ContractManager.getContractLiveData().value
                                        if (selectedContract?.contract?.guid.equals(contractUid)) {
                                            ContractManager.setContract(null)
                                            ContractManager.setLands(null)
                                        }
                                        ToastUtils.showToast(Res.getString(R.string.contract_item_delete_success))
                                        // An incremental sync runs after success and after failure
                                        // alike.
                                        syncContracts(false)
                                    }

                                    override fun onError(error: Throwable) {
                                        ToastUtils.showErrorToast(Res.getString(R.string.contract_item_delete_failed))
                                        syncContracts(false)
                                    }
                                }.start()
                            }
                            .show(fragmentManager)
                    }

                    override fun onClickListener(c: Contract, count: Int) {
                        contractItemClickEvent(c, count)
                    }

                    override fun onStartCopyFragment(l: Land) {
                        queryFlightParameter(l)
                    }
                })
            }
        }
    }

    inner class SearchResultAdapter : RecyclerView.Adapter<ContractViewHolder>() {
        /**
         * A plain list that each search replaces as a whole; it is not paged.
         */
        var dataList = mutableListOf<Contract>()

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ContractViewHolder {
            val v =
                LayoutInflater.from(parent.context).inflate(R.layout.contracts_task_item, parent, false)
            return ContractViewHolder(v)
        }

        override fun getItemCount(): Int {
            return dataList.size
        }

        /**
         * Wires the same gestures as the paged adapter; only the handling of a successful delete
         * differs.
         */
        override fun onBindViewHolder(holder: ContractViewHolder, position: Int) {
            holder.binderViewHolder(dataList[position], position, object : ContractViewHolder.ContractViewModelListener {
                override fun onLongClickListener(c: Contract) {
                    Dialogs.warningYesNo("${Res.getString(R.string.contract_item_delete)}${c.contract?.name} \uff1f")
                        .setOnYesClick {
                            val contractUid = c.contract!!.guid
                            object : CloudTask<Boolean>() {
                                override fun run(): Boolean {
                                    val formBody = FormBody.Builder().add("uid", contractUid).build()
                                    val response = MobileAPI.getCloudService().deleteContract(
                                        AccountManager.instance.user.accessToken, formBody
                                    ).execute()
                                    check(response.body()?.status == 200) { "delete contract failed" }
                                    return true
                                }

                                override fun onSuccess(result: Boolean) {
                                    val selectedContract = ContractManager.getContractLiveData().value
                                    if (selectedContract?.contract?.guid.equals(contractUid)) {
                                        ContractManager.setContract(null)
                                        ContractManager.setLands(null)
                                    }
                                    ToastUtils.showToast(Res.getString(R.string.contract_item_delete_success))
                                    // The bound item is removed by value rather than by its bound
                                    // index; it is removed locally because the search list is not
                                    // refreshed by the sync.
                                    this@SearchResultAdapter.dataList.remove(c)
                                    this@SearchResultAdapter.notifyDataSetChanged()
                                    // The incremental sync then updates the paged list that sits
                                    // hidden behind the search results.
                                    syncContracts(false)
                                }

                                override fun onError(error: Throwable) {
                                    ToastUtils.showErrorToast(Res.getString(R.string.contract_item_delete_failed))
                                    syncContracts(false)
                                }
                            }.start()
                        }
                        .show(fragmentManager)
                }

                override fun onClickListener(c: Contract, count: Int) {
                    contractItemClickEvent(c, count)
                }

                override fun onStartCopyFragment(l: Land) {
                    queryFlightParameter(l)
                }
            })
        }
    }
}
