/*
 * Hilt-enabled Application class; the annotation generates the Hilt_MainApplication base that
 * starts dependency injection.
 */
package com.callania.twentyfoulabs

import android.app.Application
import dagger.hilt.android.HiltAndroidApp

@HiltAndroidApp(Application::class)
class MainApplication : Hilt_MainApplication() {
    override fun onCreate() {
        super.onCreate()
    }
}
