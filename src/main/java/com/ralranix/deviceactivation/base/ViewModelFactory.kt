/*
 * Builds ViewModels by calling each class's public no-argument constructor reflectively.
 */
package com.ralranix.deviceactivation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class ViewModelFactory :  ViewModelProvider.NewInstanceFactory(){

    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return modelClass.newInstance()
    }

}
