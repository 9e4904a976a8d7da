/*
 * Pops the back stack at most once until resetNavigationState clears the flag after a 500 ms
 * delay, ignoring back requests in between.
 */
package com.callania.twentyfoulabs.navigation

import androidx.navigation.NavController
import kotlinx.coroutines.delay

class NavigationHandler(private val navController: NavController) {
    private var isNavigatingBack = false
    private val debounceTime = 500L // 防抖时间 ms

    fun navigateBack() {
        if (!isNavigatingBack) {
            isNavigatingBack = true
            navController.popBackStack()
        }
    }

    suspend fun resetNavigationState() {
        delay(debounceTime)
        isNavigatingBack = false
    }
}
