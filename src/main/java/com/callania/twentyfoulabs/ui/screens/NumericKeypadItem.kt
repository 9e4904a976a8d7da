/*
 * Renders one keypad cell as a fixed 40dp rounded box for a lazy grid, choosing its colors,
 * content and tap callback from the label at the given position. The caller owns the button list
 * and all three handlers, so any entered value lives with the caller and each cell only forwards a
 * tap.
 */
package com.callania.twentyfoulabs.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Backspace
import androidx.compose.material.icons.filled.Check
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

// One cell of the keypad grid: "✓" confirms, "⌫" deletes, anything else is a digit.
@Composable
internal fun LazyGridItemScope.NumericKeypadItem(
    index: Int,
    buttons: List<String>,
    onConfirm: () -> Unit,
    onDelete: () -> Unit,
    onDigit: (String) -> Unit
) {
    // The index must be within the bounds of buttons, because indexing the list throws for any
    // position outside it.
    val button = buttons[index]
    // Labels are matched by exact string equality, so any other string, including an empty one,
    // falls through to the digit branch.
    when (button) {
        "\u2713" -> {
            // Clickable comes after size and background, so the whole 40dp box is the tap target.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        MaterialTheme.colorScheme.primaryContainer,
                        RoundedCornerShape(6.dp)
                    )
                    .clickable { onConfirm() },
                contentAlignment = Alignment.Center
            ) {
                // The icon has no visible text, so this description is what screen readers
                // announce.
                Icon(
                    Icons.Default.Check,
                    contentDescription = "Aceptar",
                    modifier = Modifier.size(22.dp),
                    tint = MaterialTheme.colorScheme.onPrimaryContainer
                )
            }
        }
        "\u232b" -> {
            // The error container colors set the delete key apart from digits, and onDelete takes
            // no argument, so the caller decides what gets removed.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        MaterialTheme.colorScheme.errorContainer,
                        RoundedCornerShape(6.dp)
                    )
                    .clickable { onDelete() },
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    Icons.Default.Backspace,
                    contentDescription = "Borrar",
                    modifier = Modifier.size(20.dp),
                    tint = MaterialTheme.colorScheme.onErrorContainer
                )
            }
        }
        else -> {
            // A label such as "7" calls onDigit("7"), passing the string unchanged.
            Box(
                modifier = Modifier
                    .size(40.dp)
                    .background(
                        MaterialTheme.colorScheme.surfaceVariant,
                        RoundedCornerShape(6.dp)
                    )
                    .clickable { onDigit(button) },
                contentAlignment = Alignment.Center
            ) {
                // The label is shown as it is, at 20sp.
                Text(
                    text = button,
                    fontSize = 20.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
