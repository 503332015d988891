/*
 * Base ViewModel bound to the application held by ActivationUtil. Its no-argument constructor lets
 * ViewModelFactory build it reflectively. It exposes loadState to the base screens and a launch
 * helper for coroutines.
 */
package com.ralranix.deviceactivation.base

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleObserver
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.ralranix.deviceactivation.R
import com.ralranix.deviceactivation.entity.LoadState
import com.ralranix.deviceactivation.network.exception.ExceptionHandler
import com.ralranix.deviceactivation.util.ActivationUtil
import com.ralranix.deviceactivation.util.NetCheckUtil
import com.ralranix.deviceactivation.util.ResUtil
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

open class BaseViewModel() : AndroidViewModel(ActivationUtil.app), LifecycleObserver {

    val loadState: MutableLiveData<LoadState> = MutableLiveData<LoadState>()

    fun launch(
        block: suspend CoroutineScope.() -> Unit,
        errBlock: (e: LoadState.Fail) -> Unit = {},
        finallyBlock: () -> Unit = {},
        tag: String = ""
    ) {
        val exceptionHandler =
            CoroutineExceptionHandler { _, throwable ->
                val loadState = ExceptionHandler.handleException(throwable, tag)
                errBlock(loadState)
            }
        // Runs in viewModelScope, so the work is cancelled when the ViewModel is cleared. Any
        // throwable, including the no-network error, is converted by
        // ExceptionHandler.handleException with tag and then passed to errBlock.
        viewModelScope.launch(exceptionHandler) {
            // Thrown before the try block, so finallyBlock does not run when there is no network.
            if (!NetCheckUtil.checkNet(getApplication())) {
                throw RuntimeException(ResUtil.getString(R.string.device_no_network))
            }
            try {
                block()
            } finally {
                finallyBlock()
            }
        }
    }

}
