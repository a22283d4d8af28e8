/*
 * Carries game packets between two devices over one TCP socket, with UDP beacons for finding
 * rooms. A host advertises its room and accepts one client on a server socket, while a joiner
 * listens for beacons and then connects to "host:port". Once a socket exists, onClientSocket
 * stores it, stops the beacon and starts a read loop that passes length-prefixed frames to
 * onPayloadReceived, while sendRaw queues writes to run one at a time. stopAll closes sockets and
 * cancels jobs before each new start, and cleanup also cancels the scope.
 */
package com.peldafen.barahbatti.game.network

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.DataInputStream
import java.io.DataOutputStream
import java.net.InetSocketAddress
import java.net.ServerSocket
import java.net.Socket
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch

/**
 * TCP/IP transport for devices on the same WiFi / hotspot.
 */
class TcpNetworkTransport(private val context: Context) : NetworkTransport {

    companion object {
        private const val TAG = "BarahBattiTCP"
        const val DEFAULT_PORT = 8765
        /**
         * This is the upper bound on a received frame's declared length: 256 * 1024 = 262,144
         * bytes. The read loop reads no payload for a length above it or at or below zero.
         */
        private const val MAX_PACKET_SIZE = 256 * 1024
    }

    override var onConnectionStateChanged: ((ConnectionState) -> Unit)? = null
    override var onPayloadReceived: ((ByteArray) -> Unit)? = null
    override var onPeerConnected: ((String) -> Unit)? = null
    override var onEndpointDisconnected: (() -> Unit)? = null
    override var onHostFound: ((DiscoveredHost) -> Unit)? = null
    override var onHostLost: ((String) -> Unit)? = null

    override var connectionState: ConnectionState = ConnectionState.IDLE
    /**
     * SupervisorJob keeps one failed child, such as a refused connect, from cancelling the accept,
     * read or write jobs. Only cleanup cancels the whole scope.
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    // Writes run one at a time, in the order sendRaw was called, so frames never interleave.
    private val writeDispatcher = Dispatchers.IO.limitedParallelism(1)
    /**
     * stopAll clears this before closing sockets, so the read loop can tell an intended stop from
     * a lost connection.
     */
    private val running = AtomicBoolean(false)

    private var serverSocket: ServerSocket? = null
    private var socket: Socket? = null
    private var acceptJob: Job? = null
    private var readJob: Job? = null
    private var discoveryJob: Job? = null
    private var beaconJob: Job? = null

    override var hostPort: Int = DEFAULT_PORT
        private set
    private var hostDeviceName = ""
    private var hostRoomCode = ""

    override fun requiredPermissions(): Array<String> = arrayOf(
        android.Manifest.permission.ACCESS_WIFI_STATE,
        android.Manifest.permission.INTERNET
    )

    override fun hasRequiredPermissions(): Boolean =
        requiredPermissions().all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }

    override val localIpAddress: String get() = NetworkUtils.localIpAddress()

    override fun startHosting(deviceName: String, roomCode: String) {
        // Closes any earlier session first. The IDLE state that stopAll sets is replaced by
        // ADVERTISING at once.
        stopAll()
        hostDeviceName = deviceName
        hostRoomCode = roomCode
        hostPort = DEFAULT_PORT
        setState(ConnectionState.ADVERTISING)
        running.set(true)

        beaconJob = scope.launch {
            UdpRoomBeacon.startAdvertising(deviceName, roomCode, hostPort)
        }

        acceptJob = scope.launch {
            try {
                serverSocket = ServerSocket(hostPort)
                Log.d(TAG, "TCP host listening on $hostPort")
                // accept is called only once, so the host takes a single client. The call blocks
                // until a client arrives or stopAll closes the server socket, which makes it
                // throw.
                val client = serverSocket?.accept()
                if (client != null) onClientSocket(client, deviceName)
            } catch (e: Exception) {
                Log.e(TAG, "Host accept failed", e)
                // stopAll cancels this job before closing the socket, so an intended stop is no failure.
                if (isActive) setState(ConnectionState.FAILED)
            }
        }
    }

    override fun startDiscovery() {
        stopAll()
        setState(ConnectionState.DISCOVERING)
        running.set(true)
        discoveryJob = scope.launch {
            UdpRoomBeacon.startListening { host ->
                onHostFound?.invoke(host)
            }
        }
    }

    override fun requestConnection(endpointId: String, deviceName: String) {
        val parts = endpointId.split(":")
        val host = parts.getOrNull(0) ?: return
        val port = parts.getOrNull(1)?.toIntOrNull() ?: DEFAULT_PORT

        scope.launch {
            try {
                setState(ConnectionState.CONNECTING)
                val sock = Socket()
                // The connect times out after 5000 ms. A timeout or refusal ends in the FAILED
                // state.
                sock.connect(InetSocketAddress(host, port), 5000)
                onClientSocket(sock, deviceName)
            } catch (e: Exception) {
                Log.e(TAG, "Connect failed to $host:$port", e)
                setState(ConnectionState.FAILED)
            }
        }
    }

    override fun send(packet: GamePacket): Boolean {
        return sendRaw(GameSerializer.encode(packet))
    }

    override fun sendRaw(bytes: ByteArray): Boolean {
        val sock = socket ?: return false
        // The write runs later on the IO scope, after any earlier one. True means only that a socket
        // existed; write errors surface through handleDisconnect.
        scope.launch(writeDispatcher) {
            try {
                // A new wrapper is made for each write. It is flushed before the next queued write
                // starts, so no bytes stay buffered.
                val output = DataOutputStream(BufferedOutputStream(sock.getOutputStream()))
                // A 300-byte payload goes out as the int 300 in four big-endian bytes, then the
                // 300 bytes. The peer reads it back with readInt and readFully.
                output.writeInt(bytes.size)
                output.write(bytes)
                output.flush()
            } catch (e: Exception) {
                Log.e(TAG, "Send failed", e)
                handleDisconnect()
            }
        }
        return true
    }

    override fun stopAll() {
        running.set(false)
        UdpRoomBeacon.stop()
        acceptJob?.cancel()
        readJob?.cancel()
        discoveryJob?.cancel()
        beaconJob?.cancel()
        // Close errors are ignored, so the fields and the state are still reset.
        try { socket?.close() } catch (_: Exception) {}
        try { serverSocket?.close() } catch (_: Exception) {}
        socket = null
        serverSocket = null
        setState(ConnectionState.IDLE)
    }

    /**
     * handleDisconnect runs first, so onEndpointDisconnected fires before stopAll tears down.
     * Listeners then see IDLE followed by DISCONNECTED.
     */
    override fun disconnect() {
        handleDisconnect()
        stopAll()
        setState(ConnectionState.DISCONNECTED)
    }

    /**
     * This is false before any connection and after stopAll or handleDisconnect clear the field.
     */
    override val isConnected: Boolean get() = socket?.let { it.isConnected && !it.isClosed } ?: false

    private fun onClientSocket(client: Socket, peerName: String) {
        // The socket is stored before CONNECTED is announced, so a listener that sends from these
        // callbacks finds it.
        socket = client
        UdpRoomBeacon.stop()
        setState(ConnectionState.CONNECTED)
        onPeerConnected?.invoke(peerName)
        startReadLoop(client)
    }

    private fun startReadLoop(sock: Socket) {
        // Cancelling does not unblock a pending readInt; only closing that socket does.
        readJob?.cancel()
        readJob = scope.launch {
            val input = DataInputStream(BufferedInputStream(sock.getInputStream()))
            // Length-prefixed frames: a 4-byte size followed by the payload
            while (isActive && running.get()) {
                try {
                    // When the peer closes the connection, readInt throws at end of stream, which
                    // ends the loop.
                    val len = input.readInt()
                    if (len <= 0 || len > MAX_PACKET_SIZE) continue
                    val data = ByteArray(len)
                    input.readFully(data)
                    onPayloadReceived?.invoke(data)
                } catch (e: Exception) {
                    // If stopAll cleared running first, the exception from the closed socket is
                    // expected and is not reported as a disconnect.
                    if (running.get()) {
                        Log.e(TAG, "Read loop ended", e)
                        handleDisconnect()
                    }
                    break
                }
            }
        }
    }

    private fun handleDisconnect() {
        // The callback runs on whichever thread noticed the loss: the read loop, the write
        // dispatcher, or the caller of disconnect.
        onEndpointDisconnected?.invoke()
        try { socket?.close() } catch (_: Exception) {}
        socket = null
    }

    private fun setState(state: ConnectionState) {
        connectionState = state
        // Listeners are called on the caller's thread, which is an IO thread on the accept,
        // connect and read paths.
        onConnectionStateChanged?.invoke(state)
    }

    fun cleanup() {
        stopAll()
        // After this, scope.launch runs nothing, so this instance cannot host or connect again.
        scope.cancel()
    }
}
