/*
 * Expo module that tells JavaScript what kind of audio output is connected and emits onRouteChange
 * events when headset-plug or Bluetooth connection broadcasts arrive. OnCreate looks up the
 * AudioManager and registers a broadcast receiver, and OnDestroy unregisters it. The two fields
 * are the state shared across these hooks. Both the JavaScript query and the receiver scan the
 * AudioManager output list with the priority wired > bluetooth > speakers > phone. They fall back
 * to "phone" when no AudioManager was obtained.
 */
package com.pelvara.audiorouting

import android.bluetooth.BluetoothAdapter
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioDeviceInfo
import android.media.AudioManager
import android.os.Build
import android.util.Log

import expo.modules.kotlin.modules.Module
import expo.modules.kotlin.modules.ModuleDefinition

class AudioRoutingModule : Module() {
    /**
     * Null when no React context existed at OnCreate; every classification then answers "phone".
     */
    private var audioManager: AudioManager? = null
    /**
     * Kept so that OnDestroy can unregister the same instance it registered; null whenever nothing
     * is registered.
     */
    private var routeChangeReceiver: BroadcastReceiver? = null

    companion object {
        private const val TAG = "AudioRouting"
    }

    override fun definition() = ModuleDefinition {
        Name("AudioRouting")

        // Lifecycle hooks
        OnCreate {
            val context = appContext.reactContext
            // The safe cast yields null instead of throwing if the service is missing or of
            // another type.
            audioManager = context?.getSystemService(Context.AUDIO_SERVICE) as? AudioManager

            // Register for device connection/disconnection events
            registerRouteChangeReceiver()
        }

        OnDestroy {
            unregisterRouteChangeReceiver()
        }

        // Events that can be emitted to JS
        Events("onRouteChange")

        // Async function to get current device type
        AsyncFunction("getConnectedDeviceType") {
            val am = audioManager ?: return@AsyncFunction "phone"

            // Get all connected output devices
            val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

            // Log all connected devices for debugging
            for (device in devices) {
                Log.d(TAG, "Output device: type=${device.type} name=${device.productName} id=${device.id}")
            }

            // Priority order: wired > bluetooth > speakers > phone
            var foundWired = false
            // Flags are collected over the whole list, so precedence comes from the final when,
            // not from device order; e.g. built-in speaker, A2DP and wired headset together give
            // "wired".
            var foundBluetooth = false
            var foundSpeakers = false

            for (device in devices) {
                val typeInt = device.type

                // Check for wired headphones/headset
                // TYPE_WIRED_HEADPHONES = 4, TYPE_WIRED_HEADSET = 3, TYPE_USB_HEADSET = 22, TYPE_USB_DEVICE = 11
                if (typeInt == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                    typeInt == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                    typeInt == AudioDeviceInfo.TYPE_USB_HEADSET ||
                    typeInt == AudioDeviceInfo.TYPE_USB_DEVICE) {
                    foundWired = true
                }

                // Check for Bluetooth
                if (typeInt == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                    typeInt == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                     (typeInt == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                      typeInt == AudioDeviceInfo.TYPE_BLE_SPEAKER)) ||
                    (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                     typeInt == AudioDeviceInfo.TYPE_BLE_BROADCAST)) {
                    // The LE Audio types are compared only on API 31+ (S) and broadcast on API 33+
                    // (TIRAMISU), so older devices match only A2DP and SCO here.
                    foundBluetooth = true
                }

                // Check for external speakers (HDMI outputs, USB accessory)
                if (typeInt == AudioDeviceInfo.TYPE_HDMI ||
                    typeInt == AudioDeviceInfo.TYPE_HDMI_ARC ||
                    typeInt == AudioDeviceInfo.TYPE_HDMI_EARC ||
                    typeInt == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                    foundSpeakers = true
                }
            }

            // Determine device type based on priority
            val result = when {
                // The first true flag wins, so a wired device hides any Bluetooth or HDMI output.
                foundWired -> "wired"
                foundBluetooth -> "bluetooth"
                foundSpeakers -> "speakers"
                else -> "phone"
            }

            Log.i(TAG, "Detected device type: $result")
            // The last expression of the block is the value resolved to the JavaScript caller.
            result
        }
    }

    private fun registerRouteChangeReceiver() {
        // Without a React context, no receiver is created, so no onRouteChange events are ever
        // sent.
        val context = appContext.reactContext ?: return

        routeChangeReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context?, intent: Intent?) {
                if (intent == null) return

                val action = intent.action
                var reason = "other"

                when (action) {
                    Intent.ACTION_HEADSET_PLUG -> {
                        // Any state other than 1, including the -1 default when the extra is
                        // missing, is reported as a disconnect.
                        val state = intent.getIntExtra("state", -1)
                        if (state == 1) {
                            reason = "deviceConnected"
                        } else {
                            reason = "deviceDisconnected"
                        }
                    }
                    BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED -> {
                        // Extract connection state and reason from Bluetooth intent
                        val connectionState = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE, -1)
                        // Intermediate Bluetooth states such as connecting or disconnecting leave
                        // reason as "other", but an event is still emitted.
                        if (connectionState == BluetoothAdapter.STATE_CONNECTED) {
                            reason = "deviceConnected"
                        } else if (connectionState == BluetoothAdapter.STATE_DISCONNECTED) {
                            reason = "deviceDisconnected"
                        }
                    }
                    else -> {
                        reason = "other"
                    }
                }

                // Re-compute device type
                val newDeviceType = getCurrentDeviceType()

                // The reason comes from the broadcast itself, while deviceType is read fresh from
                // the current output list, so the two are reported independently.
                Log.i(TAG, "Route changed: deviceType=$newDeviceType reason=$reason")

                // Emit event to JS
                sendEvent("onRouteChange", mapOf(
                    "deviceType" to newDeviceType,
                    "reason" to reason
                ))
            }
        }

        // Register for headset plug/unplug and Bluetooth connection state broadcasts
        val filter = IntentFilter().apply {
            addAction(Intent.ACTION_HEADSET_PLUG)
            addAction(BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)
        }

        // The receiver is registered on the React context, the same context that
        // unregisterRouteChangeReceiver uses.
        context.registerReceiver(routeChangeReceiver, filter)
        Log.i(TAG, "Route change receiver registered")
    }

    private fun unregisterRouteChangeReceiver() {
        val context = appContext.reactContext ?: return

        // Unregistering a receiver the context does not hold throws IllegalArgumentException; it
        // is caught and logged here, so teardown continues.
        routeChangeReceiver?.let {
            try {
                context.unregisterReceiver(it)
            } catch (e: Exception) {
                Log.w(TAG, "Failed to unregister receiver: ${e.message}")
            }
        }
        // Clearing the field makes a repeated teardown skip the unregister call.
        routeChangeReceiver = null
    }

    private fun getCurrentDeviceType(): String {
        // Uses the same device-type sets and priority as getConnectedDeviceType; a change to one
        // classification has to be made in both, or events and queries will disagree.
        val am = audioManager ?: return "phone"

        // Get all connected output devices
        val devices = am.getDevices(AudioManager.GET_DEVICES_OUTPUTS)

        // Priority order: wired > bluetooth > speakers > phone
        var foundWired = false
        var foundBluetooth = false
        var foundSpeakers = false

        for (device in devices) {
            val typeInt = device.type

            // Check for wired headphones/headset
            if (typeInt == AudioDeviceInfo.TYPE_WIRED_HEADPHONES ||
                typeInt == AudioDeviceInfo.TYPE_WIRED_HEADSET ||
                typeInt == AudioDeviceInfo.TYPE_USB_HEADSET ||
                typeInt == AudioDeviceInfo.TYPE_USB_DEVICE) {
                foundWired = true
            }

            // Check for Bluetooth
            if (typeInt == AudioDeviceInfo.TYPE_BLUETOOTH_A2DP ||
                typeInt == AudioDeviceInfo.TYPE_BLUETOOTH_SCO ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S &&
                 (typeInt == AudioDeviceInfo.TYPE_BLE_HEADSET ||
                  typeInt == AudioDeviceInfo.TYPE_BLE_SPEAKER)) ||
                (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU &&
                 typeInt == AudioDeviceInfo.TYPE_BLE_BROADCAST)) {
                foundBluetooth = true
            }

            // Check for external speakers (HDMI outputs, USB accessory)
            if (typeInt == AudioDeviceInfo.TYPE_HDMI ||
                typeInt == AudioDeviceInfo.TYPE_HDMI_ARC ||
                typeInt == AudioDeviceInfo.TYPE_HDMI_EARC ||
                typeInt == AudioDeviceInfo.TYPE_USB_ACCESSORY) {
                foundSpeakers = true
            }
        }

        return when {
            foundWired -> "wired"
            foundBluetooth -> "bluetooth"
            foundSpeakers -> "speakers"
            else -> "phone"
        }
    }
}
