// Stand-in for the unserved MaterialFilePicker library (com.nbsp.materialfilepicker): only what this app calls.
package com.nbsp.materialfilepicker.ui

import android.app.Activity
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.Environment
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.TextView
import java.io.File
import java.util.regex.Pattern

/**
 * A file browser built in code: it starts at the external storage root, lists folders (first)
 * and the files whose name matches the filter, opens a folder on tap, and on tapping a file
 * returns RESULT_OK with its absolute path under [RESULT_FILE_PATH]. Back goes up one folder,
 * or cancels at the root.
 */
class FilePickerActivity : Activity() {

    companion object {
        const val RESULT_FILE_PATH = "result_file_path"
        internal const val ARG_FILTER = "arg_filter"
        private const val PARENT = ".."
    }

    private lateinit var root: File
    private lateinit var current: File
    private var filter: Pattern? = null
    private lateinit var header: TextView
    private lateinit var listView: ListView
    private var entries: List<File?> = emptyList()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        filter = intent.getSerializableExtra(ARG_FILTER) as? Pattern
        root = Environment.getExternalStorageDirectory()

        val density = resources.displayMetrics.density
        val pad = (16 * density).toInt()
        header = TextView(this).apply {
            setPadding(pad, pad, pad, pad)
            setTypeface(typeface, Typeface.BOLD)
        }
        listView = ListView(this)
        listView.setOnItemClickListener { _, _, position, _ -> onPicked(entries[position]) }
        val content = LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(header, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT))
            addView(listView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        }
        setContentView(content)

        val start = savedInstanceState?.getString(RESULT_FILE_PATH)?.let { File(it) }
        show(if (start != null && start.isDirectory) start else root)
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putString(RESULT_FILE_PATH, current.absolutePath)
    }

    private fun show(dir: File) {
        current = dir
        header.text = dir.absolutePath
        val children = dir.listFiles()?.filter { !it.isHidden } ?: emptyList()
        val dirs = children.filter { it.isDirectory }.sortedBy { it.name.lowercase() }
        val files = children.filter { it.isFile && (filter?.matcher(it.name)?.matches() ?: true) }
            .sortedBy { it.name.lowercase() }
        entries = (if (dir != root && dir.parentFile != null) listOf<File?>(null) else emptyList()) + dirs + files
        val names = entries.map { f -> if (f == null) PARENT else if (f.isDirectory) f.name + "/" else f.name }
        listView.adapter = ArrayAdapter(this, android.R.layout.simple_list_item_1, names)
    }

    private fun onPicked(file: File?) {
        when {
            file == null -> current.parentFile?.let { show(it) }
            file.isDirectory -> show(file)
            else -> {
                setResult(RESULT_OK, Intent().putExtra(RESULT_FILE_PATH, file.absolutePath))
                finish()
            }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onBackPressed() {
        val parent = current.parentFile
        if (current != root && parent != null) show(parent) else super.onBackPressed()
    }
}
