/*
 * Declares an abstract AppCompatActivity subclass that adds no members of its own.
 */
package tech.syledex.etravel.ui

import android.support.v7.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity()
