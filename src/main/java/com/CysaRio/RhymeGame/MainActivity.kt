/*
 * Hosts the React Native root component named "main" inside an Expo-wrapped delegate, registers
 * the splash screen before the activity is created, and changes what the back button does on older
 * Android versions.
 */
package com.CysaRio.RhymeGame

import android.os.Build
import android.os.Bundle

import com.facebook.react.ReactActivity
import com.facebook.react.ReactActivityDelegate
import com.facebook.react.defaults.DefaultNewArchitectureEntryPoint
import com.facebook.react.defaults.DefaultReactActivityDelegate

import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager

class MainActivity : ReactActivity() {

  override fun onCreate(savedInstanceState: Bundle?) {
    SplashScreenManager.registerOnActivity(this)
    // Passing null instead of savedInstanceState means no saved state is restored into the
    // activity.
    super.onCreate(null)
  }

  override fun getMainComponentName(): String = "main"

  override fun createReactActivityDelegate(): ReactActivityDelegate =
      ReactActivityDelegateWrapper(
          this,
          true,
          object : DefaultReactActivityDelegate(
              this,
              mainComponentName,
              DefaultNewArchitectureEntryPoint.fabricEnabled
          ){})

  override fun invokeDefaultOnBackPressed() {
    // On API 30 (R) and below, back sends the task to the background; only if that move fails does
    // the default handling run.
    if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.R) {
      if (!moveTaskToBack(false)) {
        super.invokeDefaultOnBackPressed()
      }
      return
    }
    super.invokeDefaultOnBackPressed()
  }
}
