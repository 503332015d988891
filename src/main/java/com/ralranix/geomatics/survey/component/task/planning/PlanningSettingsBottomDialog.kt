/*
 * Bottom-sheet dialog that edits the planning parameters of an AreaPlaningOverlay through a set of
 * slider rows. When the view is built, it shows or hides rows based on planingType and
 * overlay.canSplit(), sets each slider's range and then seeds it from the overlay. Resolution and
 * overlap sliders write into overlay.config and call calculate() only when a change is committed.
 * Band width, segment length and split box sliders write straight into overlay fields on every
 * drag step. The overlay is the only state shared with the caller, and planingType, overlay and
 * mProjectType must be assigned before the view is built.
 */
package com.ralranix.geomatics.survey.component.task.planning

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageButton
import com.ralranix.agri.common.utils.FloatFormat
import com.ralranix.geomatics.repository.model.camera.XCameraConfig
import com.ralranix.geomatics.repository.model.project.PlanningTypeEnum
import com.ralranix.geomatics.repository.model.project.ProjectTypeEnum
import com.ralranix.geomatics.survey.R
import com.ralranix.geomatics.survey.component.task.map.AreaPlaningOverlay
import com.ralranix.geomatics.ui.base.BaseSheetDialog
import com.ralranix.geomatics.ui.view.SeekBarAdvancedView
import com.ralranix.geomatics.utils.LogUtils
import java.util.Locale

//规划参数设置弹窗
class PlanningSettingsBottomDialog : BaseSheetDialog() {

    /**
     * Mutable because initView replaces them from the locale and project type. They are in slider
     * units, and the label passes value / 10 to the formatter, so 20 is passed as 2.0 with unit
     * cm/px.
     */
    private var MIN_GSD = 20
    private var MAX_GSD = 80

    /**
     * Read in initView without a guard, so a dialog shown before this is assigned throws
     * UninitializedPropertyAccessException; BAND selects the corridor rows.
     */
    lateinit var planingType: PlanningTypeEnum
    /**
     * Target of every slider: edits go into its config or its size fields, and invalidate()
     * redraws it.
     */
    lateinit var overlay: AreaPlaningOverlay
    /**
     * MULTISPECTRAL narrows the resolution range and overrides the locale choice.
     */
    lateinit var mProjectType: ProjectTypeEnum

    /**
     * Bounds in metres for both split box sliders, applied as 100 to 1000.
     */
    val MIN_LEN = 100
    val MAX_LEN = 1000

    lateinit var config: XCameraConfig

    override fun getLayoutId(): Int {
        return R.layout.task_popup_planing_settings
    }

    /**
     * Builds the rows in a fixed order for each slider: range, unit, listener, then the starting
     * value taken from the overlay.
     */
    override fun initView(view: View, savedInstanceState: Bundle?) {
        //根据规划类型显示参数项
        if (planingType == PlanningTypeEnum.BAND) {
            //通道
            view!!.findViewById<FrameLayout>(R.id.fl_band_width)?.visibility = View.VISIBLE
            // Corridor planning needs band width and segment length but has no split box, so both
            // split rows are hidden below.
            view!!.findViewById<FrameLayout>(R.id.fl_segment_length)?.visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_gsd)?.visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_ver_overlap)?.visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_hor_overlap)?.visibility = View.VISIBLE

            view!!.findViewById<FrameLayout>(R.id.fl_split_length)?.visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.fl_split_height)?.visibility = View.GONE
        } else {
            view!!.findViewById<FrameLayout>(R.id.fl_band_width)?.visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.fl_segment_length)?.visibility = View.GONE
            view!!.findViewById<FrameLayout>(R.id.fl_gsd)?.visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_ver_overlap)?.visibility = View.VISIBLE
            view!!.findViewById<FrameLayout>(R.id.fl_hor_overlap)?.visibility = View.VISIBLE

            // For area planning, split rows appear only when the overlay reports that it can
            // split.
            if (overlay.canSplit()) {
                view!!.findViewById<FrameLayout>(R.id.fl_split_length)?.visibility = View.VISIBLE
                view!!.findViewById<FrameLayout>(R.id.fl_split_height)?.visibility = View.VISIBLE
            } else {
                view!!.findViewById<FrameLayout>(R.id.fl_split_length)?.visibility = View.GONE
                view!!.findViewById<FrameLayout>(R.id.fl_split_height)?.visibility = View.GONE
            }
        }

        //中文环境最小GSD为20，其他为10
        if (Locale.getDefault().language.equals("zh", true)) {
            // The language check is case-insensitive, so "ZH" also gives 20.
            MIN_GSD = 20
        } else {
            MIN_GSD = 10
        }

        // Runs after the locale branch, so a Chinese locale with a multispectral project ends at
        // 10 to 30, not 20 to 80.
        if (mProjectType == ProjectTypeEnum.MULTISPECTRAL) {
            MIN_GSD = 10
            MAX_GSD = 30
        }

        //分辨率
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd).min = MIN_GSD.toDouble()
        // The limits must be set after the adjustments above, or the slider would keep the
        // defaults of 20 to 80.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd).max = MAX_GSD.toDouble()
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd).step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd).setUnitText("cm/px")

        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd)
                .setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    // While dragging, only a redraw happens; the config is left unchanged until
                    // the drag ends.
                    override fun onValueChanging(value: Double) {
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                        // config is nullable, so with no config the value is dropped and
                        // calculate() is skipped.
                        overlay.config?.targetResolution = value.toInt()
                        overlay.config?.calculate()

                        LogUtils.d("gsd:" + value.toInt())
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value / 10)
                    }
                })
        // The current resolution is loaded only when a config exists; otherwise the slider keeps
        // its own default.
        this.overlay.config?.run {
            view!!.findViewById<SeekBarAdvancedView>(R.id.sb_gsd)?.value = (this.targetResolution).toDouble()
        }

        //航向重叠率
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)?.min = 60.0
        // Forward overlap is limited to 60 to 90 percent in whole steps and shown with a "%"
        // suffix.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)?.max = 90.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                        // The double is truncated to Int, which loses nothing because the step is
                        // 1.0.
                        overlay.config?.horizontalOverlap = value.toInt()
                        overlay.config?.calculate()

                        LogUtils.d("sb_hor_overlap:" + value.toInt())
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f0(value) + "%"
                    }
                })
        // Seeds forward overlap from the config, under the same null rule as resolution.
        this.overlay.config?.run {
            view!!.findViewById<SeekBarAdvancedView>(R.id.sb_hor_overlap)
                    ?.value = (this.horizontalOverlap).toDouble()
        }

        //航线重叠率
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)?.min = 60.0
        // Side overlap uses the same 60 to 90 percent range and the same commit-on-release
        // pattern.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)?.max = 90.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                        // Stored as verticalOverlap, followed by calculate() so derived values are
                        // refreshed.
                        overlay.config?.verticalOverlap = value.toInt()
                        overlay.config?.calculate()

                        LogUtils.d("verticalOverlap:" + value.toInt())
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f0(value) + "%"
                    }
                })
        this.overlay.config?.run {
            view!!.findViewById<SeekBarAdvancedView>(R.id.sb_ver_overlap)
                    ?.value = (this.verticalOverlap).toDouble()
        }

        //带宽
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)?.min = 30.0
        // Band width is limited to 30 to 1000 metres.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)?.max = 1000.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)?.setUnitText("m")

        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        // Unlike the config sliders, the overlay field changes on each drag step,
                        // so the preview follows the thumb.
                        overlay.mBandWidth = value
                        overlay.invalidate()
                    }

                    // Left empty because the value was already stored during the drag; nothing is
                    // recalculated on release.
                    override fun onValueChanged(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }
                })
        // Seeded from the overlay field itself rather than from config, so this works even when
        // config is null.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_band_width)
                ?.value = (overlay.mBandWidth).toDouble()

        //段长
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)?.min = 30.0
        // Segment length shares the 30 to 1000 metre range with band width.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)?.max = 1000.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)?.setUnitText("m")

        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        // Applied live for the same reason as band width.
                        overlay.mSegmentLength = value
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }
                })
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_segment_length)
                ?.value = (overlay.mSegmentLength).toDouble()

        //区域框宽度
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)?.min = MIN_LEN.toDouble()
        // Split width is bounded by MIN_LEN and MAX_LEN, so values run from 100 to 1000 metres.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)?.max = MAX_LEN.toDouble()
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)?.setUnitText("m")

        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        // mWidth changes live; no calculate() is called for split box sizes.
                        overlay.mWidth = value
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }
                })
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_length)?.value = (overlay.mWidth).toDouble()

        //区域框高度
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)?.min = MIN_LEN.toDouble()
        // Split height uses the same bounds as split width.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)?.max = MAX_LEN.toDouble()
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)?.step = 1.0
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)?.setUnitText("m")

        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)
                ?.setListener(object : SeekBarAdvancedView.OnSeekBarAdvancedListener {
                    override fun onValueChanging(value: Double) {
                        // mHeight changes live and the overlay redraws on each step.
                        overlay.mHeight = value
                        overlay.invalidate()
                    }

                    override fun onValueChanged(value: Double) {
                    }

                    override fun onTextFormat(value: Double): String {
                        return FloatFormat.f1(value)
                    }
                })
        // Seeds height from the overlay so the slider opens at the current box size.
        view!!.findViewById<SeekBarAdvancedView>(R.id.sb_split_height)?.value = (overlay.mHeight).toDouble()
    }

    override fun initListener() {
        // The base class's listeners are set up first, then the close button is wired.
        super.initListener()

        //关闭
        view!!.findViewById<ImageButton>(R.id.ibtn_close).setOnClickListener {
            // Dismissing commits nothing extra, because every change has already been written to
            // the overlay.
            dismiss()
        }
    }
}
