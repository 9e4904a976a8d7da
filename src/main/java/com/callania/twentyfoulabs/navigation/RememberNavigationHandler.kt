/*
 * Remembers one NavigationHandler and, while in composition, loops forever clearing its
 * back-navigation flag.
 */
package com.callania.twentyfoulabs.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.navigation.NavController
import kotlinx.coroutines.delay

@Composable
fun rememberNavigationHandler(navController: NavController): NavigationHandler {
    val navigationHandler = remember { NavigationHandler(navController) }

    // Periodically reset the navigation state
    LaunchedEffect(navigationHandler) {
        while (true) {
            // Together with the handler's own 500 ms delay, the flag clears roughly every 1000 ms.
            delay(500)
            navigationHandler.resetNavigationState()
        }
    }

    return navigationHandler
}
