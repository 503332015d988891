/*
 * Drives the screen for adding or editing one invoice record: the user picks an electronic general
 * invoice or a VAT special invoice, fills in company and bank fields and, for the VAT type,
 * attaches proof images. Images come from the camera or a gallery picker, are uploaded through the
 * view model, and are kept in invoiceImageList, which the grid adapter shows and whose stored keys
 * become the saved record's image list. When a bean arrives under the "invoice_bean" argument, its
 * fields fill the form and any of its image keys not yet held are looked up through the view
 * model. Saving checks the visible form, builds a new InvoiceBean that keeps the edited record's
 * guid, and pops back on success.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.view.View
import android.widget.EditText
import androidx.core.content.FileProvider
import androidx.lifecycle.lifecycleScope
import androidx.navigation.findNavController
import androidx.recyclerview.widget.GridLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.entity.InvoiceImage
import com.ralranix.deviceactivation.network.bean.InvoiceBean
import com.ralranix.deviceactivation.ui.fragment.invoice.adapter.ImageAdapter
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.ImageDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.UploadDialogBuilder
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.UploadImageSelectDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel.AddInvoiceViewModel
import com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel.UploadListListener
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.dialog.ActivationDialog
import com.ralranix.matisse.Matisse
import com.ralranix.matisse.MimeType
import com.ralranix.matisse.engine.impl.GlideEngine
import java.io.File
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.android.synthetic.main.fragment_add_invoice.view.*
import kotlinx.coroutines.launch

/**
 * 添加或编辑发票信息页面
 * */
class AddInvoiceFragment : BaseFragment<AddInvoiceViewModel>() {
    /**
     * Selected invoice kind as used by updateView and saveData: 0 is the electronic general
     * invoice and 1 is the VAT special invoice; editing overwrites it from the incoming bean.
     */
    private var invoiceType = 0
    /**
     * Target file for the camera app, kept as a field because it is only read back in
     * onActivityResult after the camera activity returns.
     */
    private var imageFile: File? = null
    /**
     * URI handed to the camera as EXTRA_OUTPUT; it points at imageFile, either through
     * FileProvider or as a plain file URI depending on the SDK level.
     */
    private var mImageUri: Uri? = null
    /**
     * Public Pictures directory on external storage, where createImageFile places camera shots.
     */
    private val BASE_DIR = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).absolutePath
    /**
     * Built once on the first upload progress event and reused, so later progress calls update the
     * same dialog instead of stacking new ones.
     */
    private var dialogBuilder: UploadDialogBuilder? = null
    /**
     * Non-null only in edit mode; its guid is copied into the saved bean so the save targets the
     * existing record, and an empty guid is sent when adding.
     */
    private var editInvoice: InvoiceBean? = null

    internal var mUploadDialog: ActivationDialog? = null
    /**
     * Displays invoiceImageList in the proof image grid; after every list change the code calls
     * notifyDataSetChanged on it.
     */
    internal var mImageAdapter: ImageAdapter = ImageAdapter()
    /**
     * Every proof image on screen, uploaded or not; an entry with a non-null imageKey counts as
     * uploaded, and getKeyList and getFailList both scan this list.
     */
    internal var invoiceImageList: MutableList<InvoiceImage> = mutableListOf()

    companion object{
        // Request codes that let onActivityResult tell a camera result apart from a gallery picker
        // result.
        private const val CAMERA_CAPTURE_CODE = 1001
        private const val REQUEST_CODE_CHOOSE = 1002
        private const val MAX_IMAGE_SIZE = 6//增值税图片最多6张
    }

    override fun getLayoutId() = R.layout.fragment_add_invoice

    override fun providerVMClass() = AddInvoiceViewModel::class.java

    override fun initView(rootView: View) {
        super.initView(rootView)
        // Back arrow pops this fragment off the navigation stack without saving.
        rootView.top_bar.setLeftImageListener {
            it.findNavController().popBackStack()
        }
        initInvoiceTypeRadio()
        initGeneralInvoiceTypeRadio()
        rootView.prove_example_btn.setOnClickListener {
            startNavigateNoOptions(
                rootView.prove_example_btn,
                R.id.navi_invoiceadd_to_vatprove,
                null
            )
        }
        rootView.vat_sure_btn.setOnClickListener {
            startNavigateNoOptions(
                rootView.vat_sure_btn,
                R.id.navi_invoiceadd_to_vatintroduce,
                null
            )
        }
        rootView.top_save_btn.setOnClickListener {
            saveData()
        }
        // Tapping the label text toggles the agreement box, which saveData requires to be checked
        // for a VAT invoice.
        rootView.vat_sure_check_text.setOnClickListener {
            rootView.vat_sure_check.isChecked = !rootView.vat_sure_check.isChecked
        }
        rootView.add_prove_picture_btn.setOnClickListener {
            // Refuses to open the picker once the list holds MAX_IMAGE_SIZE images, so no more
            // than six can be added this way.
            if (invoiceImageList.size >= MAX_IMAGE_SIZE) {
                ToastUtils.showShort(R.string.invoice_max_image_hint)
                return@setOnClickListener
            }
            showSelectImageDialog()
        }
        //图片选择，以及删除
        mImageAdapter.setOnItemClickListener(object : ImageAdapter.OnItemClickListener {
            override fun onItemClick(invoiceImage: InvoiceImage, position: Int) {
                ImageDialog(requireActivity(), invoiceImage).show()
            }

            // Asks for confirmation, then removes the item by equality, refreshes the grid and
            // rewrites the counter, e.g. removing one of five images shows "(4/6)".
            override fun onItemDelete(path: InvoiceImage, position: Int) {
                ActivationDialog.Builder(requireContext())
                    .setMessage(ResUtil.getString(R.string.delete_image_confirm))
                    .setLeftText(ResUtil.getString(R.string.str_cancel))
                    .setLeftListener { dialog, _ ->
                        dialog.dismiss()
                    }
                    .setRightText(ResUtil.getString(R.string.str_sure))
                    .setRightListener { dialog, _ ->
                        dialog.dismiss()
                        invoiceImageList.remove(path)
                        mImageAdapter.notifyDataSetChanged()
                        requireView().prove_picture_count.text = "(${invoiceImageList.size}/${MAX_IMAGE_SIZE})"
                    }.create().show()
            }

            // The grid's add tile follows the same six-image limit as the add button above.
            override fun onAddClick() {
                if (invoiceImageList.size >= MAX_IMAGE_SIZE) {
                    ToastUtils.showShort(R.string.invoice_max_image_hint)
                    return
                }
                showSelectImageDialog()
            }

        })
        initImageRv()
    }

    private fun initImageRv() {
        // Four columns per row in the proof image grid.
        requireView().prove_picture_rv.layoutManager = GridLayoutManager(requireContext(), 4)
        requireView().prove_picture_rv.adapter = mImageAdapter
    }

    /**
     * Offers camera or gallery; each choice launches an activity whose result comes back to
     * onActivityResult under its own request code.
     */
    internal fun showSelectImageDialog() {
        val dialog = UploadImageSelectDialog(requireContext(), object :

            UploadImageSelectDialog.UploadImageSelectListener {
            override fun onCameraCapture() {
                val cameraIntent = Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                // Only builds a file and launches the camera if some activity can handle the
                // capture intent; otherwise the tap does nothing.
                if (cameraIntent.resolveActivity(requireActivity().packageManager) != null) {
                    imageFile = createImageFile()
                    // If createImageFile returned null because of an IOException, the camera is
                    // not started.
                    imageFile?.let {
                        // From API 24, file URIs passed to another app throw
                        // FileUriExposedException, so a FileProvider content URI is used; the
                        // authority string must match the provider declared for the app.
                        if (Build.VERSION.SDK_INT >= 24) {
                            mImageUri = FileProvider.getUriForFile(
                                requireContext(),
                                "com.ralranix.deviceactivation.provider",
                                it
                            )
                        } else {
                            mImageUri = Uri.fromFile(imageFile)
                        }
                        // The camera writes the full-size photo into mImageUri instead of
                        // returning a thumbnail, which is why onActivityResult checks imageFile on
                        // disk.
                        cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, mImageUri)
                        startActivityForResult(cameraIntent, CAMERA_CAPTURE_CODE)
                    }

                }
            }

            @SuppressLint("RestrictedApi")
            override fun onGallerySelect() {
                // The picker only allows the slots that remain, e.g. with two images already in
                // the list, maxSelectable is 6 - 2 = 4.
                Matisse.from(this@AddInvoiceFragment)
                    .choose(MimeType.ofImage())
                    .countable(true)
                    .maxSelectable(MAX_IMAGE_SIZE - invoiceImageList.size)
                    .gridExpectedSize(resources.getDimensionPixelSize(R.dimen.grid_expected_size))
                    .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
                    .thumbnailScale(0.85f)
                    .imageEngine(GlideEngine())
                    .setOnSelectedListener { uriList, pathList ->
                        LogUtils.d("onSelected: pathList=$pathList")

                    }
                    .originalEnable(true)
                    .maxOriginalSize(10)
                    .autoHideToolbarOnSingleTap(true)
                    .setOnCheckedListener { isChecked -> LogUtils.e("onCheck: isChecked=$isChecked") }
                    .forResult(REQUEST_CODE_CHOOSE)
            }
        })
        dialog.create().show()
    }

    /**
     * Builds a uniquely named JPEG file in BASE_DIR for the camera to write into; it returns null
     * on IOException, which keeps the camera from starting.
     */
    private fun createImageFile(): File? {
        //文件前缀
        val timeStamp = SimpleDateFormat("yyyyMMdd_HHmmss").format(Date())
        // createTempFile appends its own unique digits after this prefix, so two shots in the same
        // second still get distinct names.
        val imageFileName = "JPEG_${timeStamp}_"
        val storageDir = File(BASE_DIR)
        var image: File? = null
        try {
            //目录创建
            if (!storageDir.exists()) {
                // mkdirs creates any missing parents; its boolean result is not checked, so a
                // failure shows up as the IOException from createTempFile.
                storageDir.mkdirs()
            }
            //文件
            image = File.createTempFile(imageFileName, ".jpg", storageDir)
        } catch (e: IOException) {
            e.printStackTrace()
        }
        return image
    }

    /**
     * Binds the adapter to invoiceImageList in every branch, loads the bean being edited from the
     * arguments and asks the view model only for image keys the list does not yet hold.
     */
    override fun initData() {
        super.initData()
        initLoadingData()
        if (arguments != null) {
            // Edit mode is entered only when the caller passed a bean under this key; a missing
            // bean falls through to the run block below.
            editInvoice = arguments?.getParcelable("invoice_bean")
            editInvoice?.apply {
                invoiceType = this.invoice_type
                // With an empty st_img, the query does not run here, and
                // initData goes straight on to updateView.
                mImageAdapter.setData(invoiceImageList)
                if (this.st_img.isNotEmpty()) {
                    //只查询列表中还没有的图片
                    val keyList = mutableListOf<String>()
                    // Filters out keys already present, e.g. st_img of three keys where one is
                    // already held yields a two-key query.
                    this.st_img.forEach { key ->
                        if (!isExist(key)) {
                            keyList.add(key)
                        }
                    }
                    if (keyList.isEmpty()) {
                        return
                    }
                    mViewModel?.queryQiniuResource(
                        keyList,
                        object : ResultListener<List<InvoiceImage>> {
                            // Appends the fetched images, rebinds the adapter and rewrites the
                            // counter, e.g. three fetched images show "(3/6)".
                            override fun onResult(data: List<InvoiceImage>) {
                                invoiceImageList.addAll(data)
                                mImageAdapter.setData(invoiceImageList)
                                mImageAdapter.notifyDataSetChanged()
                                requireView().prove_picture_count.text =
                                    "(${invoiceImageList.size}/${MAX_IMAGE_SIZE})"
                            }

                            // On a failed lookup the list stays as it was and only a toast is
                            // shown.
                            override fun onError(errorCode: Int, errorMsg: String) {
                                LogUtils.e("获取资源文件失败" + errorMsg)
                                ToastUtils.showShort(R.string.failed_to_get_file)
                            }


                        })
                }
            } ?: kotlin.run {
                mImageAdapter.setData(invoiceImageList)
                mImageAdapter.notifyDataSetChanged()
                requireView().prove_picture_count.text = "(${invoiceImageList.size}/${MAX_IMAGE_SIZE})"
            }
        } else {
            mImageAdapter.setData(invoiceImageList)
            mImageAdapter.notifyDataSetChanged()
        }
        // Sets the type radio and, in edit mode, fills the form fields from editInvoice.
        updateView()
    }

    /**
     * Scans invoiceImageList in order and returns true on the first entry whose imageKey equals
     * key; the scan stops and returns false at the first entry without a key, so entries after it
     * are never compared.
     */
    private fun isExist(key: String): Boolean {
        invoiceImageList.forEach { image ->
            image.imageKey ?: kotlin.run {
                return false
            }
            if (key == image.imageKey) {
                return true
            }
        }
        return false
    }

    /**
     * Checking a radio button fires the group listener set in initInvoiceTypeRadio, which switches
     * the visible form section, so that listener must already be registered.
     */
    private fun updateView(){
        when(invoiceType){
            0 -> requireView().invoice_type_radio_group.check(requireView().electronic_general_invoice_radio.id)
           1 -> requireView().invoice_type_radio_group.check(requireView().vat_special_invoice_radio.id)
        }

        // In add mode only the radio selection is set; the text fields stay empty.
        editInvoice?:  return

        // Fields go into the section that matches the bean's own type, each type having its own
        // set of edit texts and its own default switch.
        when(editInvoice?.invoice_type){
            0 -> {
                requireView().general_company_edit.setText(editInvoice?.header)
                requireView().general_company_id_edit.setText(editInvoice?.taxpayer_no)
                requireView().general_bank_edit.setText(editInvoice?.bank_name)
                requireView().general_bank_number_edit.setText(editInvoice?.bank_account)
                requireView().general_company_address_edit.setText(editInvoice?.company_address)
                requireView().general_company_phone_edit.setText(editInvoice?.company_phone)
                // A null default flag shows the switch off.
                requireView().electronic_default_invoice_switch.isChecked = editInvoice?.default ?: false
            }
            1 -> {
                requireView().vat_company_edit.setText(editInvoice?.header)
                requireView().vat_company_id_edit.setText(editInvoice?.taxpayer_no)
                requireView().vat_bank_edit.setText(editInvoice?.bank_name)
                requireView().vat_bank_number_edit.setText(editInvoice?.bank_account)
                requireView().vat_company_address_edit.setText(editInvoice?.company_address)
                requireView().vat_company_phone_edit.setText(editInvoice?.company_phone)
                requireView().vat_default_invoice_switch.isChecked = editInvoice?.default ?: false
            }
        }
    }

    /**
     * Shows exactly one of the two form sections to match the checked type; notifying the adapter
     * first redraws the image grid after the layout switch.
     */
    private fun initInvoiceTypeRadio() {
        requireView().invoice_type_radio_group.setOnCheckedChangeListener { _, checkedId ->//顶部radio选择
            mImageAdapter.notifyDataSetChanged()//选择完notify刷新
            when (checkedId) {
                requireView().electronic_general_invoice_radio.id -> { // changed checked-item
                    requireView().electronic_general_invoice_layout.visibility = View.VISIBLE
                    requireView().vat_special_invoice_layout.visibility = View.GONE
                }
                requireView().vat_special_invoice_radio.id -> { // changed checked-item
                    requireView().electronic_general_invoice_layout.visibility = View.GONE
                    requireView().vat_special_invoice_layout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Within the electronic section, bolds the chosen payer type's label and shows only that
     * type's input layout.
     */
    private fun initGeneralInvoiceTypeRadio() {
        requireView().insure_type_radio_group.setOnCheckedChangeListener { _, checkedId -> //电子发票-投保人选择
            when (checkedId) {
                requireView().company_type_radio.id -> { // changed checked-item
                    requireView().company_type_radio.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    requireView().personage_type_radio.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    requireView().company_type_layout.visibility = View.VISIBLE
                    requireView().personage_type_layout.visibility = View.GONE
                }
                requireView().personage_type_radio.id -> { // changed checked-item
                    requireView().company_type_radio.typeface = Typeface.defaultFromStyle(Typeface.NORMAL)
                    requireView().personage_type_radio.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                    requireView().company_type_layout.visibility = View.GONE
                    requireView().personage_type_layout.visibility = View.VISIBLE
                }
            }
        }
    }

    /**
     * Reads the section of whichever type radio is checked, returns early with a toast on the
     * first failed check, and otherwise sends the built bean to the view model.
     */
    private fun saveData() {
        var newBean = InvoiceBean()
        //电子发票
        if (requireView().electronic_general_invoice_radio.isChecked) {
            // Header and taxpayer number are required for the electronic type; bank, address and
            // phone are read but may be empty.
            val company = checkEditCorrect(requireView().general_company_edit) ?: return
            val companyId = checkEditCorrect(requireView().general_company_id_edit) ?: return
            // A taxpayer number shorter than 15 characters is rejected, e.g. 14 characters stop
            // the save with an error toast.
            if (companyId.length < 15) {
                ToastUtils.showShort(ResUtil.getString(R.string.invoice_taxpayer_no_error))
                return
            }
            // Keeps the edited record's guid so the save targets it; adding a new invoice sends an
            // empty guid.
            newBean.guid = editInvoice?.guid ?: ""
            newBean.header = company
            newBean.taxpayer_no = companyId
            newBean.bank_name = getEditText(requireView().general_bank_edit)
            newBean.bank_account = getEditText(requireView().general_bank_number_edit)
            newBean.company_address = getEditText(requireView().general_company_address_edit)
            newBean.company_phone = getEditText(requireView().general_company_phone_edit)
            //前端默认 默认为false
            newBean.default = requireView().electronic_default_invoice_switch.isChecked
            //不携带图片
            newBean.st_img = mutableListOf()
            newBean.invoice_type = 0
        }
        //增值税专用发票
        else if (requireView().vat_special_invoice_radio.isChecked) {
            // For the VAT type all six text fields are required, each checked in order, and the
            // first empty one shows its own hint.
            val company = checkEditCorrect(requireView().vat_company_edit) ?: return
            val companyId = checkEditCorrect(requireView().vat_company_id_edit) ?: return
            if (companyId.length < 15) {
                ToastUtils.showShort(ResUtil.getString(R.string.invoice_taxpayer_no_error))
                return
            }
            val bank = checkEditCorrect(requireView().vat_bank_edit) ?: return
            val bankNumber = checkEditCorrect(requireView().vat_bank_number_edit) ?: return
            val companyAddresses = checkEditCorrect(requireView().vat_company_address_edit) ?: return
            val companyPhone = checkEditCorrect(requireView().vat_company_phone_edit) ?: return
            //需要同意增值发票条款的选择
            if (!requireView().vat_sure_check.isChecked) {
                ToastUtils.showShort(R.string.no_read_or_agree_vat_invoice_confirmation)
                return
            }
            val keyList = getKeyList()
            //检测文件上传错误
            if (keyList.size != invoiceImageList.size) {
                showNoUploadFileDialog()
                return
            }
            // At least one uploaded proof image is required for a VAT invoice.
            if (keyList.size < 1) { //图片数量限制
                ToastUtils.showShort(R.string.no_upload_vat_prove)
                return
            }
            newBean.guid = editInvoice?.guid ?: ""
            newBean.header = company
            newBean.taxpayer_no = companyId
            newBean.bank_name = bank
            newBean.bank_account = bankNumber
            newBean.company_address = companyAddresses
            newBean.company_phone = companyPhone
            //前端默认 默认为false
            newBean.default = requireView().vat_default_invoice_switch.isChecked
            // The image keys saved are those of invoiceImageList, in list order.
            newBean.st_img = keyList
            newBean.invoice_type = 1
        }
        //保存信息
        mViewModel?.saveInvoice(newBean,object : ResultListener<Any> {
            override fun onResult(data: Any) {
                ToastUtils.showShort(R.string.save_success)
                requireView().top_bar.findNavController().popBackStack()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                ToastUtils.showShort(ResUtil.getString(R.string.save_failed) + " $errorMsg")
            }


        })
    }

    /**
     * Offers to upload again the images that have a path but no key; if there are none, no dialog
     * is shown.
     */
    private fun showNoUploadFileDialog() {
        val failList = getFailList()
        if (failList.size > 0) {
            ActivationDialog.Builder(requireContext())
                .setMessage(ResUtil.getString(R.string.reupload_invoice_file))
                .setLeftText(ResUtil.getString(R.string.str_cancel))
                .setLeftListener { dialog, _ ->
                    dialog.dismiss()
                }
                .setRightText(ResUtil.getString(R.string.upload_file))
                .setRightListener { dialog, _ ->
                    dialog.dismiss()
                    uploadFile(failList)
                }.create().show()
        }
    }

    /**
     * Returns the trimmed text or null; an empty field toasts its own hint, so each field's hint
     * doubles as its error message, e.g. "   " trims to empty and is rejected.
     */
    private fun checkEditCorrect(editText: EditText): String? {
        val text = getEditText(editText)
        if (text.isEmpty()) {
            ToastUtils.showShort(editText.hint)
            return null
        }
        return text
    }

    /**
     * Trims surrounding spaces and turns a null Editable into an empty string.
     */
    private fun getEditText(editText: EditText) = editText.text?.toString()?.trim() ?: ""


    override fun onDestroyView() {
        super.onDestroyView()
        // Hides the keyboard when the view is torn down, so it does not stay open over the
        // previous screen.
        hideSoftInput()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        LogUtils.i("onActivityResult $requestCode")
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == CAMERA_CAPTURE_CODE
            && resultCode == Activity.RESULT_OK
        ) {
            // Nothing is done if no camera target was created before the result arrived.
            imageFile ?: return
            if (imageFile!!.exists()) {
                // Asks the media scanner to index the new photo, then uploads it as a new image
                // with only a local path.
                updatePicture()
                val image = InvoiceImage()
                image.imagePath = imageFile!!.absolutePath

                uploadFile(mutableListOf(image))
            } else {
                ToastUtils.showShort(R.string.capture_error) // 拍完照后文件不存在
            }
            LogUtils.d("imagePath ${imageFile!!.absolutePath}")
        } else if (requestCode == REQUEST_CODE_CHOOSE
            && resultCode == Activity.RESULT_OK
        ) {
            // Turns the picker result into local file paths, one InvoiceImage per path, all sent
            // in one upload batch.
            val mSelected = Matisse.obtainPathResult(data)
            LogUtils.d("mSelected: $mSelected")
            val imageList = pathListToImageList(mSelected)
            uploadFile(imageList)
        }
    }

    /**
     * Wraps each path in an InvoiceImage that has no key yet; keys are set only by updateData
     * after upload.
     */
    private fun pathListToImageList(mSelected: List<String>): List<InvoiceImage> {
        val imageList = mutableListOf<InvoiceImage>()
        mSelected.forEach {
            val image = InvoiceImage()
            image.imagePath = it
            imageList.add(image)
        }
        return imageList
    }

    /**
     * Starts the upload of the given images; progress drives the upload dialog, and finished items
     * are merged into invoiceImageList.
     */
    private fun uploadFile(pathList: List<InvoiceImage>) {
        mViewModel?.startUploadImage(pathList, object : UploadListListener {
            override fun onUploading(fileName: String, fileSize: Long, process: Double) {
                showUploadDialog(fileName, fileSize, process)
            }

            override fun onUploadingFinish(
                completeList: List<InvoiceImage>,
                failList: List<InvoiceImage>
            ) {
                for (uploadFile in completeList) {
                    // Appends an item only if the list holds neither the same object nor an
                    // unkeyed entry with the same path, so re-uploading a failed entry does not
                    // add a copy.
                    if (invoiceImageList.none { it === uploadFile || (it.imageKey == null && it.imagePath == uploadFile.imagePath) }) {
                        invoiceImageList.add(uploadFile)
                    }
                    // Copies the new key and status onto every entry with this path, whether it
                    // was just appended or already present.
                    updateData(uploadFile)
                }
                // lifecycleScope runs on the main thread, so the dialog and grid are touched
                // there; the view?. call skips the counter if the view is gone.
                lifecycleScope.launch {
                    mUploadDialog?.dismiss()
                    mImageAdapter.notifyDataSetChanged()
                    view?.prove_picture_count?.text =
                        "(${invoiceImageList.size}/${MAX_IMAGE_SIZE})"
                }
                // One failed image gets a fixed message; several get a message that includes the
                // count, e.g. 3.
                if (failList.size > 0) {
                    if (failList.size == 1) {
                        ToastUtils.showShort(ResUtil.getString(R.string.upload_invoice_image_error))
                    } else {
                        ToastUtils.showShort(
                            ResUtil.getString(
                                R.string.images_upload_error,
                                failList.size
                            )
                        )
                    }
                }
            }

            override fun onUploadingError(invoiceImage: InvoiceImage) {

            }
        })
    }

    /**
     * Matches by path ignoring nothing about case (equals with ignoreCase false), so only an exact
     * path match takes the key and upload status.
     */
    internal fun updateData(bean: InvoiceImage) {
        invoiceImageList.forEach {
            // updateData is called on each completed item after it was appended or matched to its
            // existing entry, so an entry matches it by path. Any earlier entry with the same path also takes
            // the new key and status, which clears it from getFailList.
            if (it.imagePath != null && it.imagePath.equals(bean.imagePath, false)) {
                it.imageKey = bean.imageKey
                it.uploadStatue = bean.uploadStatue
            }
        }
    }

    /**
     * An entry needs re-uploading when it has a non-empty local path but no key; entries with
     * neither are left out.
     */
    private fun getFailList(): List<InvoiceImage> {
        val failList = mutableListOf<InvoiceImage>()
        invoiceImageList.forEach {
            if (it.imageKey == null
                && it.imagePath != null
                && it.imagePath!!.length > 0
            ) {
                failList.add(it)
            }
        }
        return failList
    }

    /**
     * Called for each progress event; the builder and dialog are created on first use and then
     * reused, and each call updates the shown file name, size and progress.
     */
    internal fun showUploadDialog(fileName: String, fileSize: Long, process: Double) {
        lifecycleScope.launch {
            if (dialogBuilder == null) {
                dialogBuilder = UploadDialogBuilder(requireContext())
                mUploadDialog = dialogBuilder!!.create()
            }
            // Rebuilds the dialog from the kept builder if the dialog reference was cleared.
            if (mUploadDialog == null) {
                mUploadDialog = dialogBuilder?.create()
            }
            dialogBuilder?.updateInfo(fileName, fileSize, process)
            mUploadDialog?.show()
        }
    }

    /**
     * Collects the non-null keys in list order; saveData compares its size with the list size to
     * find images still without a key.
     */
    private fun getKeyList(): MutableList<String> {
        val keyList = mutableListOf<String>()
        invoiceImageList.forEach {
            if (it.imageKey != null) {
                keyList.add(it.imageKey!!)
            }
        }
        return keyList
    }

    /**
     * Sends the scan broadcast through the application context with a file URI for imageFile, so
     * the photo appears in the public Pictures collection.
     */
    private fun updatePicture() {
        val uri = Uri.fromFile(imageFile)
        val intent = Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri)
        ActivationUtil.app.sendBroadcast(intent)
    }

}
