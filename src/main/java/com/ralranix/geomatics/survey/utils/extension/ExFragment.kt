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

    // Looks up and adds under the given tag, or the class simple name when no tag is given;
    // repeated calls with the same tag add nothing.
    if (findFragmentByTag(if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag) == null) {
        beginTransaction()
            .add(flId, fragment, if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag)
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

    // Same tag handling as addFragment; the back-stack entry is named after the class, not the
    // tag.
    if (findFragmentByTag( if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag) == null) {
        beginTransaction()
            .add(flId, fragment, if (TextUtils.isEmpty(tag)) fragment.javaClass.simpleName else tag)
            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
            .addToBackStack(fragment.javaClass.simpleName)
            .commit()
    }
}
