/*
 * Lets the user into the main screen only with a stored token. If SharedPreferences "AppSettings"
 * already holds "token", the activity opens MainActivity and finishes at once. Otherwise the
 * submit button posts the typed user name and password to the server's /login endpoint through a
 * Volley queue. A successful response body becomes the token, so later launches skip the form.
 * Failures show a red snackbar chosen by HTTP status, and both outcomes restore the button and
 * hide the progress bar.
 */
package com.belvetec.ang

import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import androidx.lifecycle.lifecycleScope
import com.android.volley.Request
import com.android.volley.RequestQueue
import com.android.volley.toolbox.StringRequest
import com.android.volley.toolbox.Volley
import com.google.android.material.snackbar.Snackbar
import com.google.android.material.textfield.TextInputLayout
import com.belvetec.ang.databinding.ActivityLoginBinding
import com.belvetec.ang.ui.BaseActivity
import com.belvetec.ang.ui.MainActivity
import java.util.Arrays

class LoginActivity : BaseActivity() {

    /**
     * All of these are assigned in onCreate before any listener can fire; reading one earlier
     * throws UninitializedPropertyAccessException.
     */
    lateinit var context: Context
    lateinit var requestQueue: RequestQueue
    lateinit var password: TextInputLayout
    lateinit var userName: TextInputLayout
    lateinit var loading: ProgressBar
    lateinit var buyAccountBtn: Button
    lateinit var binding: ActivityLoginBinding
    lateinit var btnSubmit: Button

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityLoginBinding.inflate(layoutInflater)
        // The views below are looked up by id from this layout, not read through binding.
        setContentView(R.layout.activity_login)

        context = this
        btnSubmit = findViewById(R.id.btn_submit)
        userName = findViewById(R.id.userName)
        password = findViewById(R.id.password)
        loading = findViewById(R.id.progressBar)
        requestQueue = Volley.newRequestQueue(this)
        buyAccountBtn = findViewById(R.id.buyPlan)
        buyAccountBtn.setOnClickListener {
            startActivity(TelegramIntent(this, "https://t.me/example_channel"))
        }
        val sharedPreferences = getSharedPreferences("AppSettings", Context.MODE_PRIVATE)
        val token = sharedPreferences.getString("token", null)
        // Any non-null token counts as logged in, even an empty string, and it is not checked with
        // the server here.
        if (token != null) {
            val i = Intent(context, MainActivity::class.java)
            startActivity(i)
            finish()
        } else {
            btnSubmit.setOnClickListener {
                // If editText is null, the safe call yields null and toString() gives the literal
                // text "null", which is then sent as the value.
                val uName = userName.editText?.text.toString()
                val pass = password.editText?.text.toString()


                lifecycleScope.launchWhenCreated {

                    // Hiding the button while the request is pending keeps a second tap from
                    // queuing a duplicate login.
                    btnSubmit.visibility = View.GONE
                    loading.visibility = View.VISIBLE

                    val url = "${getBaseUrl()}/login"

                    // Volley delivers both callbacks on the main thread, so they can change views
                    // directly.
                    val request = object : StringRequest(Request.Method.POST,
                        url,
                        { response ->
                            val myEdit = sharedPreferences.edit()
                            // The whole response body is saved as the token, unparsed.
                            myEdit.putString("token", response)
                            myEdit.apply() // save values
                            val goToMain = Intent(context, MainActivity::class.java)
                            startActivity(goToMain)
                            finish()

                            // These lines still run after finish(), because the activity is not
                            // destroyed until the callback returns.
                            btnSubmit.isEnabled = true
                            btnSubmit.isClickable = true
                            loading.visibility = View.GONE
                            btnSubmit.visibility = View.VISIBLE
                        },
                        { res ->
                            if (res.networkResponse != null) {
                                // Status 400 and 402 each get their own message, and any other
                                // status gets a generic server message. A missing networkResponse,
                                // for example a timeout or no connection, goes to the network
                                // message instead.
                                if (res.networkResponse?.statusCode == 400) {
                                    showSnakeBar("اطلاعات نامعتبر است")
                                } else if (res.networkResponse?.statusCode == 402) {
                                    showSnakeBar("تعداد دستگاه های فعال شما بیش از حد مجاز است")
                                } else {
                                    showSnakeBar("خطای سرور")
                                }
                                // Logs the raw body bytes as a decimal list, e.g. a body "{}"
                                // prints as [123, 125].
                                Log.d(
                                    "LoginActivity",
                                    Arrays.toString(res.networkResponse.data)
                                )

                            } else {
                                showSnakeBar("خطای شبکه")
                            }

                            btnSubmit.isEnabled = true
                            btnSubmit.isClickable = true
                            loading.visibility = View.GONE
                            btnSubmit.visibility = View.VISIBLE
                        }) {
                        // Volley form-encodes this map as the POST body, using the values captured
                        // when the button was tapped.
                        override fun getParams() = mapOf("userName" to uName, "password" to pass)
                    }
                    requestQueue.add(request)
                }

            }
        }


    }

    fun showSnakeBar(msg: String) {
        // Needs a view with id mainLayout in the current layout to anchor the snackbar.
        val snackbar = Snackbar.make(findViewById(R.id.mainLayout), msg, Snackbar.LENGTH_LONG)
        snackbar.setBackgroundTint(Color.RED)
        snackbar.show()
    }

    /**
     * getPackageInfo throws when a package is not installed, which moves control to the next
     * probe. Every branch returns the same ACTION_VIEW intent for uri, so the system picks
     * whatever app handles the link.
     */
    fun TelegramIntent(context: Context, uri: String): Intent {
        try {

            context.packageManager.getPackageInfo("org.telegram.messenger", 0)
            return Intent(Intent.ACTION_VIEW, Uri.parse(uri))

        } catch (e: Exception) {


            try {

                context.packageManager.getPackageInfo("org.thunderdog.challegram", 0)
                return Intent(Intent.ACTION_VIEW, Uri.parse(uri))

            } catch (e2: Exception) {

                return Intent(Intent.ACTION_VIEW, Uri.parse(uri))

            }

        }
    }

}
