// Stands in for Anko's View.find extension (org.jetbrains.anko).
package org.jetbrains.anko

import android.view.View

inline fun <reified T : View> View.find(id: Int): T = findViewById<T>(id) as T
