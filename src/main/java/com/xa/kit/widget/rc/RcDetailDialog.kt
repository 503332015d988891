/*
 * Shows the details of one remote controller full screen and picks a detail page by the
 * controller's device type. Callers build it through create(), the only place session and data are
 * set. When they are missing, onCreate drops the saved state and onResume dismisses the dialog.
 * Otherwise onResume hands both values to a new child page placed in the content container. A key
 * listener closes the dialog on back.
 */
package com.xa.kit.widget.rc

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.xa.xdk.R
import com.ralranix.agri.common.device.rc.RC
import com.ralranix.agri.operation.session.core.ISession
import com.dorravia.support.design.dialog.XDialogFragment

class RcDetailDialog : XDialogFragment(){

    private lateinit var session: ISession

    private lateinit var data: RC

    override fun onCreate(savedInstanceState: Bundle?) {
        // Only create() sets session and data; a dialog re-created by the system has neither, so
        // its pages, which read them, are not restored, and onResume closes it.
        super.onCreate(if (::session.isInitialized) savedInstanceState else null)
        isCancelable = true
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)

        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(v: DialogInterface?, keyCode: Int, event: KeyEvent): Boolean {
                if (event.keyCode == KeyEvent.KEYCODE_BACK) {
                    // Events from a held key, which have a repeat count above zero, are skipped;
                    // returning false leaves every key event to the dialog's own handling as well.
                    if (event.repeatCount == 0) {
                        this@RcDetailDialog.dismiss()
                    }
                }
                return false
            }
        })

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.kit_dialog_rc_detail)
        setTitle(getString(R.string.xdk_rc_title))
        setFullScreen(true)
        return view
    }

    override fun onResume() {
        super.onResume()
        if (!::session.isInitialized || !::data.isInitialized) {
            dismiss()
            return
        }
        setNavigationIcon(R.drawable.base_ic_back)

        // WG1 controllers reuse the ACS2 page, and any other type leaves the content container
        // empty. Every resume builds a fresh page that replaces whatever page was there, so a page
        // does not keep its state across resumes.
        when (data.deviceType) {
            RC.DEVICE_TYPE_ACB -> {
                RCDetailACBFragment().apply {
                    rc = data
                    session = this@RcDetailDialog.session
                    showPage(this)
                }
            }
            RC.DEVICE_TYPE_ACS -> {
                RCDetailACSFragment().apply {
                    rc = data
                    session = this@RcDetailDialog.session
                    showPage(this)
                }
            }
            RC.DEVICE_TYPE_ACS2 -> {
                RCDetailACS2Fragment().apply {
                    rc = data
                    session = this@RcDetailDialog.session
                    showPage(this)
                }
            }
            RC.DEVICE_TYPE_WG1 -> {
                RCDetailACS2Fragment().apply {
                    rc = data
                    session = this@RcDetailDialog.session
                    showPage(this)
                }
            }
            else -> {
            }
        }
    }

    /**
     * Swaps the child page in ctn_content through childFragmentManager; commit() schedules the
     * change rather than running it at once.
     */
    private fun showPage(fragment: Fragment) {
        childFragmentManager.beginTransaction()
            .replace(R.id.ctn_content, fragment)
            .commit()
    }

    companion object {
        /**
         * Use this instead of the constructor: a dialog built any other way has no session or data
         * and closes itself on its first resume.
         */
        fun create(session: ISession, rc: RC): RcDetailDialog {
            return RcDetailDialog().apply {
                this.session = session
                this.data = rc
            }
        }
    }
}
