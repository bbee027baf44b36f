/*
 * Robolectric tests run LoginActivity against an in-process HttpServer that answers /login with a
 * chosen status and echoes the posted body. login() points baseUrl at it, submits the form and
 * waits for the spinner to hide. The refusals must run before a success stores a token.
 */
package com.belvetec.ang

import android.content.Intent
import android.os.Looper
import android.widget.TextView
import com.belvetec.ang.ui.MainActivity
import com.google.android.material.R.id.snackbar_text
import com.sun.net.httpserver.HttpServer
import java.net.InetSocketAddress
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class LoginActivityTest {

    /**
     * This is the preferences file BaseActivity reads baseUrl from; 0 is MODE_PRIVATE.
     */
    private val prefs = RuntimeEnvironment.getApplication().getSharedPreferences("AppSettings", 0)

    private fun launch() = Robolectric.buildActivity(LoginActivity::class.java).setup().get()

    private fun login(status: Int): LoginActivity {
        // Port 0 lets the system choose a free port, which is read back below.
        val server = HttpServer.create(InetSocketAddress(0), 0)
        // Length 0 sends a chunked body; echoing the request makes the response, and so any saved
        // token, equal to the posted form.
        server.createContext("/login") { it.sendResponseHeaders(status, 0); it.responseBody.write(it.requestBody.readBytes()); it.close() }
        server.start()
        // commit() writes synchronously, so the activity sees the URL as it starts.
        prefs.edit().putString("baseUrl", "http://localhost:${server.address.port}").commit()
        val activity = launch()
        activity.userName.editText!!.setText("ali")
        activity.password.editText!!.setText("p&w")
        activity.btnSubmit.performClick()
        // Runs queued main-thread work up to 200 times and sleeps 20 ms while the spinner shows,
        // giving the request about four seconds.
        repeat(200) { shadowOf(Looper.getMainLooper()).idle(); if (activity.loading.isShown) Thread.sleep(20) }
        server.stop(0)
        return activity
    }

    @Test
    fun buyButtonOpensChannel() {
        val activity = launch().apply { buyAccountBtn.performClick() }
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertEquals("https://t.me/example_channel", intent.dataString)
    }

    @Test
    fun refusedLoginsShowWhyThenGoodOneKeepsTokenThatSkipsTheNextLogin() {
        for ((status, text) in mapOf(400 to "اطلاعات نامعتبر است", 402 to "تعداد دستگاه های فعال شما بیش از حد مجاز است")) {
            val activity = login(status)
            assertEquals(text, activity.findViewById<TextView>(snackbar_text).text.toString())
            assertEquals(true to false, activity.btnSubmit.isShown to activity.loading.isShown)
        }
        assertEquals(null, prefs.getString("token", null))
        // The second launch already finds the token, so it forwards without any submit.
        for (activity in listOf(login(200), launch())) {
            assertEquals(MainActivity::class.java.name, shadowOf(activity).nextStartedActivity.component!!.className)
            assertEquals(true, activity.isFinishing)
        }
        // The echoed form shows & in the password percent-encoded and every pair ending in &.
        assertEquals("userName=ali&password=p%26w&", prefs.getString("token", null))
    }
}
