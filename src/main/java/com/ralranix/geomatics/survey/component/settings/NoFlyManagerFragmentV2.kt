/*
 * A full-screen dialog that cannot be cancelled and manages no-fly data. It shows the version and
 * count of the no-fly area database and lists whitelist entries, each with its available dates.
 * Two buttons start downloads through the NoFly manager: one for area data, with a progress
 * dialog, and one for the whitelist, which re-reads the list on success. Download callbacks touch
 * the UI only while isAdded is true. onResume reloads the version, count and whitelist each time
 * the dialog becomes visible.
 */
package com.ralranix.geomatics.survey.component.settings

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseViewHolder
import com.ralranix.agri.base.adapter.AbstractSelectAdapter
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.base.widget.dialog.Dialogs
import com.ralranix.agri.common.executor.Task
import com.ralranix.agri.operation.session.util.UnixTime
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.agri.rtkbasesetting.widget.recyclerview.DividerItemDecoration
import com.ralranix.geomatics.utils.ToastUtils
import com.ralranix.nofly.NoFly
import com.ralranix.nofly.model.NoFlyWhite

class NoFlyManagerFragmentV2 : BaseDialogFragment() {

    /**
     * Created on first use in initView and then reused by refreshWhiteList, so both work on the
     * same adapter that is bound to rv_white.
     */
    private val adapter: WhiteListAdapter by lazy { WhiteListAdapter() }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.main_nofly_manager_v2)

        // With cancelable set to false, back presses and outside taps do not dismiss the dialog.
        setCancelable(false)
        setFullScreen(true)
        setTitle(R.string.nofly_manager_title)

        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        initListener()
    }

    override fun onResume() {
        super.onResume()
        // These labels are set only here, so a finished area download shows its new version and
        // count only after the next resume.
        requireView().findViewById<TextView>(R.id.tv_area_version).text = NoFly.getManager().version.toString()
        requireView().findViewById<TextView>(R.id.tv_area_count).text = NoFly.getManager().areaCount.toString()
        refreshWhiteList()
    }

    private fun initView() {
        requireView().findViewById<RecyclerView>(R.id.rv_white).layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        requireView().findViewById<RecyclerView>(R.id.rv_white).addItemDecoration(DividerItemDecoration(context, 1, ContextCompat.getColor(context!!, R.color.geosurvey_color_divider)))
        // The adapter must be bound before refreshWhiteList pushes data into it, which happens
        // first in onResume after onViewCreated.
        adapter.bindToRecyclerView(requireView().findViewById(R.id.rv_white))
        setTopBarShadowVisible(true)
    }


    private fun initListener() {
        requireView().findViewById<Button>(R.id.btn_update).setOnClickListener {
            downloadNoFlyAreas()
        }
        requireView().findViewById<Button>(R.id.btn_update_white).setOnClickListener {
            downloadWhiteList()
        }
    }

    private fun downloadWhiteList() {
        NoFly.getManager().getWhitelistDownloader().success { result ->
            if (isAdded) {
                refreshWhiteList()
                // The toast is posted through the button's view, which runs it on the UI thread
                // whatever thread calls success.
                requireView().findViewById<Button>(R.id.btn_update_white).post {
                    ToastUtils.showToast(R.string.nofly_manager_update_ok)
                }
            }
        }.error { err ->
            if (isAdded) {
                requireView().findViewById<Button>(R.id.btn_update_white).post {
                    ToastUtils.showToast(R.string.nofly_manager_update_fail)
                }
            }
        }.start()
    }

    private fun downloadNoFlyAreas() {
        // The loading dialog is shown before the downloader starts, so progress callbacks always
        // have a dialog to update.
        val dialog = Dialogs.loading(getString(R.string.refresh_view_message_updating)).show(fragmentManager)
        NoFly.getManager().getAreaDownloader().progress { progress ->
            if (isAdded) {
                // Each progress event rewrites the whole message, for example the updating text
                // followed by " 3 / 10 ", rather than appending to it.
                dialog.setMessage(getString(R.string.refresh_view_message_updating) + " " + progress.current + " / " + progress.total + " ")
            }
        }.success {
            if (isAdded) {
                // Success and error both dismiss the dialog before the toast, so the loading state
                // ends on either outcome.
                dialog.dismiss()
                ToastUtils.showToast(R.string.nofly_manager_update_ok)
            }
        }.error { err ->
            if (isAdded) {
                dialog.dismiss()
                ToastUtils.showToast(R.string.nofly_manager_update_fail)
            }
        }.start()
    }

    private fun refreshWhiteList() {
        // Reads the whitelist through Task.singleTask instead of on the caller. The success and
        // error handlers do not check isAdded, unlike the download callbacks; the count text is
        // written only while the fragment still has its view.
        Task.singleTask { NoFly.getManager().whitelist }
            .success { result ->
                adapter.setNewData(result.toMutableList())
                // An empty whitelist shows the common_na text instead of "0".
                if (result.isNotEmpty()) {
                    view?.findViewById<TextView>(R.id.tv_white_count)?.text = result.size.toString()
                } else {
                    view?.findViewById<TextView>(R.id.tv_white_count)?.setText(R.string.common_na)
                }
            }
            .error {
                // A failed read clears the list, but the count label keeps its last value.
                adapter.setNewData(null)
            }
            .start()
    }

    /**
     * Renders each NoFlyWhite as its area id and a summary of its available time; the isSelected
     * flag is not used.
     */
    class WhiteListAdapter : AbstractSelectAdapter<NoFlyWhite>(R.layout.main_nofly_whitelist_item) {
        override fun bind(vh: BaseViewHolder, item: NoFlyWhite, isSelected: Boolean) {
            // Both startDate and endDate are formatted through UnixTime.getDateString and then
            // placed into the nofly_manager_available_time string.
            val message = Res.getString(R.string.nofly_manager_available_time, UnixTime.getDateString(item.startDate), UnixTime.getDateString(item.endDate))
            vh.setText(R.id.tv_area_id, item.areaId.toString()).setText(R.id.tv_summary, message)
        }

    }

}
