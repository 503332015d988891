/*
 * Backs a list of invoice images that always ends with one extra tile for adding a picture.
 * Callers hand a list of InvoiceImage to setData, and each entry is shown in one of two ways: from
 * its local file when imagePath is set, or from a thumbnail URL. That URL is either already cached
 * on the entry or fetched by its resource key in a coroutine, whose Job is recorded so stopJobs
 * can cancel lookups still pending. Taps on an image, on its delete icon or on the add tile go to
 * the OnItemClickListener set by the host, which decides how the list changes.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.bumptech.glide.Glide
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.network.ActivationNetService

import java.io.File

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.async
import kotlinx.coroutines.launch

import okhttp3.FormBody

class ImageAdapter() : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private var mListener: OnItemClickListener? = null

    /**
     * Holds the list the caller passed in, not a copy, so the caller and this adapter share the
     * same entries and their urlInfo caches.
     */
    private var dataList = mutableListOf<InvoiceImage>()

    /**
     * Coroutines started by onBindViewHolder for URL lookups; they pile up across binds until
     * stopJobs cancels and forgets them.
     */
    private val jobList =  mutableListOf<Job>()

    /**
     * Replaces the whole list and rebinds every row, including the trailing add tile.
     */
    fun setData(dataPathList: MutableList<InvoiceImage>){
        dataList = dataPathList
        notifyDataSetChanged()
    }

    /**
     * Cancels every pending URL lookup and empties jobList. A lookup cancelled before it finishes
     * leaves its entry's urlInfo empty, so a later bind requests it again.
     */
    fun stopJobs() {
        for (job in jobList) {
            job.cancel()
        }
        jobList.clear()
    }

    companion object {
        const val IMAGE_ITEM: Int = 1
        const val ADD_ITEM: Int = 2
    }

    override fun getItemCount(): Int {
        // One more than the data size, for the trailing add tile: three images give four items,
        // positions 0–2 images and 3 the add tile, and an empty list still shows the add tile.
        return dataList.size + 1
    }

    override fun getItemViewType(position: Int): Int {
        // Only the last position is the add tile, so every image position equals its dataList
        // index.
        return if (position == itemCount - 1) {
            ADD_ITEM
        } else {
            IMAGE_ITEM
        }
    }

    /**
     * 设置条目点击监听
     */
    fun setOnItemClickListener(listener: OnItemClickListener) {
        mListener = listener
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        return if (viewType == ADD_ITEM) {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.invoice_image_add_item, parent, false)
            return AddViewHolder(view)
        } else {
            val view =
                LayoutInflater.from(parent.context).inflate(R.layout.invoice_image_item, parent, false)
            return ImageViewHolder(view)
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is ImageViewHolder){
            // Safe to index because the only position past the list's end is the add tile, which
            // binds an AddViewHolder instead.
            val data = dataList[position]
            // A local file path takes priority over the remote key; if that file no longer exists,
            // nothing is loaded into the view.
            if(data.imagePath != null){
                if (File(data.imagePath!!).exists()) {
                    Glide.with(holder.itemView.context)
                        .load(File(data.imagePath!!))
                        .centerCrop()
                        .into(holder.upload_image)
                }
            }else if(data.imageKey != null){
                // urlInfo works as a per-entry cache: once filled, later binds load the first
                // thumbnail with no new request.
                if(data.urlInfo.isNotEmpty()){
                    Glide.with(holder.itemView.context)
                        .load(data.urlInfo[0].thumb_url)
                        .centerCrop()
                        .into(holder.upload_image)
                }else{
                    // The request runs on the IO dispatcher while the result is handled back on
                    // the main thread, where the view is updated. Any exception becomes null, and
                    // the coroutine then ends without changing anything.
                    val job = MainScope().launch {
                        val response = async(Dispatchers.IO) {
                            try {
                                // Sends the key as a single res_uids[] form field.
                                val requestBody = FormBody.Builder()
                                    .add("res_uids[]", data.imageKey!!)
                                    .build()
                                ActivationNetService.getInvoiceService().queryResourceUrls(requestBody)
                            } catch (e: Exception) {
                                null
                            }
                        }.await() ?: return@launch

                        // Only a 200 status with non-null data fills the cache; an empty returned
                        // list is stored but loads no image.
                        if (response.status == 200) {
                            if (response.data != null) {
                                data.urlInfo = response.data!!.toMutableList()
                                if (data.urlInfo.isNotEmpty()) {
                                    Glide.with(holder.itemView.context)
                                        .load(data.urlInfo[0].thumb_url)
                                        .centerCrop()
                                        .into(holder.upload_image)
                                }
                            }
                        }
                    }
                    // Recorded so stopJobs can cancel this lookup.
                    jobList.add(job)
                }
            }
            // These listeners capture the entry and position as they were at this bind.
            holder.upload_image.setOnClickListener {
                mListener?.onItemClick(data, position)
            }
            holder.image_delete.setOnClickListener {
                mListener?.onItemDelete(data, position)
            }
        }else if(holder is AddViewHolder){
            holder.add_picture_btn.setOnClickListener {
                mListener?.onAddClick()
            }
        }
    }

    class ImageViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var upload_image: ImageView

        var image_delete: ImageView

        init {
            upload_image = v.findViewById(R.id.upload_image)
            image_delete = v.findViewById(R.id.image_delete)
        }
    }

    class AddViewHolder(v: View) : RecyclerView.ViewHolder(v) {
        var add_picture_btn: TextView

        init {
            add_picture_btn = v.findViewById(R.id.add_picture_btn)
        }
    }

    interface OnItemClickListener {
        fun onItemClick(path: InvoiceImage, position: Int)

        fun onAddClick()

        fun onItemDelete(path: InvoiceImage, position: Int)
    }
}
