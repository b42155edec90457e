// Stand-in for Expo's ReactActivityDelegateWrapper: it starts the app's Expo modules with the
// activity and hands the lifecycle and back press on to the delegate that it wraps.
package expo.modules

import android.app.Activity
import android.os.Bundle
import com.facebook.react.ReactActivityDelegate
import expo.modules.kotlin.AppContext

class ReactActivityDelegateWrapper(
    activity: Activity,
    val isNewArchitectureEnabled: Boolean,
    val delegate: ReactActivityDelegate
) : ReactActivityDelegate(activity, delegate.mainComponentName) {
  val appContext = AppContext(activity.applicationContext)

  override fun onCreate(savedInstanceState: Bundle?) {
    appContext.onCreate()
    delegate.onCreate(savedInstanceState)
  }

  override fun onDestroy() {
    delegate.onDestroy()
    appContext.onDestroy()
  }

  override fun onBackPressed() = delegate.onBackPressed()
}
