/*
 * Listens for broadcasts and, on every one it receives, reports to React Native whether a
 * Bluetooth headset is connected. The Bluetooth on/off state from `ACTION_STATE_CHANGED` is only
 * logged. The value sent to JavaScript comes from checking the adapter directly, so every action
 * leads to the same check and the same event.
 */
package com.rallevo.callyzerpro.broadCastReceiver

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothProfile
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioManager
import android.util.Log
import com.facebook.react.bridge.Arguments
import com.facebook.react.bridge.ReactApplicationContext
import com.facebook.react.bridge.WritableMap
import com.facebook.react.modules.core.DeviceEventManagerModule

class BluetoothPairReceiver(val reactContext: ReactApplicationContext) : BroadcastReceiver() {
  override fun onReceive(context: Context?, intent: Intent?) {

    // May be null on devices without Bluetooth. The null check below then makes `isConnected`
    // false.
    val btAdapter: BluetoothAdapter? = BluetoothAdapter.getDefaultAdapter()
    val am = reactContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
    Log.d("BluetoothPairReceiver", "onReceive: " + intent?.action)
    // This branch only writes logs. Other states such as turning on or turning off, and the
    // missing-extra default of -1, log nothing.
    if (BluetoothAdapter.ACTION_STATE_CHANGED == intent?.action) {

      if (intent != null && intent.getIntExtra(
          BluetoothAdapter.EXTRA_STATE,
          -1
        ) == BluetoothAdapter.STATE_OFF
      ) {
        Log.d("\n BluetoothPairReceiver", "onReceive: Bluetooth is dissconnected")
      } else if (intent != null && intent.getIntExtra(
          BluetoothAdapter.EXTRA_STATE, -1
        ) == BluetoothAdapter.STATE_ON
      ) {
        Log.d("\n BluetoothPairReceiver", "onReceive: Bluetooth is connected")
      }
    }
    // True only when the adapter exists, is enabled, and the headset profile is connected or
    // connecting. For example, if Bluetooth is on but no headset is paired, the profile state is
    // disconnected, so the value is false.
    val isConnected: Boolean =
      (btAdapter != null && btAdapter.isEnabled && (btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
          == BluetoothProfile.STATE_CONNECTED ||
          btAdapter.getProfileConnectionState(BluetoothProfile.HEADSET)
          == BluetoothProfile.STATE_CONNECTING))

    val params: WritableMap = Arguments.createMap()
    params.putBoolean("isBluetoothAvailable", isConnected)
    // Sent on each broadcast, even if the value has not changed since the last event.
    reactContext.getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter::class.java)
      .emit("onChangeBluetoothState", params)
  }
}
