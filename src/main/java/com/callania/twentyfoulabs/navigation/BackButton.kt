/*
 * Renders an icon button that asks the shared NavigationHandler to pop the back stack, and uses
 * local remembered state to ignore repeated taps.
 */
package com.callania.twentyfoulabs.navigation

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.res.stringResource
import com.callania.twentyfoulabs.R

/**
 * 在界面上显示返回按钮，执行 navigateBack()。
 */
@Composable
fun BackButton(navigationHandler: NavigationHandler) {
    // This is set on the first tap and nothing here clears it, so the button triggers at most one
    // back navigation while it stays in composition.
    var isNavigating by remember { mutableStateOf(false) }

    IconButton(
        onClick = {
            if (!isNavigating) {
                isNavigating = true
                navigationHandler.navigateBack()
            }
        },
        enabled = !isNavigating
    ) {
        Icon(
            imageVector = Icons.Default.ArrowBack,
            contentDescription = stringResource(R.string.back)
        )
    }
}
