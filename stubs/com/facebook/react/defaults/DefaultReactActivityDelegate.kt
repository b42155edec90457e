// Stand-ins for React Native's DefaultReactActivityDelegate and DefaultNewArchitectureEntryPoint.
package com.facebook.react.defaults

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate

/**
 * Only stores fabricEnabled; React Native's acts on it.
 */
open class DefaultReactActivityDelegate(
    activity: ReactActivity,
    mainComponentName: String,
    val fabricEnabled: Boolean
) : ReactActivityDelegate(activity, mainComponentName)

object DefaultNewArchitectureEntryPoint {
  /** Nothing here turns the new renderer on. */
  val fabricEnabled = false
}
