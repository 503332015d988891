/*
 * Screen for creating or editing a receiving address. initData may read an AddressBean from the
 * fragment arguments and prefill the inputs, which puts it in edit mode. Tapping the city field
 * opens CityAddressDialog, which sets both mAreaBean and the displayed area text. saveAddress
 * checks the inputs, builds a new AddressBean from them plus mAreaBean and the old guid, and
 * passes it to the view model. On success the screen pops itself off the navigation back stack.
 */
package com.ralranix.deviceactivation.ui.fragment.invoice

import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.navigation.findNavController
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.ToastUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.base.BaseFragment
import com.ralranix.deviceactivation.base.interface_.ResultListener
import com.ralranix.deviceactivation.network.bean.AddressBean
import com.ralranix.deviceactivation.network.bean.AreaInfo
import com.ralranix.deviceactivation.ui.fragment.invoice.dialog.CityAddressDialog
import com.ralranix.deviceactivation.ui.fragment.invoice.viewmodel.AddAddressViewModel
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.widget.ActivationTopBar

class AddAddressFragment : BaseFragment<AddAddressViewModel>() {


    override fun getLayoutId(): Int {
        return R.layout.fragment_add_receive_address
    }

    override fun providerVMClass() = AddAddressViewModel::class.java

    override fun initView(view: View) {
        super.initView(view)
        requireView().findViewById<ActivationTopBar>(R.id.top_bar)
            .setLeftImageListener { view -> view.findNavController().popBackStack() }

        requireView().findViewById<TextView>(R.id.save_address_btn).setOnClickListener {
            saveAddress()
        }

        requireView().findViewById<TextView>(R.id.city_edit)
            .setOnClickListener {
                CityAddressDialog(
                    requireContext(),
                    object : CityAddressDialog.AddressListener {
                        // Sets the stored area and the visible text together, so the id sent on
                        // save matches the area shown.
                        override fun onResult(address: String, areaBean: AreaInfo) {
                            LogUtils.i("address $address")
                            mAreaBean = areaBean
                            val editView = requireView().findViewById<TextView>(R.id.city_edit)
                            editView.text = address
                        }

                    }
                ).create(false).show()
            }
    }

    private var mAddressBean: AddressBean? = null
    override fun initData() {
        super.initData()
        initLoadingData()

        try {
            // If no bean was passed, mAddressBean is null and the !! throws. The catch absorbs
            // that, so the screen stays in create mode with mAreaBean null and empty inputs.
            mAddressBean = arguments?.getParcelable("address_bean")
            mAreaBean = mAddressBean!!.area_info
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Inputs are prefilled only when an existing address was passed in.
        mAddressBean?.apply {
            updateView(this)
        }
    }

    private fun updateView(bean: AddressBean) {
        val editView = requireView().findViewById<TextView>(R.id.city_edit)
        // Only the display name is shown here; the matching AreaInfo was already stored in
        // mAreaBean from area_info.
        editView.text = bean.area_name

        requireView().findViewById<EditText>(R.id.house_number_edit).setText(bean.area_address)

        requireView().findViewById<EditText>(R.id.receive_name_edit).setText(bean.name)

        requireView().findViewById<EditText>(R.id.phone_edit).setText(bean.phone)

       val defaultView = requireView().findViewById<CheckBox>(R.id.switch_default_address)
            defaultView.isChecked = bean.default
    }

    /**
     * Stays null until the dialog returns an area or an edited bean provides one; saveAddress
     * refuses to continue while it is null.
     */
    var mAreaBean: AreaInfo? = null

    /**
     * Checks run in this order: area text, area object, house number, name, phone. The first
     * failing check shows a toast and returns without saving.
     */
    private fun saveAddress() {
        val areaName = requireView().findViewById<TextView>(R.id.city_edit).text.toString()
        if (areaName.isEmpty()) {
            ToastUtils.showShort(R.string.address_input_address_or_area)
            return
        }
        // Non-empty area text is not enough, because the area id sent to the server comes from
        // mAreaBean.
        if (null==mAreaBean) {
            ToastUtils.showShort(R.string.address_input_address_or_area)
            return
        }
        val houseView = requireView().findViewById<EditText>(R.id.house_number_edit)
        val houseName = houseView.getEditText()
        if (houseName.isEmpty()) {
            // For an empty field, the input's own hint is shown as the message.
            ToastUtils.showShort(houseView.hint)
            return
        }

        val receiveNameView = requireView().findViewById<EditText>(R.id.receive_name_edit)
        val receiveName = receiveNameView.getEditText()
        if (receiveName.isEmpty()) {
            ToastUtils.showShort(receiveNameView.hint)
            return
        }
        val phoneView = requireView().findViewById<EditText>(R.id.phone_edit)
        val phoneNumber = phoneView.getEditText()
        if (phoneNumber.isEmpty()) {
            ToastUtils.showShort(phoneView.hint)
            return
        }

        val isDefault = requireView().findViewById<CheckBox>(R.id.switch_default_address).isChecked

        //编辑地址的guid还是旧的
        val guid = mAddressBean?.guid ?: ""

        // Arguments are positional: guid, name, area text, house, phone, an empty string, the
        // default flag, then the area id and the area itself.
        val addressBean = AddressBean(
            guid, receiveName
            , areaName
            , houseName
            , phoneNumber
            , "", isDefault
            , mAreaBean!!.id,
            mAreaBean!!
        )
        // If mViewModel is null, nothing is sent and no toast appears.
        mViewModel?.saveAddress(addressBean, object : ResultListener<Any> {
            override fun onResult(data: Any) {
                ToastUtils.showShort(R.string.save_success)
                requireView().findViewById<ActivationTopBar>(R.id.top_bar)
                    .findNavController().popBackStack()
            }

            override fun onError(errorCode: Int, errorMsg: String) {
                // The server's message is appended directly after the localized failure text.
                ToastUtils.showShort(ResUtil.getString(R.string.save_failed) + errorMsg)
            }
        })
    }


    //清理空格
    private fun EditText.getEditText(): String {
        // A null text gives an empty string, and trimming means input that is only whitespace
        // fails the empty checks.
        return this.text?.toString()?.trim() ?: ""
    }


}
