/*
 * Lists help topics and opens the screen linked to the tapped topic. Topic labels come from string
 * resources and each is a key in a HashMap to an Intent. The list shown is built from those keys,
 * and a click looks the tapped label up in the same map to choose which activity to start.
 */
package com.ralranix.geomatics.survey.component.settings

import android.content.Intent
import android.os.Bundle
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.qmuiteam.qmui.util.QMUIStatusBarHelper
import com.ralranix.agri.base.adapter.ListRightArrowAdapter
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseActivity
import com.ralranix.guideandhelper.exceptionhelper.ui.activity.ExceptionHelperActivity
import kotlinx.android.synthetic.main.activity_help.*

class HelpActivity : BaseActivity() {

    // Keyed by the localized label, so two resources with equal text would collapse into one entry
    // and one list row.
    private val map by lazy {
        HashMap<String, Intent>().apply {
            this[getString(R.string.surveymain_video_tutorial)] = Intent(this@HelpActivity, HelpWebActivity::class.java)
            this[getString(R.string.surveymain_common_problem)] = Intent(this@HelpActivity, ExceptionHelperActivity::class.java)
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_help
    }


    private val list: ArrayList<String> by lazy {
        getHelpList()
    }


    private val adapter: ListRightArrowAdapter by lazy {
        ListRightArrowAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        QMUIStatusBarHelper.translucent(this)
        QMUIStatusBarHelper.setStatusBarLightMode(this)

        topbar.addLeftBackImageButton().setOnClickListener {
            finish()
        }

        topbar.setTitle(R.string.sliding_menu_help)

        rv_list.layoutManager = LinearLayoutManager(this)
        adapter.bindToRecyclerView(rv_list)

        adapter.setOnItemClickListener { adapter, _, position ->
            val key = adapter.getItem(position) as String
            // Every list item came from this map's keys, so the lookup finds an intent for each
            // row.
            val intent = map[key]

            startActivity(intent)
        }

        window?.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        adapter.setNewData(list)
    }

    private fun getHelpList(): ArrayList<String> {
        // Row order follows HashMap iteration, not the order the entries were put in.
        return ArrayList(map.keys)
    }
}
