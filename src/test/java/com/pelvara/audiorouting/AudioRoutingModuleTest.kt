/*
 * Robolectric tests that drive the AudioRouting module as JavaScript would, through the AppContext
 * stub: they call getConnectedDeviceType by name, collect onRouteChange events, fake output
 * devices on the shadow AudioManager and send system broadcasts. Each test gets its own launched
 * activity, whose wrapper delegate starts the modules.
 */
package com.pelvara.audiorouting

import android.bluetooth.BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED
import android.bluetooth.BluetoothAdapter.EXTRA_CONNECTION_STATE
import android.bluetooth.BluetoothAdapter.STATE_CONNECTED
import android.bluetooth.BluetoothAdapter.STATE_CONNECTING
import android.bluetooth.BluetoothAdapter.STATE_DISCONNECTED
import android.content.Intent
import android.media.AudioDeviceInfo.TYPE_BLE_HEADSET
import android.media.AudioDeviceInfo.TYPE_BUILTIN_SPEAKER
import android.media.AudioDeviceInfo.TYPE_HDMI
import android.media.AudioDeviceInfo.TYPE_USB_HEADSET
import android.media.AudioDeviceInfo.TYPE_WIRED_HEADSET
import android.media.AudioManager
import android.os.Looper
import com.CysaRio.RhymeGame.MainActivity
import expo.modules.ReactActivityDelegateWrapper
import expo.modules.kotlin.AppContext
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.AudioDeviceInfoBuilder

@RunWith(RobolectricTestRunner::class)
class AudioRoutingModuleTest {
  /**
   * JUnit makes a new instance for each test, so each test sets up a fresh activity and fresh
   * modules through the wrapper's onCreate.
   */
  private val launch = Robolectric.buildActivity(MainActivity::class.java).setup()
  private val application = launch.get().application
  private val js = (launch.get().reactActivityDelegate as ReactActivityDelegateWrapper).appContext
  private val events = mutableListOf<Map<String, Any?>>()

  init {
    // Added after setup, so events sent while the modules started are not recorded.
    js.addListener("AudioRouting", "onRouteChange") { events += it }
  }

  /**
   * Replaces the whole output list; called with no types it leaves no devices.
   */
  private fun connect(vararg types: Int) =
      shadowOf(application.getSystemService(AudioManager::class.java))
          .setOutputDevices(types.map { AudioDeviceInfoBuilder.newBuilder().setType(it).build() })

  private fun deviceType(app: AppContext = js) = app.callFunction("AudioRouting", "getConnectedDeviceType")

  private fun broadcast(intent: Intent) {
    application.sendBroadcast(intent)
    // Receivers run on the main looper, so idling it delivers the intent before the test asserts.
    shadowOf(Looper.getMainLooper()).idle()
  }

  @Test
  fun deviceTypeFollowsWiredBluetoothSpeakersPriority() {
    assertEquals("phone", deviceType())
    // A built-in speaker alone still reads phone; HDMI reads speakers, Bluetooth outranks HDMI,
    // and wired outranks both, whatever order the list has.
    connect(TYPE_BUILTIN_SPEAKER)
    assertEquals("phone", deviceType())
    connect(TYPE_HDMI, TYPE_BUILTIN_SPEAKER)
    assertEquals("speakers", deviceType())
    connect(TYPE_HDMI, TYPE_BLE_HEADSET)
    assertEquals("bluetooth", deviceType())
    connect(TYPE_BLE_HEADSET, TYPE_USB_HEADSET, TYPE_HDMI)
    assertEquals("wired", deviceType())
  }

  @Test
  fun withoutReactContextDeviceTypeIsPhone() {
    connect(TYPE_WIRED_HEADSET)
    // A hand-started AppContext with a null reactContext still loads the modules, yet reads phone
    // despite the wired headset.
    assertEquals("phone", deviceType(AppContext(null).apply { onCreate() }))
  }

  @Test
  fun headsetPlugSendsDeviceTypeAndReason() {
    connect(TYPE_WIRED_HEADSET)
    // state 1 gives deviceConnected; the later broadcast has no state extra and gives
    // deviceDisconnected, each with the type read after connect().
    broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))
    connect()
    broadcast(Intent(Intent.ACTION_HEADSET_PLUG))

    assertEquals(
        listOf(
            mapOf("deviceType" to "wired", "reason" to "deviceConnected"),
            mapOf("deviceType" to "phone", "reason" to "deviceDisconnected")),
        events)
  }

  @Test
  fun bluetoothConnectionStateGivesReason() {
    // CONNECTING falls to other; only connected and disconnected give a named reason.
    for (state in listOf(STATE_CONNECTED, STATE_DISCONNECTED, STATE_CONNECTING)) {
      broadcast(Intent(ACTION_CONNECTION_STATE_CHANGED).putExtra(EXTRA_CONNECTION_STATE, state))
    }

    assertEquals(listOf("deviceConnected", "deviceDisconnected", "other"), events.map { it["reason"] })
  }

  @Test
  fun noEventAfterDestroy() {
    // Destroy runs the wrapper's onDestroy, which clears the modules, so the later plug broadcast
    // yields no event.
    launch.pause().stop().destroy()
    broadcast(Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", 1))

    assertEquals(emptyList<Any>(), events)
  }
}
