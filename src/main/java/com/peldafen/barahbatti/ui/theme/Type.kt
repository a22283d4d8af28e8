package com.peldafen.barahbatti.ui.theme

import androidx.compose.material3.Typography

/**
 * Material 3's default type scale; screens pick their styles from MaterialTheme.typography.
 */
val BarahBattiTypography = Typography()
