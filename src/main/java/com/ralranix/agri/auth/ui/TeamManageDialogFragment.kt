/*
 * Shows a full-screen dialog listing the current user's teams and lets the user switch to one of
 * them. Pulling down, or the first refresh started in initData, calls getTeams. getTeams requests
 * teams with the current access token and observes the result. LOADING clears the list, SUCCESS
 * fills it, and FAIL shows a toast; both of the latter end the spinner. Tapping a team writes its
 * fields to shared preferences under the keys SplashActivity reads, then opens the splash route
 * and finishes the host activity, so the splash reloads the session from preferences.
 */
package com.ralranix.agri.auth.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import cn.bingoogolapple.refreshlayout.BGANormalRefreshViewHolder
import cn.bingoogolapple.refreshlayout.BGARefreshLayout
import com.alibaba.android.arouter.launcher.ARouter
import com.xa.xdk.R
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.auth.viewModel.LoginViewModel
import com.ralranix.agri.base.adapter.OnItemTouchEventListener
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.ItemSpaceDecoration
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.cloud.Cloud
import com.ralranix.cloud.agri.model.TeamBean
import com.ralranix.cloud.util.RequestResult
import com.ralranix.cloud.util.RequestState

class TeamManageDialogFragment : BaseDialogFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This view model is scoped to the dialog, so it is a separate instance from the one
        // SplashActivity creates.
        loginViewModel = ViewModelProviders.of(this, object : ViewModelProvider.Factory {
            override fun <T : ViewModel> create(modelClass: Class<T>): T {
                val loginViewModel = LoginViewModel(Cloud.AUTH, kit.sharedPreHelper)
                return loginViewModel as T
            }
        }).get(LoginViewModel::class.java)
    }

    override fun getLayoutId(): Int {
        return R.layout.auth_dialog_team_manage
    }

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        setFullScreen(true)
        setTitle(resources.getString(R.string.change_team))
        refreshVg = container.findViewById(R.id.auth_refresh_team)
        teamRcv = container.findViewById(R.id.auth_rcv_team)
        // The three texts label the pulling, release, and loading stages of the pull-down header.
        val refreshViewHolder = BGANormalRefreshViewHolder(context, false)
        refreshViewHolder.setRefreshingText(resources.getString(R.string.loading_team))
        refreshViewHolder.setReleaseRefreshText(resources.getString(R.string.release_refresh_team))
        refreshViewHolder.setPullDownRefreshText(resources.getString(R.string.swipe_refresh_team))
        refreshVg.setRefreshViewHolder(refreshViewHolder)
        // The small divider dimension is truncated to whole pixels and used as the gap between
        // rows.
        val itemSpaceDecoration = ItemSpaceDecoration(
            uiHelper.getDimens(R.dimen.base_dimen_item_divider_small)
                .toInt()
        )
        teamRcv.addItemDecoration(itemSpaceDecoration)
        teamRcv.layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false)
        // This is the first access of the lazy teamAdapter, so the adapter is created here.
        teamRcv.adapter = teamAdapter
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        refreshVg.setDelegate(object : BGARefreshLayout.BGARefreshLayoutDelegate {
            override fun onBGARefreshLayoutBeginRefreshing(refreshLayout: BGARefreshLayout) {
                getTeams()
            }

            // Returning false means no load-more request is made, so only a pull-down refresh
            // fetches teams.
            override fun onBGARefreshLayoutBeginLoadingMore(refreshLayout: BGARefreshLayout): Boolean {
                return false
            }
        })

        teamAdapter.setOnItemTouchEventListener(object : OnItemTouchEventListener {
            override fun onItemClick(view: View, position: Int) {
                // If getItem returns null for the position, the tap is ignored and nothing is
                // saved.
                val item = teamAdapter.getItem(position)
                item?.let {
                    saveTeamInfo(it)
                    // The team is saved before navigating so that the splash's saveUserInfo picks
                    // up the new values. Finishing the host activity removes the screen that
                    // showed the old team.
                    ARouter.getInstance().build("/auth/splash").navigation()
                    activity?.finish()
                }
            }

            override fun onItemLongClick(view: View, position: Int): Boolean {
                return false
            }

            override fun onItemChildClick(view: View, position: Int) {

            }

        })
    }

    private fun saveTeamInfo(teamBean: TeamBean) {
        val teamAvatar = teamBean.avatar
        val teamGuid = teamBean.guid
        val teamId = teamBean.id
        // A null leader name is stored as an empty string. The other fields are passed through as
        // they are.
        val teamLeaderName = teamBean.leader_name ?: ""
        val teamName = teamBean.name
        val sharedPreHelper = kit.sharedPreHelper
        sharedPreHelper.setString("teamAvatar",teamAvatar)
        sharedPreHelper.setString("teamGuid",teamGuid)
        // Stored as a long because SplashActivity reads it back with getLong("teamId").
        sharedPreHelper.setLong("teamId",teamId)
        sharedPreHelper.setString("teamLeaderName",teamLeaderName)
        sharedPreHelper.setString("teamName",teamName)
    }

    override fun initData(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Starts the first refresh, which reaches getTeams through the delegate set in
        // initListener.
        refreshVg.beginRefreshing()
    }

    private fun getTeams() {
        // The token comes from the in-memory AccountManager user, which SplashActivity fills from
        // preferences or a refresh.
        val accessToken = AccountManager.instance.user.accessToken
        loginViewModel.getTeams(accessToken)
            .observe(this, Observer<RequestResult<List<TeamBean>>> {
                when (it?.state) {
                    RequestState.LOADING -> {
                        // Clearing on LOADING keeps the previous list from showing while the
                        // spinner runs.
                        teamAdapter.clear()
                    }

                    RequestState.FAIL -> {
                        refreshVg.endRefreshing()
                        // After a failure the list stays as LOADING left it; only the spinner
                        // stops.
                        kit.showToast("获取团队失败")
                    }
                    RequestState.SUCCESS -> {
                        refreshVg.endRefreshing()
                        // A SUCCESS result with null data stops the spinner but leaves the list
                        // unchanged.
                        it?.data?.let { data ->
                            teamAdapter.setData(data)
                        }
                    }
                    null -> {}
                }
            })
    }


    /**
     * A single lazy instance is shared by initView, the item listener, and getTeams.
     */
    private val teamAdapter by lazy {
        TeamAdapter()
    }

    private lateinit var teamRcv: RecyclerView

    private lateinit var refreshVg: BGARefreshLayout

    private lateinit var loginViewModel: LoginViewModel

}
