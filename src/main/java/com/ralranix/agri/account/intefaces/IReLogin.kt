/*
 * Contract for showing a re-login prompt through a FragmentManager and holding its optional
 * callback.
 */
package com.ralranix.agri.account.intefaces

import androidx.fragment.app.FragmentManager

interface IReLogin {

    fun getReLoginCallBack(): IReLoginCallBack?

    fun setReLoginCallBack(reLoginCallBack: IReLoginCallBack?)

    fun showReLogin(manager: FragmentManager?)

}
