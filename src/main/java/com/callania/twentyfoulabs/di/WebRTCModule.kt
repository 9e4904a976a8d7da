/*
 * Provides one application-wide WebRTCManager through Hilt, so every injection point in the
 * singleton component shares an instance built from the application context.
 */
package com.callania.twentyfoulabs.di

import android.content.Context
import com.callania.twentyfoulabs.data.webrtc.WebRTCManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object WebRTCModule {
    
    @Provides
    @Singleton
    fun provideWebRTCManager(
        @ApplicationContext context: Context
    ): WebRTCManager {
        return WebRTCManager(context)
    }
}
