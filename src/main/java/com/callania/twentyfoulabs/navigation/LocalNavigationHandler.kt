/*
 * Exposes the NavigationHandler to composables; reading it where no ancestor provides one throws
 * immediately.
 */
package com.callania.twentyfoulabs.navigation

import androidx.compose.runtime.compositionLocalOf

/**
 * 全局 CompositionLocal，供任意 @Composable 获取 NavigationHandler。
 */
val LocalNavigationHandler = compositionLocalOf<NavigationHandler> {
    throw IllegalStateException("No NavigationHandler provided")
}
