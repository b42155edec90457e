/*
 * Robolectric tests that launch the activity with setup() and check what that leaves behind: the
 * splash screen holds this activity, the target SDK is 34, the Expo wrapper's inner delegate
 * loaded "main", and a headset plug receiver is registered. The back press tests expect the
 * activity to finish at Robolectric's default SDK but only move its task back when SDK_INT reads
 * R.
 */
package com.CysaRio.RhymeGame

import android.content.Intent
import android.os.Build
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.splashscreen.SplashScreenManager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers

@RunWith(RobolectricTestRunner::class)
class MainActivityTest {
  @Test
  fun launchRegistersSplashLoadsMainAndStartsModules() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    assertSame(activity, SplashScreenManager.activity)
    assertEquals(34, activity.applicationInfo.targetSdkVersion)
    val wrapper = activity.reactActivityDelegate as ReactActivityDelegateWrapper
    assertEquals("main", wrapper.delegate.loadedComponentName)
    assertTrue(shadowOf(activity.application).registeredReceivers.any {
      it.intentFilter.hasAction(Intent.ACTION_HEADSET_PLUG)
    })
  }

  @Test
  fun backAboveRFinishes() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()

    activity.onBackPressed()

    assertTrue(activity.isFinishing)
  }

  @Test
  fun backUpToRMovesTaskToBack() {
    val activity = Robolectric.buildActivity(MainActivity::class.java).setup().get()
    // SDK_INT changes only after setup(), so the launch ran at the default level and only the back
    // press sees R.
    ReflectionHelpers.setStaticField(Build.VERSION::class.java, "SDK_INT", Build.VERSION_CODES.R)

    activity.onBackPressed()

    assertTrue(shadowOf(activity).isTaskMovedToBack)
    assertFalse(activity.isFinishing)
  }
}
