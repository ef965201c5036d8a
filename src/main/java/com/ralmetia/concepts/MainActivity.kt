package com.ralmetia.concepts

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.enableEdgeToEdge
import com.ralmetia.concepts.data.SessionStore
import com.ralmetia.concepts.ui.theme.RalmeTiaTheme

class MainActivity : ComponentActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        enableEdgeToEdge()

        // Created once per activity instance, outside setContent, so recomposition reuses the same
        // store instead of building a new one.
        val store = SessionStore(this)
        setContent {
            RalmeTiaTheme {
                RalmeTiaApp(store)
            }
        }
    }
}
