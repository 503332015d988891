/*
 * Fragment that inflates the warning layout and, once its activity is created, obtains a
 * WarningViewModel through ViewModelProviders scoped to this fragment, so the same model instance
 * is handed back across configuration changes.
 */
package com.ralranix.geomatics.survey.component.alarm

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProviders
import com.ralranix.geomatics.survey.R

class WarningFragment : Fragment() {

    companion object {
        fun newInstance() = WarningFragment()
    }

    private lateinit var viewModel: WarningViewModel

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_warning, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        viewModel = ViewModelProviders.of(this).get(WarningViewModel::class.java)
    }

}
