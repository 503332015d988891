/*
 * Shows a full-screen dialog that browses folders below a top directory and hands back the file
 * the user taps. onStart resolves topPath and currentPath. gotoPath then lists the current
 * directory by name into FileAdapter and refreshes the breadcrumb text and the folder-up button.
 * Tapping a directory calls gotoPath again. In single mode a tapped file goes to onFileSelected
 * and closes the dialog; otherwise the row is marked and the file goes to onFilesSelected.
 * currentPath is the state that gotoPath, the folder-up button and the breadcrumbs share.
 */
package com.ralranix.agri.base.widget.dialog

import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.xa.xdk.R
import com.ralranix.agri.base.adapter.OnSimpleItemTouchListener
import com.ralranix.agri.base.adapter.RVHolder
import com.ralranix.agri.base.adapter.XAdapter
import com.ralranix.agri.common.utils.UnixTimeUtil
import java.io.File

class FilePickerDialog : CommonDialog<FilePickerDialog>() {

    /**
     * 顶层路径，默认是应用缓存区域，即 /sdcard/Android/data/<PACGKAGE_NAME>/files
     * 当路径为 "" 时，自动使用默认路径
     */
    var topPath: String = ""

    /**
     * 当前路径
     */
    var currentPath: String? = null

    var showBreadCrumbs: Boolean = true
    /**
     * These flags only toggle visibility, and the folder-up button is also hidden whenever
     * currentPath equals topPath.
     */
    var showFolderUp: Boolean = true
    /**
     * When true, tapping a file passes it to onFileSelected and dismisses the dialog; when false,
     * the row is marked selected and onFilesSelected gets that one file per tap while the dialog
     * stays open.
     */
    var singleMode: Boolean = true
    var onFileSelected: ((File) -> Unit)? = null
    var onFilesSelected: ((File) -> Unit)? = null

    /**
     * Holds one Item per entry of the current directory; gotoPath replaces its data and the click
     * handler reads rows back by position.
     */
    val fileAdapter = FileAdapter()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.base_dialog_filepicker)
        setFullScreen()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireView().findViewById<ImageButton>(R.id.btn_back).setOnClickListener {
            dismiss()
        }

        val itemDecoration = ResourcesCompat.getDrawable(resources, R.drawable.base_shape_divider_item, null)
        requireView().findViewById<ImageView>(R.id.btn_folder_up).setOnClickListener {
            // This is a plain string comparison, so going up stops at exactly topPath; a null
            // parent, as for a filesystem root, is dropped by gotoPath.
            if (currentPath == topPath) return@setOnClickListener
            currentPath?.let { gotoPath(File(it).parent) }
        }
        val rvTree = view.findViewById<RecyclerView>(R.id.rv_tree)
        rvTree.layoutManager = LinearLayoutManager(view.context, RecyclerView.VERTICAL, false)
        DividerItemDecoration(view.context, RecyclerView.VERTICAL).apply {
            setDrawable(itemDecoration!!)
            rvTree.addItemDecoration(this)
        }
        rvTree.addOnItemTouchListener(OnSimpleItemTouchListener(view.context, object : OnSimpleItemTouchListener.OnItemTouchListener {
            override fun onItemClick(view: View, position: Int) {
                val item = fileAdapter.getItem(position)
                // Back rows and rows without a file do nothing when tapped.
                if (item == null || item.isBack || item.file == null) return
                val file = item.file!!
                // Rows are captured when gotoPath runs, so the file is checked again at tap time
                // in case it was removed since.
                if (!file.exists()) {
                    Toast.makeText(view.context, "File '${file.name}' was not exist", Toast.LENGTH_LONG).show()
                    return
                }
                if (file.isDirectory) {
                    gotoPath(file.absolutePath)
                } else if (singleMode) {
                    onFileSelected?.invoke(file)
                    dismiss()
                } else {
                    // In multi-select mode a file click marks the row and reports the file; it does
                    // not dismiss the dialog.
                    fileAdapter.selector.setSelected(position, true)
                    onFilesSelected?.invoke(file)
                }
            }

            override fun onItemLongClick(view: View, position: Int) {
            }
        }))
        rvTree.adapter = fileAdapter

        // This runs before onStart has resolved topPath and currentPath; the gotoPath call in
        // onStart runs it again with the final values.
        updateBreadCrumbs()
    }

    private fun updateBreadCrumbs() {
        requireView().findViewById<ImageView>(R.id.btn_folder_up).visibility =
            if (showFolderUp && currentPath != topPath) View.VISIBLE else View.GONE
        requireView().findViewById<TextView>(R.id.tv_breadcrumbs).apply {
            // Shows the path relative to the app's external files directory: that directory plus
            // /docs gives sdcard/docs, and the directory itself gives sdcard/.
            text = "sdcard${getBreadCrumbs(currentPath)}"
            visibility = if (showBreadCrumbs) View.VISIBLE else View.GONE
        }
    }

    override fun onStart() {
        super.onStart()
        if (topPath.isEmpty()) {
            // An empty topPath means the app's external files directory, which needs a Context and
            // so is resolved here.
            topPath = requireContext().getExternalFilesDir("")!!.absolutePath
        }
        if (currentPath == null) {
            currentPath = topPath
        }
        // This is a string prefix test: with topPath /a/b/c and currentPath /a/b, currentPath is
        // an ancestor and is moved down to /a/b/c, so browsing never starts above topPath.
        if (topPath != currentPath && topPath.startsWith(currentPath!!)) {
            currentPath = topPath
        }
        gotoPath(currentPath)
    }

    private fun gotoPath(path: String?) {
        if (path == null) return
        val file = File(path)
        // A null, missing or non-directory path leaves currentPath and the listing unchanged.
        if (!file.isDirectory) return
        val data = ArrayList<Item>()
        file.listFiles()?.run {
            // Folders and files are mixed and ordered only by name, using case-sensitive String
            // ordering, so "B" sorts before "a".
            this.sortedBy { it.name }.map {
                Item().apply {
                    this.file = it
                }
            }
        }?.apply {
            // An empty directory still reaches setData with an empty list, which clears the
            // previous rows.
            if (this.isNotEmpty()) {
                data.addAll(this)
            }
            fileAdapter.setData(data)
        }

        // currentPath is set only after the directory check, so the folder-up test and the
        // breadcrumbs follow the last directory reached.
        currentPath = path
        updateBreadCrumbs()
    }

    private fun getBreadCrumbs(path: String?): String {
        if (path.isNullOrEmpty()) return ""
        // The path is measured against the external files directory rather than topPath, and a
        // path outside it is returned whole.
        val dir = requireContext().getExternalFilesDir("")!!.absolutePath
        if (path == dir) return "/"
        return path.removePrefix(dir)
    }

    /**
     * Each instance is one FileAdapter row: either a back row made by createBack or a row wrapping
     * a File.
     */
    class Item {
        companion object {
            /**
             * 返回上级目录
             * */
            fun createBack(): Item {
                val item = Item()
                item.isBack = true
                return item
            }
        }

        // 是否是返回上级目录 item
        var isBack: Boolean = false

        var file: File? = null
    }

    /**
     * Binds a string to tv_name and shows [error] when the model is null.
     */
    class BreadcrumbsAdapter : XAdapter<String, RVHolder>(R.layout.base_dialog_filepicker_breadcrumb_item) {
        override fun fillData(rvHolder: RVHolder, position: Int, model: String?) {
            super.fillData(rvHolder, position, model)
            rvHolder.getView<TextView>(R.id.tv_name)?.apply {
                model?.run {
                    text = this
                } ?: run {
                    text = "[error]"
                }
            }
        }
    }

    class FileAdapter : XAdapter<Item, RVHolder>(R.layout.base_dialog_filepicker_item) {

        override fun fillData(rvHolder: RVHolder, position: Int, model: Item?) {
            super.fillData(rvHolder, position, model)
            model?.run {
                // The row is bound only when all four views exist in its layout.
                rvHolder.getView<TextView>(R.id.tv_name)?.apply tvName@{
                    rvHolder.getView<TextView>(R.id.tv_summary)?.apply tvSummary@{
                        rvHolder.getView<ImageView>(R.id.iv_icon)?.apply ivIcon@{
                            rvHolder.getView<ImageView>(R.id.btn_next)?.apply btnNext@{
                                if (isBack) {
                                    this@tvName.text = "上一级目录"
                                    this@tvSummary.text = ""
                                    this@ivIcon.visibility = View.GONE
                                    this@btnNext.visibility = View.GONE
                                } else if (file != null) {
                                    this@tvName.text = file!!.name
                                    // lastModified is in milliseconds and UnixTimeUtil receives
                                    // seconds, so 1700000000123 becomes 1700000000.
                                    val tm = file!!.lastModified() / 1000
                                    this@tvSummary.text = UnixTimeUtil.toLongDateString(tm)
                                    if (file!!.isDirectory) {
                                        this@ivIcon.setImageResource(R.drawable.base_ic_folder)
                                        this@ivIcon.visibility = View.VISIBLE
                                        this@btnNext.visibility = View.VISIBLE
                                    } else {
                                        this@ivIcon.setImageResource(R.drawable.base_ic_file)
                                        this@ivIcon.visibility = View.VISIBLE
                                        this@btnNext.visibility = View.GONE
                                    }
                                } else {
                                    this@tvName.text = "[error]"
                                    this@tvSummary.text = "[unknown file]"
                                    this@ivIcon.visibility = View.GONE
                                    this@btnNext.visibility = View.GONE
                                }
                            }
                        }
                    }
                }
            }
        }

    }

}
