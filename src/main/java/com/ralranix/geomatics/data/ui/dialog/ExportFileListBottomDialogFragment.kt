/*
 * Bottom sheet that lets the user pick an export type and reports it through
 * OnSelectExportTypeListener. With isNvdi true it first offers plain pictures or the multispectral
 * export; picking pictures switches the same sheet to the ratio choices 1, 2 and 3. exprotType
 * holds the current pick, and the export button's checked state mirrors whether a usable type is
 * chosen. Only a nonzero exprotType is delivered, and the sheet is dismissed just before the
 * callback.
 */
package com.ralranix.geomatics.data.ui.dialog

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.TextView

import com.xa.xdk.common.Res
import com.ralranix.geomatics.cloud.model.image.ExportData
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.ui.base.BaseSheetDialog
import com.ralranix.geomatics.utils.ToastUtils

class ExportFileListBottomDialogFragment : BaseSheetDialog() {

    interface OnSelectExportTypeListener {
        fun onSelect(type: Int)
    }

    /**
     * Must be set before the export button is tapped with a valid choice, because the callback is
     * invoked with !!.
     */
    var onSelectExportTypeListener: OnSelectExportTypeListener? = null
    /**
     * Read only in initListener to choose the starting layout, so changing it afterwards does not
     * change what is shown.
     */
    var isNvdi: Boolean = false
    /**
     * Becomes true once the picture option is tapped and is never reset; it only picks which title
     * the hint toast shows.
     */
    private var pictureMode = false
    private var exprotType = 0 //0:无  1: 1:1 2: 1:2 3: 1:3 4:多光谱

    override fun getLayoutId(): Int {
        return R.layout.dialog_export_file_type
    }

    override fun initListener() {

        setExportModeView(isNvdi)

        // Choosing pictures resets exprotType to 0, which keeps the export button blocked until a
        // ratio is tapped, then swaps to the ratio layout.
        requireView().findViewById<LinearLayout>(R.id.type_picture_layout).setOnClickListener {
            pictureMode = true
            exprotType = 0
            setExportMode(pictureMode)
            setExportModeView(false)
        }

        requireView().findViewById<LinearLayout>(R.id.type_multispectral_layout)
            .setOnClickListener {
                // The multispectral choice is exportable at once; setExportMode(false) highlights
                // it and checks the export button.
                exprotType = ExportData.EXPORT_TYPE_NDVI
                setExportMode(false)
            }

        requireView().findViewById<LinearLayout>(R.id.type_picture_1_layout)
            .setOnClickListener {
                exprotType = 1
                setExportPictureRatio(exprotType)
            }

        requireView().findViewById<LinearLayout>(R.id.type_picture_2_layout)
            .setOnClickListener {
                exprotType = 2
                setExportPictureRatio(exprotType)
            }

        requireView().findViewById<LinearLayout>(R.id.type_picture_3_layout)
            .setOnClickListener {
                exprotType = 3
                setExportPictureRatio(exprotType)
            }

        // Starts unchecked because no type has been chosen yet.
        requireView().findViewById<RadioButton>(R.id.btn_export).isChecked =
            false
        requireView().findViewById<RadioButton>(R.id.btn_export).setOnClickListener {
            // A click on a RadioButton checks it, so the decision rests on exprotType: 0 means
            // picture mode with no ratio yet, which unchecks the button again and shows the
            // matching title as a hint.
            if (requireView().findViewById<RadioButton>(R.id.btn_export).isChecked && exprotType != 0) {
                //导出确定
                dismiss()
                onSelectExportTypeListener!!.onSelect(exprotType)
            } else {
                requireView().findViewById<RadioButton>(R.id.btn_export).isChecked =
                    false
                ToastUtils.showToast(if (pictureMode) R.string.map_hd_export_type_picture_title else R.string.map_hd_export_type_title)
            }
        }
    }

    /**
     * true shows the picture-versus-multispectral chooser and false shows the ratio row; the two
     * layouts are never visible together.
     */
    private fun setExportModeView(nvdi: Boolean) {
        if (nvdi) {
            requireView().findViewById<TextView>(R.id.title_tv)
                .setText(R.string.map_hd_export_type_title)
            requireView().findViewById<TextView>(R.id.explain_tv)
                .setText(R.string.map_hd_export_type_explain)
            requireView().findViewById<LinearLayout>(R.id.export_ratio_layout).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.export_type_layout).visibility = View.VISIBLE
        } else {
            requireView().findViewById<TextView>(R.id.title_tv)
                .setText(R.string.map_hd_export_type_picture_title)
            requireView().findViewById<TextView>(R.id.explain_tv)
                .setText(R.string.map_hd_export_type_picture_explain)
            requireView().findViewById<LinearLayout>(R.id.export_ratio_layout).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.export_type_layout).visibility = View.GONE
        }
    }

    /**
     * Highlights one of the two mode tiles; the export button is checked only for multispectral,
     * since picture mode still needs a ratio.
     */
    private fun setExportMode(pictureMode: Boolean) {
        requireView().findViewById<ImageView>(R.id.type_picture_layout_iv)
            .setImageResource(if (pictureMode) R.mipmap.ic_export_picture_selected else R.mipmap.ic_export_picture)
        requireView().findViewById<TextView>(R.id.type_picture_layout_tv)
            .setTextColor(
                Res.getColor(
                    if (pictureMode) R.color.export_type_text_enable else R.color.export_type_text_disable
                )
            )
        requireView().findViewById<ImageView>(R.id.type_multispectral_layout_iv)
            .setImageResource(if (pictureMode) R.mipmap.ic_export_multispectral else R.mipmap.ic_export_multispectral_selected)
        requireView().findViewById<TextView>(R.id.type_multispectral_layout_tv)
            .setTextColor(
                Res.getColor(
                    if (pictureMode) R.color.export_type_text_disable else R.color.export_type_text_enable
                )
            )
        requireView().findViewById<RadioButton>(R.id.btn_export)
            .isChecked = !pictureMode
    }

    /**
     * Highlights the tile matching exprotType and dims the others; for example 2 selects the
     * second icon and checks the export button because 2 is in 1..3.
     */
    private fun setExportPictureRatio(exprotType: Int) {
        requireView().findViewById<ImageView>(R.id.type_picture_1_iv)
            .setImageResource(if (exprotType == 1) R.mipmap.ic_export_11_selected else R.mipmap.ic_export_11)
        requireView().findViewById<TextView>(R.id.type_picture_1_tv)
            .setTextColor(getTextColor(exprotType, 1))

        requireView().findViewById<ImageView>(R.id.type_picture_2_iv)
            .setImageResource(if (exprotType == 2) R.mipmap.ic_export_12_selected else R.mipmap.ic_export_12)
        requireView().findViewById<TextView>(R.id.type_picture_2_tv)
            .setTextColor(getTextColor(exprotType, 2))

        requireView().findViewById<ImageView>(R.id.type_picture_3_iv)
            .setImageResource(if (exprotType == 3) R.mipmap.ic_export_13_selected else R.mipmap.ic_export_13)
        requireView().findViewById<TextView>(R.id.type_picture_3_tv)
            .setTextColor(getTextColor(exprotType, 3))

        requireView().findViewById<RadioButton>(R.id.btn_export)
            .isChecked = exprotType in 1..3
    }

    /**
     * Returns the enabled color only when the tile's baseType equals the current type, otherwise
     * the disabled color.
     */
    private fun getTextColor(exprotType: Int, baseType: Int): Int {
        return if (exprotType == baseType) {
            Res.getColor(R.color.export_type_text_enable)
        } else {
            Res.getColor(R.color.export_type_text_disable)
        }
    }
}
