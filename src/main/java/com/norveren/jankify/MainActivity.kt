/*
 * Hands each creation of this activity to the direct update check.
 */
package com.norveren.jankify

import android.app.Activity
import android.os.Bundle

class MainActivity : Activity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    DirectUpdateChecker.check(this)
  }
}
