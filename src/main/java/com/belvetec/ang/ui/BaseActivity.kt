/*
 * Activities here read the stored baseUrl preference, falling back to localhost port 8080 when
 * unset.
 */
package com.belvetec.ang.ui

import androidx.appcompat.app.AppCompatActivity

open class BaseActivity : AppCompatActivity() {

    fun getBaseUrl() = getSharedPreferences("AppSettings", MODE_PRIVATE).getString("baseUrl", null) ?: "http://localhost:8080"
}
