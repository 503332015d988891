/*
 * Fragment base that styles the status bar, inflates an optional layout and binds a ViewModel kept
 * in the fragment's own store. Once the view exists, initView, initVM and initData run in that
 * order, so mViewModel is still null in initView. After initLoadingData is called, loadState
 * drives one reusable loading dialog. onDestroyView detaches those observers and resets the state,
 * so a re-created view starts from NONE.
 */
package com.ralranix.deviceactivation.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.navigation.findNavController
import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.util.ResUtil
import com.ralranix.deviceactivation.util.StatusBarUtil
import com.ralranix.deviceactivation.widget.dialog.TipDialog

abstract class BaseFragment<VM : BaseViewModel> : Fragment() {
    var mViewModel: VM? = null
        protected set
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {

        // isBlackTheme picks the status bar color resource and the flag passed to
        // setStatusBarStyle. This runs on every view creation, so the activity's bar follows
        // whichever fragment created its view last.
        if (isBlackTheme()) {
            StatusBarUtil.setStatusBarStyle(requireActivity(), false)
            StatusBarUtil.setStatusBarColor(requireActivity(), ResUtil.getColor(R.color.black_theme_color))
        } else {
            StatusBarUtil.setStatusBarStyle(requireActivity(), true)
            StatusBarUtil.setStatusBarColor(requireActivity(), ResUtil.getColor(R.color.activation_color_white))
        }
        var root: View? = null
        // With a layout id of 0 or below, nothing is inflated and null is returned.
        if (getLayoutId() > 0)
            root = inflater.inflate(getLayoutId(), container, false)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView(view)
        initVM()
        initData()
    }

    private fun initVM() {
        // The fragment's own viewModelStore is used, so the instance is not shared with the
        // activity or sibling fragments, and it survives view re-creation while the fragment
        // lives.
        providerVMClass()?.let {
            mViewModel =
                ViewModelProvider(viewModelStore, ViewModelFactory()).get(it)
            lifecycle.addObserver(mViewModel!!)
        }
    }

    abstract fun getLayoutId(): Int
    abstract fun providerVMClass(): Class<VM>?
    open fun initView(view: View) {}
    open fun initData() {}

    override fun onDestroy() {
        LogUtils.d("BaseFragment===onDestroy")
        super.onDestroy()
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
    }

    open fun isBlackTheme() :Boolean{
        return  false
    }

    fun startNavigateNoOptions(view: View, naviId: Int, args: Bundle?) {
        view.findNavController().navigate(naviId, args)
    }

    private var tipLoadingView: TipDialog? = null

    fun showTipDialog(tipWord: String) {
        if (tipLoadingView == null) {
            tipLoadingView =
                TipDialog.Builder(requireContext())
                    .setIconType(1)
                    .setTipWord(tipWord)
                    .create()
        }
        tipLoadingView?.apply {
            updateTipWord(tipWord)
            show()
        }
    }

    fun hideTipDialog() {
        tipLoadingView?.dismiss()
    }

    fun initLoadingData() {
        // The owner is the fragment, not its view lifecycle, which is why onDestroyView removes
        // these observers explicitly.
        mViewModel?.loadState?.observe(this, Observer {
            if (it != null) {
                LogUtils.i("$it")
                when (it) {
                    is LoadState.NONE -> {}
                    is LoadState.Loading -> {
                        showTipDialog(it.msg)
                    }
                    is LoadState.Success -> {
                        hideTipDialog()
                    }
                    is LoadState.Fail -> {
                        hideTipDialog()
                    }
                }
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mViewModel?.apply {
            loadState.removeObservers(this@BaseFragment)
            // Reset to NONE so that a stale Loading value is not redelivered and does not reopen
            // the dialog when the view is created again.
            loadState.value = LoadState.NONE()
        }
        clearLiveData()
    }

    /**
     * Hook that runs at the end of onDestroyView, where subclasses clear their own LiveData.
     */
    open fun clearLiveData() {

    }

    open fun hideSoftInput() {
        // Uses the activity's decor view token, so the keyboard is hidden whichever view has
        // focus.
        val view = requireActivity().window.decorView
        if (view.context == null) return
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(view.windowToken, 0)
    }

    private val SHOW_DELAY = 200L
    fun showSoftInput(view: View) {
        if (view.context == null) return
        val imm =
            view.context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        view.requestFocus()
        // Focus is requested first, and the forced show is posted SHOW_DELAY (200 ms) later on the
        // view's handler.
        view.postDelayed({
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED)
        }, SHOW_DELAY)

    }

}
