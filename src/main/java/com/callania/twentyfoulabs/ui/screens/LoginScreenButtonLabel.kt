/*
 * Row content for the login button that switches between an idle label and a spinner with a label,
 * based on the auth state given at construction.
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

/**
 * The state is read only from the constructor, so the label changes only when a new instance is
 * built.
 */
internal class LoginScreenButtonLabel(private val state: AuthUiState) : @Composable (RowScope) -> Unit {
  @Composable
  override fun invoke(rowScope: RowScope) {
    if (state is AuthUiState.Loading) {
      CircularProgressIndicator(
        modifier = Modifier.size(20.dp),
        color = Color.White,
        strokeWidth = 2.dp
      )
      // The 8 dp gap separates the spinner from the text and appears only with the spinner.
      Spacer(Modifier.width(8.dp))
    }
    Text(if (state is AuthUiState.Loading) "VALIDANDO..." else "INGRESAR")
  }
}
