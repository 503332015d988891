/*
 * Lists the account's UAVs behind a pull-to-refresh layout. Each resume copies changed tokens from
 * shared preferences into the in-memory user, then starts a refresh whose delegate calls
 * updateUavFromServer. That method runs a background task that fetches the account detail,
 * replaces the local UAV table with its UAVs and reloads UavManager. On success the adapter shows
 * UavManager's list. A new refresh cancels the task still held from the previous one.
 */
package com.ralranix.geomatics.survey.component.device

import android.os.Bundle
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.google.gson.Gson
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.base.adapter.decoration.MarginItemDecoration
import com.ralranix.agri.common.utils.SharedPreHelper
import com.ralranix.agri.operation.session.util.JsonUtils
import com.ralranix.geomatics.cloud.MobileAPI
import com.ralranix.geomatics.cloud.model.cloud.Account
import com.ralranix.geomatics.cloud.model.cloud.ApiResult
import com.ralranix.geomatics.cloud.model.cloud.UavBean
import com.ralranix.geomatics.repository.database.task.PrivateDB
import com.ralranix.geomatics.repository.database.task.entity.UavEntity
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.uavmanager.UavManager
import com.ralranix.geomatics.survey.model.uav.Uav
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import com.ralranix.geomatics.utils.executor.AbstractTask
import com.ralranix.geomatics.utils.executor.SimpleTask
import kotlinx.android.synthetic.main.dialog_device_uav_available.*
import timber.log.Timber

class AvailableUavListFragment : BaseFragment() {
    override fun getLayoutId(): Int {
        return R.layout.dialog_device_uav_available
    }

    /**
     * Holds the latest fetch so the next refresh can cancel it.
     */
    private var task: AbstractTask<List<Uav>>? = null
    private val adapter = UavAvailableAdapter()

    override fun initView(savedInstanceState: Bundle?) {
        topbar.addLeftBackImageButton().setOnClickListener { pop() }
        topbar.setTitle(getString(R.string.devices_available_uav_title))
        // The activation button is added only when this resource flag is true.
        if (Res.getBoolean(R.bool.device_activate_switch)) {
            topbar.addRightImageButton(R.mipmap.ic_add_task, 456).setOnClickListener {
                // The current user goes to the activation route as a JSON string under "user".
                val userInfo = Gson().toJson(AccountManager.instance.user)
                ARouter.getInstance().build("/activation/home")
                    .withString("user", userInfo).navigation()

            }
        }


        rv_device.layoutManager =
            UavListLinearLayoutManager(rv_device.context, RecyclerView.VERTICAL, false)
        rv_device.addItemDecoration(MarginItemDecoration(rv_device.resources.getDimensionPixelSize(R.dimen.geosurvey_dimen_margin)))
        adapter.bindToRecyclerView(rv_device)
        refresh_layout.let { rl ->
            val refreshViewHolder = BGANormalRefreshViewHolder(rl!!.context, false)
            Res.setSwipeRefreshText(refreshViewHolder)
            rl.setRefreshViewHolder(refreshViewHolder)
            rl.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
                override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                    updateUavFromServer()
                }

                // Returning false means load-more never starts, so the list has only pull-down
                // refresh.
                override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                    return false
                }

            })
        }

    }

    override fun onResume() {
        super.onResume()


        updateUserToken()
        // Starting through the layout, not calling updateUavFromServer directly, shows the
        // indicator and reaches the fetch through the delegate.
        refresh_layout.beginRefreshing()
    }

    /**
     * Tokens are copied only when the stored mobile and id both match the current user and the
     * access token differs. In that case the refresh token is replaced along with it. A match on
     * mobile but not on id changes nothing.
     */
    private fun updateUserToken() {
        val sharedPreHelper = SharedPreHelper(requireContext())
        val mobile = sharedPreHelper.getString("mobile")
        val userId = sharedPreHelper.getLong("userId")
        val access_token = sharedPreHelper.getString("accessToken")
        val refresh_token = sharedPreHelper.getString("refreshToken")

        if (AccountManager.instance.user.mobile == mobile && AccountManager.instance.user.id == userId) {
            if (AccountManager.instance.user.accessToken != access_token) {
                AccountManager.instance.user.accessToken = access_token
                AccountManager.instance.user.refreshToken = refresh_token
            }
        }
    }

    private fun updateUavFromServer() {
        // The token is read before the task starts, so the fetch uses what updateUserToken just
        // set.
        val token = AccountManager.instance.user.accessToken
        task?.cancel()
        task = object : SimpleTask<List<Uav>>() {
            override fun run(): List<Uav>? {

                val accountResponse: ApiResult<Account> =
                    MobileAPI.getCloudService().getAccountDetail(token).execute().body()!!
                val data: Account? = accountResponse.data

                var uavEntities = mutableListOf<UavEntity>()

                // With no data or no UAVs the list stays empty, yet the table is still cleared
                // below, which leaves no local UAVs.
                if (data != null && data.uavs != null) {
                    for (uav: UavBean in data.uavs!!) {
                        var entity = UavEntity()
                        // A UAV with a null sn throws and aborts the whole refresh, before the
                        // table is cleared.
                        entity.sn = uav.sn!!
                        entity.aAddr = uav.a_addr
                        entity.fcId = uav.fc_id
                        entity.lockAt = uav.lock_at
                        entity.name = uav.name
                        // The whole UavBean is kept as JSON, so fields without their own column
                        // are kept too.
                        entity.rawData = JsonUtils.gson.toJson(uav)
                        uavEntities.add(entity)
                    }
                }

                // Deleting before inserting leaves the table holding exactly the server's list.
                // Reversed, the delete would wipe the new rows.
                PrivateDB.getDatabase().uavDao().deleteAll()
                PrivateDB.getDatabase().uavDao().insertAll(uavEntities)
                // load is called after the writes, and getAll is read afterwards both here and on
                // success.
                UavManager.load()
                return UavManager.getAll()
            }
        }.onSuccess {
            if (it != null) {
                // The result is only checked for null. The shown list is read again from
                // UavManager.
                adapter.setNewData(UavManager.getAll())
            }
            // Both the success and error paths end refreshing, so the indicator never stays
            // spinning.
            refresh_layout.endRefreshing()

        }.onError {
            Timber.d(it?.message.toString())
            refresh_layout.endRefreshing()
        }.start()
    }

    /**
     * Back always pops this fragment and reports the press as handled.
     */
    override fun onBackPressedSupport(): Boolean {
        pop()
        return true
    }
}
