/*
 * Contract for a two-device game link: one side hosts under a device name and room code while the
 * other discovers hosts and requests a connection. After that, packets or raw bytes are sent, and
 * discovery results, connection-state changes, received payloads and disconnects are reported
 * through the assignable callbacks.
 */
package com.peldafen.barahbatti.game.network

interface NetworkTransport {

    fun hasRequiredPermissions(): Boolean

    fun requiredPermissions(): Array<String>

    fun startHosting(deviceName: String, roomCode: String)

    fun startDiscovery()

    fun requestConnection(endpointId: String, deviceName: String)

    fun disconnect()

    fun send(packet: GamePacket): Boolean

    fun sendRaw(bytes: ByteArray): Boolean

    val isConnected: Boolean

    var connectionState: ConnectionState

    var onConnectionStateChanged: ((ConnectionState) -> Unit)?

    var onHostFound: ((DiscoveredHost) -> Unit)?

    var onHostLost: ((String) -> Unit)?

    var onPeerConnected: ((String) -> Unit)?

    var onPayloadReceived: ((ByteArray) -> Unit)?

    var onEndpointDisconnected: (() -> Unit)?

    val localIpAddress: String

    val hostPort: Int

    fun stopAll()
}
