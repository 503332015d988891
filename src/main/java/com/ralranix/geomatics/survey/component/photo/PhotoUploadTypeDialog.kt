/*
 * Dialog that asks whether a land's photos go through the phone or a PC. Choosing the phone queues
 * a CopyTask for land, shows a toast and opens PhotosCopyFragment for the same land. The other
 * choice only shows a toast. Either way, the dialog closes on OK.
 */
package com.ralranix.geomatics.survey.component.photo

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.RadioButton
import com.ralranix.geomatics.repository.model.land.Land
import com.ralranix.geomatics.survey.HomeFragment
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.base.BaseDialogFragment
import com.ralranix.geomatics.survey.component.photo.copy.CopyTask
import com.ralranix.geomatics.survey.component.photo.upload.TaskQueueManager
import com.ralranix.geomatics.utils.ToastUtils
import me.yokeyword.fragmentation.ISupportFragment

/**
 * 上传方式选择弹窗
 * <p>
 */
class PhotoUploadTypeDialog : BaseDialogFragment() {
    /**
     * Must be assigned before OK is pressed, or reading it throws
     * UninitializedPropertyAccessException.
     */
    lateinit var land: Land

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = super.onCreateView(inflater, container, savedInstanceState)
        setContentView(inflater, R.layout.dialog_upload_type)
        return view
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setTitle(getString(R.string.data_upload_type_select_title))

        initView()
    }

    /**
     * 初始化View
     */
    fun initView() {
        // 确定
        requireView().findViewById<Button>(R.id.btn_ok).setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                var rbCopy = requireView().findViewById<RadioButton>(R.id.rb_phone)
                // Only rb_phone is read. Any other selection, including none, falls to the PC
                // branch.
                if (rbCopy.isChecked) {
                    var task = CopyTask(land);
                    TaskQueueManager.getInstance().addCopyTask(task)
                    ToastUtils.showToast(getString(R.string.data_upload_type_phone_copy))
                    var fragment = PhotosCopyFragment()
                    // The fragment is started from the parent, which must be a HomeFragment. Any
                    // other parent, or none, makes the cast throw.
                    fragment?.land = land
                    (parentFragment as HomeFragment).start(fragment as ISupportFragment)
                } else {
                    ToastUtils.showToast(getString(R.string.data_upload_type_pc_upload))
                }
                dismiss()
            }
        })
    }
}
