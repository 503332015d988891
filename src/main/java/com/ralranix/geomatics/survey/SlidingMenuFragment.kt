/*
 * Fills in the navigation menu: it shows the signed-in user's name and avatar, hides buttons by
 * build configuration and locale, and reports each menu choice to onDismissListener as a
 * ModuleEnum value. The host sets the listener. While the listener is null, clicks do nothing,
 * except the device button, which still opens DeviceActivity.
 */
package com.ralranix.geomatics.survey

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.ralranix.agri.account.AccountManager
import com.ralranix.geomatics.survey.component.device.DeviceActivity
import com.ralranix.geomatics.survey.utils.Res
import com.ralranix.geomatics.ui.base.BaseFragment
import java.util.Locale

class SlidingMenuFragment : BaseFragment() {
    /**
     * Names which menu entry was chosen; each click handler passes exactly one value to the
     * listener.
     */
    enum class ModuleEnum {
        CONTRACT, DEVICE, SETTINGS, FC_MONITOR, DATA, HELP, MEMBER
    }

    interface OnDismissListener {
        fun dismiss(module: ModuleEnum)
    }

    /**
     * Nullable and set by the host; every click handler reads it at click time, so it can be
     * assigned after the view is built.
     */
    var onDismissListener: OnDismissListener? = null

    override fun getLayoutId(): Int {
        return R.layout.fragment_sliding_menu
    }

    override fun initView(savedInstanceState: Bundle?) {
        // The debug button stays hidden in both branches; only the monitor button depends on
        // config_debug and is shown only when it is true.
        if (Res.getBoolean(R.bool.config_debug)) {
            requireView().findViewById<Button>(R.id.btn_app_debug).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_monitor).visibility = View.VISIBLE
        } else {
            requireView().findViewById<Button>(R.id.btn_app_debug).visibility = View.GONE
            requireView().findViewById<Button>(R.id.btn_monitor).visibility = View.GONE
        }
        // Case-insensitive check: the help button is kept only when the default locale's language
        // is zh.
        if (!Locale.getDefault().language.equals("zh", true)) {
            requireView().findViewById<Button>(R.id.btn_app_help).visibility = View.GONE
        }
    }

    override fun initListener() {
        requireView().findViewById<Button>(R.id.btn_module_contracts)
                .setOnClickListener { onDismissListener?.dismiss(ModuleEnum.CONTRACT) }
        requireView().findViewById<Button>(R.id.btn_module_devices)
                .setOnClickListener {
                    // Device is the only entry that starts an activity itself before notifying the
                    // listener.
                    val intent = Intent(activity, DeviceActivity::class.java)
                    startActivity(intent)

                    onDismissListener?.dismiss(ModuleEnum.DEVICE)
                }
        requireView().findViewById<Button>(R.id.btn_app_setting)
                .setOnClickListener {
                    onDismissListener?.dismiss(ModuleEnum.SETTINGS)
                }
        requireView().findViewById<Button>(R.id.btn_module_data)
                .setOnClickListener { onDismissListener?.dismiss(ModuleEnum.DATA) }
        requireView().findViewById<Button>(R.id.btn_monitor)
                .setOnClickListener { onDismissListener?.dismiss(ModuleEnum.FC_MONITOR) }
        requireView().findViewById<Button>(R.id.btn_app_help)
                .setOnClickListener { onDismissListener?.dismiss(ModuleEnum.HELP) }
        requireView().findViewById<Button>(R.id.btn_member_center)
                .setOnClickListener { onDismissListener?.dismiss(ModuleEnum.MEMBER) }

    }

    override fun initData() {
        setUserIcon()
        setUserName()
    }

    private fun setUserName() {
        val user = AccountManager.getInstance().user
        // Name and avatar both read the current AccountManager user, and each view lookup is
        // null-checked before use.
        if (requireView().findViewById<TextView>(R.id.navigation_tv_user_name) != null) {
            requireView().findViewById<TextView>(R.id.navigation_tv_user_name).text = user.name
        }
    }

    private fun setUserIcon() {
        val user = AccountManager.getInstance().user
        if (requireView().findViewById<ImageView>(R.id.navigation_iv_user_icon) != null) {
            // Placeholder and error share the default avatar, so a missing or failing avatar still
            // shows an icon; the image is fitted to centre and circle-cropped where possible.
            val mOptions = RequestOptions().fitCenter().optionalCircleCrop()
                    .placeholder(R.mipmap.ic_topbar_user_avatar)
                    .error(R.mipmap.ic_topbar_user_avatar)
                    .priority(Priority.HIGH)
            Glide.with(context!!).load(user.avatar)
                    .apply(mOptions)
                    .into(requireView().findViewById<ImageView>(R.id.navigation_iv_user_icon))
        }
    }
}
