package com.callania.twentyfoulabs

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.tween
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.text.BasicText
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.rememberNavController
import com.callania.twentyfoulabs.navigation.LocalNavigationHandler
import com.callania.twentyfoulabs.navigation.rememberNavigationHandler
import com.callania.twentyfoulabs.ui.screens.AuthUiState
import com.callania.twentyfoulabs.ui.screens.AuthViewModel
import com.callania.twentyfoulabs.ui.screens.MainViewModel
import kotlinx.coroutines.launch

/** Splash mínimo: fondo sólido sin gradiente, fade-in + zoom sutil. */
@Composable
private fun M530StartupSplash() {
    // Remembered so recomposition on each animation frame does not reset progress; the splash
    // starts fully transparent at 90% size.
    val alpha = remember { Animatable(0f) }
    val scale = remember { Animatable(0.9f) }

    // Two child coroutines run fade and zoom in parallel, so both finish together after 1000 ms
    // instead of 2000 ms in sequence.
    LaunchedEffect(Unit) {
        launch { alpha.animateTo(1f, tween(1000, easing = FastOutSlowInEasing)) }
        launch { scale.animateTo(1f, tween(1000, easing = FastOutSlowInEasing)) }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(Color(0xFF071827)),
        contentAlignment = Alignment.Center
    ) {
        Column(
            modifier = Modifier
                .alpha(alpha.value)
                .graphicsLayer {
                    scaleX = scale.value
                    scaleY = scale.value
                },
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            BasicText(
                text = "GEOSATELITAL",
                style = TextStyle(
                    color = Color.White,
                    fontSize = 28.sp,
                    fontWeight = FontWeight.Bold
                )
            )
            Spacer(Modifier.height(8.dp))
            BasicText(
                text = "M530 COMMAND",
                style = TextStyle(
                    color = Color(0xFF00D7FF),
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            )
            Spacer(Modifier.height(28.dp))
            Box(
                modifier = Modifier
                    .width(100.dp)
                    .height(3.dp)
                    .background(Color(0xFF00D7FF))
            )
            Spacer(Modifier.height(12.dp))
            BasicText(
                text = "INICIANDO...",
                style = TextStyle(
                    color = Color(0xFFB7C6D3),
                    fontSize = 11.sp
                )
            )
        }
    }
}

@Composable
fun AppNavigation(
    viewModel: MainViewModel,
    onOpenPhotoCamera: () -> Unit,
    onOpenVideoCamera: () -> Unit
) {
    val navController = rememberNavController()
    val navigationHandler = rememberNavigationHandler(navController)
    // Obtained outside the NavHost, so every destination built by mainNavGraph shares this one
    // instance and its state.
    val authViewModel: AuthViewModel = hiltViewModel()
    val authState by authViewModel.state.collectAsState()

    // Re-runs on every auth state change. The route check keeps a repeated Authenticated emission
    // from pushing a second "main" entry, and popping "login" inclusively keeps Back from
    // returning to the login screen.
    LaunchedEffect(authState) {
        if (authState is AuthUiState.Authenticated) {
            val current = navController.currentDestination?.route
            if (current != "main") {
                navController.navigate("main") {
                    popUpTo("login") { inclusive = true }
                }
            }
        }
    }

    // Composables inside the graph read the handler from this local instead of receiving the
    // controller directly.
    CompositionLocalProvider(
        LocalNavigationHandler provides navigationHandler
    ) {
        // Every launch starts at "login"; an already authenticated state moves to "main" only
        // through the effect above.
        NavHost(
            navController = navController,
            startDestination = "login"
        ) {
            mainNavGraph(
                authViewModel = authViewModel,
                authState = authState,
                viewModel = viewModel,
                onOpenPhotoCamera = onOpenPhotoCamera,
                onOpenVideoCamera = onOpenVideoCamera,
                navController = navController
            )
        }
    }
}
