/*
 * Wraps Google Nearby Connections so that two devices can form one game link. The host advertises
 * an endpoint named "deviceName|roomCode". The joiner discovers those names, turns them into
 * DiscoveredHost entries, and requests a connection. Both sides share one lifecycle callback that
 * accepts every incoming connection, stores the endpoint id on success, and then stops discovery
 * and advertising. Outgoing packets go as byte payloads to that single endpoint, and incoming byte
 * payloads are handed to onPayloadReceived. Each change is written to connectionState and then
 * reported through onConnectionStateChanged, so callers must set the callback properties before
 * hosting or discovering.
 */
package com.peldafen.barahbatti.game.network

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.content.ContextCompat
import com.google.android.gms.nearby.Nearby
import com.google.android.gms.nearby.connection.AdvertisingOptions
import com.google.android.gms.nearby.connection.ConnectionInfo
import com.google.android.gms.nearby.connection.ConnectionLifecycleCallback
import com.google.android.gms.nearby.connection.ConnectionResolution
import com.google.android.gms.nearby.connection.ConnectionsClient
import com.google.android.gms.nearby.connection.DiscoveredEndpointInfo
import com.google.android.gms.nearby.connection.DiscoveryOptions
import com.google.android.gms.nearby.connection.EndpointDiscoveryCallback
import com.google.android.gms.nearby.connection.Payload
import com.google.android.gms.nearby.connection.PayloadCallback
import com.google.android.gms.nearby.connection.PayloadTransferUpdate
import com.google.android.gms.nearby.connection.Strategy

class NearbyManager(private val context: Context) {

    companion object {
        private const val TAG = "BarahBattiNet"
        /**
         * Discovery only sees advertisers using the same service id, so both devices must run code
         * with this value.
         */
        private const val SERVICE_ID = "com.peldafen.barahbatti"

        /**
         * Build the endpoint name shown to other devices.
         * Format: "<deviceName>|<roomCode>"
         */
        fun formatEndpointName(deviceName: String, roomCode: String): String =
            "$deviceName|$roomCode"

        /** Parse endpoint name back into (deviceName, roomCode) or null if invalid. */
        fun parseEndpointName(endpointName: String): Pair<String, String>? {
            // With limit 2, only the first '|' splits, so "Pixel|48|21" parses to ("Pixel",
            // "48|21").
            val parts = endpointName.split("|", limit = 2)
            // A name with no '|' yields null: discovery then skips that endpoint, while an
            // initiated connection falls back to the raw name.
            if (parts.size != 2) return null
            return parts[0] to parts[1]
        }
    }

    private val connectionsClient: ConnectionsClient = Nearby.getConnectionsClient(context)
    /**
     * Set only when a connection succeeds and cleared on disconnect or stopAll, so a non-null
     * value is what send, sendRaw and isConnected treat as connected.
     */
    private var connectedEndpointId: String? = null
    /**
     * Filled in onConnectionInitiated from the peer's endpoint name, which is the advertised name
     * on the joining side and the requester's deviceName on the host side.
     */
    private var connectedPeerName: String = ""
    private var hostDeviceName: String = ""
    private var hostRoomCode: String = ""

    /**
     * Publicly writable, but each internal change is followed by an onConnectionStateChanged call
     * with the new value.
     */
    var connectionState: ConnectionState = ConnectionState.IDLE

    // ── Callbacks ──────────────────────────────────────────────────
    var onPayloadReceived: ((ByteArray) -> Unit)? = null
    var onConnectionStateChanged: ((ConnectionState) -> Unit)? = null
    var onEndpointConnected: ((String, String) -> Unit)? = null  // endpointId, deviceName
    var onEndpointDisconnected: (() -> Unit)? = null
    var onHostFound: ((DiscoveredHost) -> Unit)? = null
    /**
     * Carries only the endpoint id, so listeners must match it against DiscoveredHost entries
     * received earlier.
     */
    var onHostLost: ((String) -> Unit)? = null

    // ── Permissions helpers ─────────────────────────────────────────

    /** Permissions required by P2P_STAR on this device's Android version. */
    fun requiredPermissions(): Array<String> {
        // These three are requested on every API level; later blocks add version-specific
        // Bluetooth, Wi-Fi and location permissions.
        val perms = mutableListOf<String>()
        perms.add(Manifest.permission.ACCESS_WIFI_STATE)
        perms.add(Manifest.permission.CHANGE_WIFI_STATE)
        perms.add(Manifest.permission.ACCESS_COARSE_LOCATION)

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            perms.add(Manifest.permission.BLUETOOTH_ADVERTISE)
            perms.add(Manifest.permission.BLUETOOTH_CONNECT)
            perms.add(Manifest.permission.BLUETOOTH_SCAN)
        }
        if (Build.VERSION.SDK_INT >= 33) {
            perms.add(Manifest.permission.NEARBY_WIFI_DEVICES)
        }
        // Devices at API 30 or lower get fine location and the legacy Bluetooth permissions
        // instead of the API 31+ Bluetooth trio.
        if (Build.VERSION.SDK_INT <= 30) {
            perms.add(Manifest.permission.ACCESS_FINE_LOCATION)
            perms.add(Manifest.permission.BLUETOOTH)
            perms.add(Manifest.permission.BLUETOOTH_ADMIN)
        }
        return perms.toTypedArray()
    }

    /**
     * True only if every permission in the current version's list is granted, and an empty check
     * never happens because three entries are always present.
     */
    fun hasRequiredPermissions(): Boolean =
        requiredPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    // ── Lifecycle callback (connection handshake) ───────────────────
    private val lifecycleCallback = object : ConnectionLifecycleCallback() {
        override fun onConnectionInitiated(endpointId: String, info: ConnectionInfo) {
            Log.d(TAG, "Connection initiated: $endpointId")
            // endpointName carries the deviceName|roomCode string
            val parsed = parseEndpointName(info.endpointName)
            // A requester that sent a plain name such as "Pixel" has no '|', so parsing gives null
            // and "Pixel" is stored unchanged.
            connectedPeerName = parsed?.first ?: info.endpointName
            connectionState = ConnectionState.CONNECTING
            onConnectionStateChanged?.invoke(connectionState)
            // Accept every incoming connection
            connectionsClient.acceptConnection(endpointId, payloadCallback)
        }

        override fun onConnectionResult(endpointId: String, result: ConnectionResolution) {
            if (result.status.isSuccess) {
                Log.d(TAG, "Client Connected: $endpointId")
                connectedEndpointId = endpointId
                connectionState = ConnectionState.CONNECTED
                onConnectionStateChanged?.invoke(connectionState)
                // Once one peer is connected, discovery and advertising both stop, so no further
                // hosts are reported and no other device can reach this one.
                stopDiscoveryAndAdvertising()
                // If no peer name was captured, fallbackPeerName supplies the local hosted name
                // or, failing that, the endpoint id.
                onEndpointConnected?.invoke(endpointId, connectedPeerName.ifBlank { fallbackPeerName(endpointId) })
            } else {
                Log.d(TAG, "Connection failed: ${result.status}")
                // connectedEndpointId is left untouched here, so a failed attempt does not change
                // isConnected.
                connectionState = ConnectionState.FAILED
                onConnectionStateChanged?.invoke(connectionState)
            }
        }

        override fun onDisconnected(endpointId: String) {
            Log.d(TAG, "Disconnected: $endpointId")
            // Clearing the id makes later send and sendRaw calls return false instead of targeting
            // a gone peer.
            connectedEndpointId = null
            connectionState = ConnectionState.DISCONNECTED
            onConnectionStateChanged?.invoke(connectionState)
            onEndpointDisconnected?.invoke()
        }
    }

    /**
     * On a device that never called startHosting, hostDeviceName is empty, so the endpoint id
     * itself is returned.
     */
    private fun fallbackPeerName(endpointId: String): String = hostDeviceName.ifBlank { endpointId }

    // ── Payload callback ────────────────────────────────────────────
    private val payloadCallback = object : PayloadCallback() {
        override fun onPayloadReceived(endpointId: String, payload: Payload) {
            // asBytes is null for file or stream payloads, so only byte payloads reach
            // onPayloadReceived.
            val bytes = payload.asBytes() ?: return
            Log.d(TAG, "Packet Received (${bytes.size} bytes)")
            onPayloadReceived?.invoke(bytes)
        }
        // Byte payloads arrive whole in onPayloadReceived, so progress updates are not tracked.
        override fun onPayloadTransferUpdate(endpointId: String, update: PayloadTransferUpdate) {}
    }

    // ── Discovery callback ──────────────────────────────────────────
    private val discoveryCallback = object : EndpointDiscoveryCallback() {
        override fun onEndpointFound(endpointId: String, info: DiscoveredEndpointInfo) {
            // Advertisers whose names lack the '|' format are never reported as hosts.
            val parsed = parseEndpointName(info.endpointName) ?: return
            onHostFound?.invoke(DiscoveredHost(endpointId, parsed.first, parsed.second))
        }
        override fun onEndpointLost(endpointId: String) {
            onHostLost?.invoke(endpointId)
        }
    }

    // ── Public API ──────────────────────────────────────────────────

    fun startHosting(deviceName: String, roomCode: String) {
        // Kept for fallbackPeerName once a peer connects.
        hostDeviceName = deviceName
        hostRoomCode = roomCode
        val name = formatEndpointName(deviceName, roomCode)
        val options = AdvertisingOptions.Builder().setStrategy(Strategy.P2P_STAR).build()
        // The state is set before the asynchronous call resolves, and a later failure overwrites
        // it with FAILED.
        connectionState = ConnectionState.ADVERTISING
        onConnectionStateChanged?.invoke(connectionState)
        connectionsClient
            .startAdvertising(name, SERVICE_ID, lifecycleCallback, options)
            .addOnSuccessListener { Log.d(TAG, "Host Started") }
            .addOnFailureListener {
                Log.e(TAG, "Host advertising failed", it)
                connectionState = ConnectionState.FAILED
                onConnectionStateChanged?.invoke(connectionState)
            }
    }

    fun startDiscovery() {
        val options = DiscoveryOptions.Builder().setStrategy(Strategy.P2P_STAR).build()
        // As with hosting, DISCOVERING is reported at once, and the failure listener may replace
        // it with FAILED.
        connectionState = ConnectionState.DISCOVERING
        onConnectionStateChanged?.invoke(connectionState)
        connectionsClient
            .startDiscovery(SERVICE_ID, discoveryCallback, options)
            .addOnSuccessListener { Log.d(TAG, "Discovery started") }
            .addOnFailureListener {
                Log.e(TAG, "Discovery failed", it)
                connectionState = ConnectionState.FAILED
                onConnectionStateChanged?.invoke(connectionState)
            }
    }

    /**
     * deviceName is sent as this side's endpoint name with no room code, and the host receives it
     * in onConnectionInitiated.
     */
    fun requestConnection(endpointId: String, deviceName: String) {
        connectionState = ConnectionState.REQUESTING
        onConnectionStateChanged?.invoke(connectionState)
        connectionsClient
            .requestConnection(deviceName, endpointId, lifecycleCallback)
            .addOnSuccessListener { Log.d(TAG, "Connection requested") }
            .addOnFailureListener {
                Log.e(TAG, "Connection request failed", it)
                connectionState = ConnectionState.FAILED
                onConnectionStateChanged?.invoke(connectionState)
            }
    }

    /**
     * Send a [GamePacket] to the connected peer.
     */
    fun send(packet: GamePacket): Boolean {
        // Returns false when not connected. True only means the payload was handed to sendPayload,
        // not that it was delivered.
        val endpointId = connectedEndpointId ?: run {
            Log.w(TAG, "Packet dropped (not connected): ${packet.type}")
            return false
        }
        // The peer receives these bytes unchanged through onPayloadReceived, so it must decode
        // them with the matching serializer.
        val bytes = GameSerializer.encode(packet)
        Log.d(TAG, "Packet Sent: ${packet.type}")
        connectionsClient.sendPayload(endpointId, Payload.fromBytes(bytes))
        return true
    }

    /**
     * Bypasses GameSerializer. The receiver gets the bytes through the same onPayloadReceived path
     * as encoded packets.
     */
    fun sendRaw(bytes: ByteArray): Boolean {
        val endpointId = connectedEndpointId ?: run {
            Log.w(TAG, "Raw packet dropped (not connected)")
            return false
        }
        connectionsClient.sendPayload(endpointId, Payload.fromBytes(bytes))
        return true
    }

    private fun stopDiscoveryAndAdvertising() {
        connectionsClient.stopDiscovery()
        connectionsClient.stopAdvertising()
    }

    /**
     * Resets to IDLE but leaves connectedPeerName and the host fields as they were.
     */
    fun stopAll() {
        connectionsClient.stopAllEndpoints()
        connectionsClient.stopAdvertising()
        connectionsClient.stopDiscovery()
        connectedEndpointId = null
        connectionState = ConnectionState.IDLE
        onConnectionStateChanged?.invoke(connectionState)
    }

    fun disconnect() {
        // This runs before stopAll, which clears the id. Listeners then see IDLE followed by
        // DISCONNECTED, and nothing here calls onEndpointDisconnected.
        connectedEndpointId?.let { connectionsClient.disconnectFromEndpoint(it) }
        stopAll()
        connectionState = ConnectionState.DISCONNECTED
        onConnectionStateChanged?.invoke(connectionState)
    }

    /**
     * Reflects only connectedEndpointId, not connectionState, so a REQUESTING or CONNECTING state
     * still reads as false.
     */
    val isConnected: Boolean get() = connectedEndpointId != null
}
