package com.ralranix.geomatics.survey.utils.extension

import android.text.TextUtils

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction

/**
 * 添加fragment
 * @param flId Int
 * @param fragment Fragment
 */
fun FragmentManager.addFragment(flId: Int, fragment: Fragment, tag: String? = null) {

    // Looks up by the given tag, but always adds under the class simple name; with a custom tag
    // the duplicate check never matches, so repeated calls add copies.
    if (findFragmentByTag(if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag) == null) {
        beginTransaction()
            .add(flId, fragment, fragment.javaClass.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .commit()
    }
}

/**
 * 添加fragment
 * @param flId Int
 * @param fragment Fragment
 */
fun FragmentManager.addFragmentToBackStack(flId: Int, fragment: Fragment, tag: String? = null) {

    // Same tag mismatch as addFragment; the back-stack entry is named after the class, not the
    // tag.
    if (findFragmentByTag( if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag) == null) {
        beginTransaction()
            .add(flId, fragment, fragment.javaClass.simpleName)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
