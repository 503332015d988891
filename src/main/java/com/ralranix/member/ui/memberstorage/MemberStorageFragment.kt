/*
 * Shows how much of the user's cloud storage quota is in use, along with the total area and number
 * of fields that are complete. initData calls loadData, which shows the loading page and starts a
 * CloudTask. The task's run method makes three requests in turn with Retrofit's synchronous
 * execute(): field distribution, user grade and storage size. It keeps the first two in fields and
 * returns the third, and onSuccess reads all three to fill the views. onError shows a retry page
 * and hands the error to handler, whose successful re-login reloads everything.
 */
package com.ralranix.member.ui.memberstorage

import android.os.Bundle
import com.xa.xdk.common.Res
import com.ralranix.agri.account.AccountManager
import com.ralranix.agri.account.intefaces.IReLoginCallBack
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.agri.common.utils.LogUtil
import com.ralranix.member.R
import com.ralranix.member.base.BaseFragment
import com.ralranix.member.bean.CloudStorageInfo
import com.ralranix.member.bean.DataServiceUserGradeInfo
import com.ralranix.member.net.GeoService
import com.ralranix.member.net.MobileAPI
import com.ralranix.member.net.data.DataDistributionResult
import com.ralranix.member.util.executor.CloudTask
import com.ralranix.member.util.extension.handler
import com.dorravia.support.unit.AreaUnits
import kotlinx.android.synthetic.main.fragment_member_storage.*
import kotlin.math.roundToInt

class MemberStorageFragment :BaseFragment() {
    val TAG: String = javaClass.simpleName

    /**
     * Written inside run and read in onSuccess. It stays null if the distribution call throws or
     * has no body.
     */
    private var area: DataDistributionResult? = null
    /**
     * Only whether its grade is non-null matters, because that alone picks the quota in onSuccess;
     * the grade's value is never read. Unlike the distribution call, an exception from this
     * request is not caught in run.
     */
    private var gradeDataService: DataServiceUserGradeInfo? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_member_storage
    }

    override fun initView(savedInstanceState: Bundle?) {
        topbar.run {
            setTitle(R.string.cloud_storage_title)
            addLeftBackImageButton().setOnClickListener { pop() }
        }
    }

    override fun initData() {
        loadData()
    }

    private fun loadData() {
        empty_page.show(true)
        object : CloudTask<CloudStorageInfo>() {
            override fun run(): CloudStorageInfo? {
                val guid = AccountManager.getInstance().user.guid
                // The field distribution is optional, so a failure here does not fail the task
                try {
                    area = GeoService.getApi().getDataDistribution(guid).execute().body()?.data
                } catch (e: Exception) {
                }
                gradeDataService = MobileAPI.getVipService()
                        .getUserGrade(AccountManager.getInstance().user.accessToken)
                        .execute().body()?.data

                // The task's result is only this storage size; the other two values reach
                // onSuccess through the fields.
                return GeoService.getApi().getUserCloudStorageSize(guid).execute().body()?.data
            }

            override fun onSuccess(data: CloudStorageInfo) {
                // The request can finish after the fragment is detached or its view is destroyed.
                // Touching the synthetic views then would fail, so the result is dropped.
                if (!isAdded || view == null) return
                empty_page.hide()
                // Storage quota in GB: 20 with a grade, 10 otherwise
                var level = 10
                gradeDataService?.grade?.let { level = 20 }

                // tileSize is treated as bytes. For example, 5368709120 / 1024 / 1024 / 1024 = 5.0
                // GB, which is 50% of a 10 GB quota.
                val storageSize = data.tileSize.toDouble() / 1024 / 1024 / 1024
                // Clamped so the bar and label never pass 100%. For example, 15 GB used against a
                // 10 GB quota shows 100.0 instead of 150.
                val percent = (storageSize / level * 100).let {
                    if (it > 100) {
                        100.0
                    } else it
                }
                LogUtil.d(TAG, "获取云存储空间：成功，storageSize=$storageSize")
                // The bar takes a whole number: 33.35 rounds to 33, while the text label keeps one
                // decimal.
                pb_storage.progress = percent.roundToInt()
                tv_percent.text = getString(R.string.cloud_storage_current_usage, FloatFormat.f1(percent))
                tv_storage_size.text = getString(R.string.cloud_storage_info,
                        FloatFormat.f1(storageSize), level.toString())
                tv_data_storage.text = FloatFormat.f1(storageSize) + "Gb"
                // When the distribution request failed, the area and field-count views keep
                // whatever text they already had.
                area?.let {
                    tv_total_area.text = getString(R.string.total_acreage) +
                            AreaUnits.getDefault().formatFromStandard(it.completeArea)
                    tv_plot_count.text = getString(R.string.total_field) + it.completeAmount.toString()
                }
            }

            override fun onError(error: Throwable) {
                if (!isAdded || view == null) return
                LogUtil.d(TAG, "获取云存储空间：失败，error.message=${error.message}")
                // Retry hides the failure view and reruns all three requests, not just the one
                // that failed.
                empty_page.show(false,
                        Res.getString(R.string.load_data_failed),
                        error.message,
                        Res.getString(R.string.click_retry)) {
                    empty_page.hide()
                    loadData()
                }
                // Only a successful re-login reloads. An error or a cancel leaves the retry page
                // on screen.
                handler(error, childFragmentManager, object : IReLoginCallBack {
                    override fun onSuccess() {
                        loadData()
                    }

                    override fun onError(p0: Throwable) {
                    }

                    override fun onCancelled() {
                    }
                })
            }
        }.start()
    }
}
