package com.belvetec.ang.databinding

import android.view.LayoutInflater
import android.view.View
import com.belvetec.ang.R

// What Android's view binding generates from activity_login.xml.
class ActivityLoginBinding(val root: View) {

    companion object {
        fun inflate(inflater: LayoutInflater) = ActivityLoginBinding(inflater.inflate(R.layout.activity_login, null))
    }
}
