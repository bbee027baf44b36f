/*
 * Holds the inflated login layout's root view; inflate() passes no parent, so no container layout
 * params apply.
 */
package com.belvetec.ang.databinding

import android.view.LayoutInflater
import android.view.View
import com.belvetec.ang.R

// As view binding would generate it.
class ActivityLoginBinding(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null))
    }
}
