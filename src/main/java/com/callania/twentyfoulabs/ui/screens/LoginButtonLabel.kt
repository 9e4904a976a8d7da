/*
 * Renders the manual-login button content inside a Row: a small white spinner and a gap while
 * loading, then the label text.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp

@Composable
private fun RowScope.LoginButtonLabel(state: AuthUiState) {
	if (state is AuthUiState.Loading) {
		CircularProgressIndicator(
			modifier = Modifier.size(20.dp),
			color = Color.White,
			strokeWidth = 2.dp
		)
		// The 8 dp gap separates the spinner from the text and is only added alongside the
		// spinner.
		Spacer(modifier = Modifier.width(8.dp))
	}
	// Uses the same Loading check as the spinner, so the text and the spinner switch together.
	Text(
		text = if (state is AuthUiState.Loading) "VALIDANDO..." else "INICIAR SESION"
	)
}
