/*
 * Base screen that ties together an optional layout, a ViewModel that observes the lifecycle, and
 * one shared loading dialog. onCreate calls the hooks in a fixed order: initView, then initVM,
 * then initListener and initData. As a result, mViewModel is still null inside initView. A
 * subclass that wants loadState to drive the dialog calls initLoadingData from a hook that runs
 * after initVM.
 */
package com.ralranix.deviceactivation.base

import android.os.Bundle
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import com.blankj.utilcode.util.LogUtils
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.widget.dialog.TipDialog

abstract class BaseActivity<VM : BaseViewModel> : AppCompatActivity() {
    var mViewModel: VM? = null
        protected set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A layout id of 0 or below skips setContentView, which leaves the subclass to set its own
        // content.
        if (getLayoutId() > 0)
            setContentView(getLayoutId())
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        initView(savedInstanceState)
        initVM()
        initListener()
        initData()
    }

    fun initLoadingData() {
        // The activity is the owner, so updates stop once it is destroyed; if mViewModel is null,
        // nothing is observed.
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

    private fun initVM() {
        val vmClass = providerVMClass()
        vmClass?.let {
            mViewModel =
                ViewModelProvider(viewModelStore, ViewModelFactory()).get(vmClass)
            // Registered so the ViewModel receives this activity's lifecycle events; onDestroy
            // removes it again.
            lifecycle.addObserver(mViewModel!!)
        }
    }

    abstract fun getLayoutId(): Int
    open fun initView(savedInstanceState: Bundle?) {}
    open fun initListener() {}
    open fun initData() {}
    abstract fun providerVMClass(): Class<VM>?

    private var tipLoadingView: TipDialog? = null
    fun showTipDialog(tipWord: String) {
        // The dialog is created lazily and then reused; later calls only replace its text and show
        // it again.
        if (tipLoadingView == null) {
            tipLoadingView =
                TipDialog.Builder(this)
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

    override fun onDestroy() {
        super.onDestroy()
        mViewModel?.let {
            lifecycle.removeObserver(it)
        }
    }


}
