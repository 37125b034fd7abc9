/*
 * Initialises the MoEngage SDK when the application starts, using an app ID and notification icon
 * resources.
 */
package com.fenbevio

import ae.a_2
import com.moengage.core.MoEngage
import w9.h_2
import w9.k_2
import yb.b_2

class MachtwatchApplication : a_2() {
    override fun onCreate() {
        super.onCreate()
        // Configure and initialise the MoEngage SDK with notification settings
        val builder = MoEngage.a_2(
            this,
            "YOUR_MOENGAGE_APP_ID"
        )
            .c(k_2(R.drawable.ic_notification, R.mipmap.launcher_icon, -1, true, false, true))
            .b(h_2(5, false))

        // Hands the finished builder over with the application context, since Application.onCreate
        // runs once per process.
        b_2.a_5.a(applicationContext, builder, rb.h_2.ENABLED)
    }
}
