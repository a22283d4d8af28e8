/*
 * Runs at most one background UDP task at a time, either broadcasting this device's room
 * announcement or receiving others' announcements and reporting each one parsed. Both start
 * functions call stop first, so switching between hosting and joining cancels the earlier task.
 */
package com.peldafen.barahbatti.game.network

import java.net.DatagramPacket
import java.net.DatagramSocket
import java.net.InetAddress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch

/**
 * Broadcast discovery for LAN mode.
 *
 * Host sends UDP packets containing "name|code|port" every 1.5 seconds
 * on port 8766. Joiners listen on the same port and surface candidates
 * automatically. Send and receive failures are ignored.
 */
internal object UdpRoomBeacon {
    private const val BEACON_PORT = 8766
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    /**
     * This is the only handle for cancelling the running task; each start call replaces it and
     * stop clears it.
     */
    private var job: Job? = null

    fun startAdvertising(deviceName: String, roomCode: String, tcpPort: Int) {
        stop()
        job = scope.launch {
            // Bound to any free local port; only the destination uses the beacon port.
            val socket = DatagramSocket().apply { broadcast = true }
            try {
                val payload = "$deviceName|$roomCode|$tcpPort".toByteArray()
                val target = InetAddress.getByName("255.255.255.255")
                while (isActive) {
                    try {
                        val packet = DatagramPacket(payload, payload.size, target, BEACON_PORT)
                        socket.send(packet)
                    } catch (e: Exception) {
                    }
                    delay(1500)
                }
            } finally {
                socket.close()
            }
        }
    }

    fun startListening(onHost: (DiscoveredHost) -> Unit) {
        stop()
        job = scope.launch {
            val socket = DatagramSocket(BEACON_PORT).apply { broadcast = true }
            // Closing on cancellation unblocks receive() and frees the port.
            coroutineContext.job.invokeOnCompletion { socket.close() }
            // Packets longer than 256 bytes are cut short, so a long device name can lose the port
            // field.
            val buf = ByteArray(256)
            while (isActive) {
                try {
                    val packet = DatagramPacket(buf, buf.size)
                    socket.receive(packet)
                    val text = String(packet.data, 0, packet.length)
                    val parts = text.split("|")
                    // Fields after the third are ignored, and a device name containing a pipe
                    // shifts every later field.
                    if (parts.size >= 3) {
                        val name = parts[0]
                        val code = parts[1]
                        // An unparsable port falls back to the TCP default rather than dropping
                        // the beacon.
                        val port = parts[2].toIntOrNull() ?: TcpNetworkTransport.DEFAULT_PORT
                        val ip = packet.address.hostAddress ?: continue
                        onHost(DiscoveredHost("$ip:$port", name, code))
                    }
                } catch (e: Exception) {
                }
            }
            socket.close()
        }
    }

    fun stop() {
        job?.cancel()
        job = null
    }
}
