/*
 * Builds the app's navigation graph as an extension on NavGraphBuilder; the caller supplies the
 * shared AuthViewModel and MainViewModel and the camera callbacks. The login destination only
 * forwards user actions to the AuthViewModel, and moving on after login is left to the caller. The
 * settings screens and the admin lock get their view models from hiltViewModel, scoped to their
 * own back stack entry. A settings route that was popped therefore starts with a new view model on
 * its next visit.
 */
package com.callania.twentyfoulabs

import androidx.compose.runtime.collectAsState
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavController
import androidx.navigation.NavGraphBuilder
import androidx.navigation.compose.composable
import com.callania.twentyfoulabs.navigation.BackButton
import com.callania.twentyfoulabs.navigation.LocalNavigationHandler
import com.callania.twentyfoulabs.ui.screens.AuthViewModel
import com.callania.twentyfoulabs.ui.screens.ConnectionSettingsScreen
import com.callania.twentyfoulabs.ui.screens.LoginScreen
import com.callania.twentyfoulabs.ui.screens.MainScreen
import com.callania.twentyfoulabs.ui.screens.MainViewModel
import com.callania.twentyfoulabs.ui.screens.VideoSettingsScreen

/**
 * The app's routes: "login", "main", "video_settings" and "connection_settings". AppNavigation
 * moves from "login" to "main" once authenticated; logout goes back to "login".
 */
fun NavGraphBuilder.mainNavGraph(
    authViewModel: AuthViewModel,
    viewModel: MainViewModel,
    onOpenPhotoCamera: () -> Unit,
    onOpenVideoCamera: () -> Unit,
    navController: NavController,
) {
    composable("login") {
        LoginScreen(
            // Collected here: a state captured when the graph was built is not recomposed into it.
            state = authViewModel.state.collectAsState().value,
            onLogin = authViewModel::login,
            onQrLogin = authViewModel::qrLogin,
            onRetrySession = authViewModel::restoreSession,
            onClearError = authViewModel::clearError,
        )
    }

    composable("main") {
        // viewModel is the caller's shared instance, while adminLockViewModel belongs to the main
        // back stack entry.
        MainScreen(
            viewModel = viewModel,
            adminLockViewModel = hiltViewModel(),
            onLogout = {
                authViewModel.logout()
                navController.navigate("login") {
                    // Pops main and everything above it before pushing login, so Back from login
                    // cannot return to the logged-out main screen.
                    popUpTo("main") { inclusive = true }
                }
            },
            onOpenPhotoCamera = onOpenPhotoCamera,
            onOpenVideoCamera = onOpenVideoCamera,
            onOpenVideoSettings = { navController.navigate("video_settings") },
            onOpenConnectionSettings = { navController.navigate("connection_settings") },
        )
    }

    composable("video_settings") {
        // Back goes through the handler from LocalNavigationHandler rather than through
        // navController.
        VideoSettingsScreen(
            viewModel = hiltViewModel(),
            navigationIcon = { BackButton(LocalNavigationHandler.current) },
        )
    }

    composable("connection_settings") {
        ConnectionSettingsScreen(
            viewModel = hiltViewModel(),
            navigationIcon = { BackButton(LocalNavigationHandler.current) },
        )
    }
}
