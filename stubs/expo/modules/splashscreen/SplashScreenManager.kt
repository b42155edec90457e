// Stand-in for Expo's SplashScreenManager: it keeps the activity that the splash screen shows on.
package expo.modules.splashscreen

import android.app.Activity

object SplashScreenManager {
  var activity: Activity? = null
    private set

  /**
   * Only stores it; Expo's installs the splash screen.
   */
  fun registerOnActivity(activity: Activity) {
    this.activity = activity
  }
}
