/*
 * Inflates the user honor layout; getInstance puts the given user id into the argument bundle
 * under EXTRA_USER_ID.
 */
package com.syratro.android.ui.fragment.me

import android.os.Bundle

import com.syratro.android.R
import com.syratro.android.base.BaseFragment

class UserHonorFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_user_honor

    override fun init() {

    }

    companion object {
        private val EXTRA_USER_ID = "extra_user_id"

        fun getInstance(userId: Int): UserHonorFragment {
            val fragment = UserHonorFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_USER_ID, userId)
            fragment.setArguments(bundle)
            return fragment
        }
    }
}
