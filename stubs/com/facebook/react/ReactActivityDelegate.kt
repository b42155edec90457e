// Stand-in for React Native's ReactActivityDelegate: with no JavaScript engine here, loading the
// app only records the name of the main component.
package com.facebook.react

import android.app.Activity
import android.os.Bundle

open class ReactActivityDelegate(val activity: Activity, val mainComponentName: String?) {
  var loadedComponentName: String? = null
    private set

  open fun onCreate(savedInstanceState: Bundle?) {
    loadedComponentName = mainComponentName
  }

  /**
   * Empty, whereas React Native's destroys the React host.
   */
  open fun onDestroy() {}

  /** No React app runs here to take the press. */
  open fun onBackPressed(): Boolean = false
}
