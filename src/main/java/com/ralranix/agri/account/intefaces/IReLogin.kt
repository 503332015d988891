package com.ralranix.agri.account.intefaces

import androidx.fragment.app.FragmentManager

interface IReLogin {

    /**
     * Nullable, so an unset callback must be tolerated when the re-login finishes.
     */
    var reLoginCallBack: IReLoginCallBack?

    fun showReLogin(manager: FragmentManager?)

}
