/*
 * Adapts NearbyManager to the NetworkTransport interface by passing most calls and properties to
 * one manager built from the given context. Each callback setter stores the value and also pushes
 * it to the manager. Assigning a callback here is therefore what connects it to the manager's
 * events, and it replaces whatever the manager held before.
 */
package com.peldafen.barahbatti.game.network

import android.content.Context
import android.util.Log

class NearbyNetworkTransport(context: Context) : NetworkTransport {

    private val nearbyManager = NearbyManager(context)

    override var onConnectionStateChanged: ((ConnectionState) -> Unit)? = null
        set(value) {
            field = value
            // The manager receives the same function object, so events reach the caller directly,
            // with no wrapper in between.
            nearbyManager.onConnectionStateChanged = value
        }

    override var onPayloadReceived: ((ByteArray) -> Unit)? = null
        set(value) {
            field = value
            nearbyManager.onPayloadReceived = value
        }

    override var onPeerConnected: ((String) -> Unit)? = null
        set(value) {
            field = value
            // The manager's callback takes two arguments, so a wrapper is installed that drops the
            // first and passes only the second. The wrapper is installed even when value is null,
            // and it then does nothing.
            nearbyManager.onEndpointConnected = { _, name -> value?.invoke(name) }
        }

    override var onEndpointDisconnected: (() -> Unit)? = null
        set(value) {
            field = value
            nearbyManager.onEndpointDisconnected = value
        }

    override var onHostFound: ((DiscoveredHost) -> Unit)? = null
        set(value) {
            field = value
            nearbyManager.onHostFound = value
        }

    override var onHostLost: ((String) -> Unit)? = null
        set(value) {
            field = value
            nearbyManager.onHostLost = value
        }

    /**
     * There is no backing field, so reads and writes always reflect the manager's own state.
     */
    override var connectionState: ConnectionState
        get() = nearbyManager.connectionState
        set(value) {
            nearbyManager.connectionState = value
        }

    /**
     * This is computed by NetworkUtils on every read, not taken from the manager.
     */
    override val localIpAddress: String
        get() = NetworkUtils.localIpAddress()

    /**
     * This is fixed at 0 whatever the hosting state.
     */
    override val hostPort: Int
        get() = 0

    override fun requiredPermissions(): Array<String> = nearbyManager.requiredPermissions()
    override fun hasRequiredPermissions(): Boolean = nearbyManager.hasRequiredPermissions()
    override fun startHosting(deviceName: String, roomCode: String) {
        // The log is written before the manager call, so it appears even if hosting then fails.
        Log.d(TAG, "Nearby Advertising Started")
        nearbyManager.startHosting(deviceName, roomCode)
    }
    override fun startDiscovery() {
        Log.d(TAG, "Nearby Discovery Started")
        nearbyManager.startDiscovery()
    }
    override fun requestConnection(endpointId: String, deviceName: String) = nearbyManager.requestConnection(endpointId, deviceName)
    override fun send(packet: GamePacket) = nearbyManager.send(packet)
    override fun sendRaw(bytes: ByteArray) = nearbyManager.sendRaw(bytes)
    override fun stopAll() = nearbyManager.stopAll()
    override fun disconnect() = nearbyManager.disconnect()
    override val isConnected: Boolean get() = nearbyManager.isConnected
    
    companion object {
        private const val TAG = "BarahBattiWiFi"
    }
}
