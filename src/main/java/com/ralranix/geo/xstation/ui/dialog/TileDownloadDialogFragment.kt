/*
 * Shows a non-cancelable dialog that downloads map tiles covering a flight task and, when the
 * task's mode is 3, then downloads DSM tiles for it. setFlightTask must be called before the view
 * is built, because initView and onStart both read the lateinit task. The start button runs
 * downloadTile. Its completion callback either chains into downloadDsm or marks the run finished.
 * Both downloaders report through DsmDownloader.Callback, which updates progress bars and
 * summaries. The cancel button and onPause stop whichever downloaders exist.
 */
package com.ralranix.geo.xstation.ui.dialog

import android.annotation.SuppressLint
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageButton
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout

import com.xa.xdk.common.Res
import com.ralranix.agri.base.fragment.BaseDialogFragment
import com.ralranix.agri.map.osmdroid.tilesource.HDLocalTileSource
import com.ralranix.geo.xstation.R
import com.ralranix.geo.xstation.model.FlightTaskNew
import com.ralranix.geo.xstation.utils.DsmDownloader
import com.ralranix.geo.xstation.utils.HdTileDownloader

import org.osmdroid.tileprovider.modules.SqlTileWriter
import org.osmdroid.views.MapView

class TileDownloadDialogFragment : BaseDialogFragment() {

    /**
     * Zoom range handed to HdTileDownloader when the tile download starts.
     */
    private var tileMinZoom = 1
    private var tileMaxZoom = 22
    /**
     * DSM zoom, used both for the tile count shown in onStart and for the chained DSM download.
     */
    internal var dsmZoom = 20
    private var dsmDir = "${Res.context.getExternalFilesDir("")?.absolutePath}/dsm"

    /**
     * Read in initView and onStart, so a missing setFlightTask call throws
     * UninitializedPropertyAccessException there.
     */
    private lateinit var flightTask: FlightTaskNew
    /**
     * Optional map that is invalidated after downloads finish or fail, so cached tiles get
     * redrawn.
     */
    var mapView: MapView? = null
    /**
     * Kept so that cancel and onPause can stop a running download; stays null until the matching
     * download starts.
     */
    private var tileDownloader: HdTileDownloader? = null
    private var dsmDownloader: DsmDownloader? = null

    override fun getLayoutId() = R.layout.xstation_tile_downlaod_dialog

    override fun initView(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        // Back and outside touches cannot dismiss the dialog; only the close button (before
        // starting) or the cancel button can.
        isCancelable = false
        setTopBarVisible(false)
        requireView().findViewById<ImageButton>(R.id.btn_close).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_start).visibility = View.VISIBLE
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.vg_download_tile).visibility = View.VISIBLE
        // The DSM section appears only for mode 3, the same condition that chains the DSM download
        // after the tiles.
        requireView().findViewById<ConstraintLayout>(R.id.vg_download_dsm).visibility =
            if (flightTask.mode == 3) View.VISIBLE else View.GONE

        requireView().findViewById<ProgressBar>(R.id.pb_download_tile).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_download_dsm).visibility = View.VISIBLE
    }

    override fun initListener(inflater: LayoutInflater, container: View, savedInstanceState: Bundle?) {
        requireView().findViewById<ImageButton>(R.id.btn_close).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<Button>(R.id.btn_start).setOnClickListener {
            downloadTile()
        }
        requireView().findViewById<Button>(R.id.btn_cancel).setOnClickListener {
            // A failure in stop or dismiss is caught and printed, so the dialog can stay open if
            // stop throws.
            try {
                tileDownloader?.stop()
                dsmDownloader?.stop()
                dismiss()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Runs each time the dialog becomes visible, so the summaries show the expected tile counts
     * before any download starts.
     */
    override fun onStart() {
        super.onStart()
        val tiles = HdTileDownloader.computeTiles(flightTask, 1, 22)
        val label = getString(R.string.xstation_tile_download_number)
        requireView().findViewById<TextView>(R.id.tv_download_tile_summary).text = "${label}：${tiles.size}"
        if (flightTask.mode == 3) {
            val dsmTiles = DsmDownloader.computeTiles(flightTask, dsmZoom)
            requireView().findViewById<TextView>(R.id.tv_download_dsm_summary).text =
                "${label}: ${dsmTiles.size}"
        }
    }

    /**
     * Pausing stops both downloads; nothing here restarts them on resume.
     */
    override fun onPause() {
        super.onPause()
        tileDownloader?.stop()
        dsmDownloader?.stop()
    }

    @SuppressLint("SetTextI18n")
    private fun downloadTile() {
        // Swaps start and close for cancel, so a second run can't be started and the dialog can
        // only be left through cancel.
        requireView().findViewById<Button>(R.id.btn_start).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_close).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pb_download_tile).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_download_tile).progress = 0
        val tileSource = HDLocalTileSource()
        val cache = SqlTileWriter()
        val task = flightTask
        val minZoom = tileMinZoom
        val maxZoom = tileMaxZoom
        // The tile downloader reuses the DsmDownloader callback and progress types, so both
        // sections update the same way.
        tileDownloader =
            HdTileDownloader(tileSource, cache, task, minZoom, maxZoom, object : DsmDownloader.Callback {
            override fun onStarted() {
            }

            override fun onProgress(progress: DsmDownloader.Progress) {
                // Example: progress 30 of total 120 with done 28 and error 2 shows "…: 30/120, …:
                // 28, …:2", and percent fills the bar and the percentage label.
                safeUI {
                    requireView().findViewById<ProgressBar>(R.id.pb_download_tile).progress = progress.percent
                    val progressLabel = getString(R.string.xstation_tile_download_process)
                    val successLabel = getString(R.string.xstation_tile_download_success)
                    val failLabel = getString(R.string.xstation_tile_download_fail)
                    requireView().findViewById<TextView>(R.id.tv_download_tile_summary).text =
                        "${progressLabel}: ${progress.progress}/${progress.total}, ${successLabel}: ${progress.done}, ${failLabel}:${progress.error}"
                    requireView().findViewById<TextView>(R.id.tv_download_tile_progress).text =
                        "${progress.percent}%"
                }
            }

            // The toast is shown outside safeUI, and the map is redrawn so whatever reached the
            // cache is displayed.
            override fun onFailed(e: Throwable) {
                val message = getString(R.string.xstation_tile_download_fail)
                kit.showToast("${message}, ${e.message}")
                safeUI {
                    mapView?.invalidate()
                }
            }

            override fun onCompleted(progress: DsmDownloader.Progress) {
                safeUI {
                    mapView?.invalidate()
                }
                // Mode 3 chains the DSM download using the fragment's task and dsmZoom; other
                // modes end here.
                if (flightTask.mode == 3) { // DSM
                    downloadDsm(flightTask, dsmZoom)
                } else {
                    safeUI {
                        // The cancel button keeps its click handler, so pressing the relabeled
                        // button still stops the downloaders and dismisses the dialog.
                        requireView().findViewById<Button>(R.id.btn_cancel).text = getString(R.string.xstation_tile_download_completed)
                    }
                }
            }
        })
        tileDownloader?.start()
    }

    @SuppressLint("SetTextI18n")
    internal fun downloadDsm(task: FlightTaskNew, zoom: Int) {
        // Repeats the button swap from downloadTile, so the controls are correct even when this is
        // called without a tile download first.
        requireView().findViewById<Button>(R.id.btn_start).visibility = View.GONE
        requireView().findViewById<Button>(R.id.btn_cancel).visibility = View.VISIBLE
        requireView().findViewById<ImageButton>(R.id.btn_close).visibility = View.GONE
        requireView().findViewById<ProgressBar>(R.id.pb_download_dsm).visibility = View.VISIBLE
        requireView().findViewById<ProgressBar>(R.id.pb_download_dsm).progress = 0

        // DSM data is written under dsmDir, the app's external files directory plus "dsm", fixed
        // when the fragment is created.
        dsmDownloader = DsmDownloader(task, zoom, dsmDir, object : DsmDownloader.Callback {
            override fun onStarted() {

            }

            override fun onProgress(progress: DsmDownloader.Progress) {
                safeUI {
                    requireView().findViewById<ProgressBar>(R.id.pb_download_dsm).progress = progress.percent
                    val progressLabel = getString(R.string.xstation_tile_download_process)
                    val successLabel = getString(R.string.xstation_tile_download_success)
                    val failLabel = getString(R.string.xstation_tile_download_fail)
                    requireView().findViewById<TextView>(R.id.tv_download_dsm_summary).text =
                        "${progressLabel}: ${progress.progress}/${progress.total}, ${successLabel}: ${progress.done}, ${failLabel}:${progress.error}"
                    requireView().findViewById<TextView>(R.id.tv_download_dsm_progress).text =
                        "${progress.percent}%"
                }
            }

            override fun onFailed(e: Throwable) {
                val message = getString(R.string.xstation_tile_download_fail)
                kit.showToast("${message}, ${e.message}")
                safeUI {
                    mapView?.invalidate()
                }
            }

            // End of the chain: the map is refreshed and the cancel button is relabeled as
            // completed.
            override fun onCompleted(progress: DsmDownloader.Progress) {
                safeUI {
                    mapView?.invalidate()
                    requireView().findViewById<Button>(R.id.btn_cancel).text = getString(R.string.xstation_tile_download_completed)
                }
            }
        })

        dsmDownloader?.start()
    }

    /**
     * Must be called before the dialog is shown.
     */
    fun setFlightTask(flightTask: FlightTaskNew) {
        this.flightTask = flightTask
    }
}
