/*
 * Entry activity that turns on edge-to-edge drawing, then shows the Compose App() as its whole
 * screen.
 */
package com.peldafen.barahbatti

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets App() draw behind the system bars.
        enableEdgeToEdge()
        setContent { App() }
    }
}
