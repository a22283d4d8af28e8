/*
 * Covers the network layer in four parts: the GameSerializer packet round trip, the "name|code"
 * endpoint name, TcpNetworkTransport framing against a plain local ServerSocket, and two
 * WifiSessionController instances in one process moving through the lobby, match, rematch and
 * reconnect phases. The controller test runs main-looper work only at its idle() calls, so every
 * callback the controllers post takes effect at known points. Frames are read as a four-byte
 * length followed by that many bytes.
 */
package com.peldafen.barahbatti.game.network

import android.content.Context
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import com.peldafen.barahbatti.game.logic.GameManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.DataInputStream
import java.net.ServerSocket
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class NetworkTest {
    @Test
    fun serializerRoundTripsPacketsAndGivesNullForUndecodableBytes() {
        val snapshot = GameSerializer.buildSnapshot(GameManager().apply { initializeGame() }.state)
        val packet = GamePacket(PacketType.SYNC, packetSeq = 7, senderName = "Pixel", snapshot = snapshot, message = "hi")
        // The packet decoded from its own bytes must equal the original, snapshot and message
        // included.
        assertEquals(packet, GameSerializer.decodeOrNull(GameSerializer.encode(packet)))
        assertNull(GameSerializer.decodeOrNull("not a packet".toByteArray()))
        // Well-formed text with an unknown type also decodes to null instead of throwing.
        assertNull(GameSerializer.decodeOrNull("""{"type":"SHOUT"}""".toByteArray()))
    }

    @Test
    fun endpointNameCarriesDeviceNameAndRoomCode() {
        assertEquals("Pixel 8|123456", NearbyManager.formatEndpointName("Pixel 8", "123456"))
        assertEquals("Pixel 8" to "123456", NearbyManager.parseEndpointName("Pixel 8|123456"))
        // A name without the separator has no room code and yields null.
        assertNull(NearbyManager.parseEndpointName("Pixel 8"))
    }

    @Test
    fun tcpFramesSentInQuickSuccessionArriveWholeAndInOrder() {
        // Port 0 lets the system choose a free port.
        val server = ServerSocket(0)
        val tcp = TcpNetworkTransport(ApplicationProvider.getApplicationContext())
        tcp.requestConnection("127.0.0.1:${server.localPort}", "Guest")
        // The 10 s read timeout turns a missing frame into a SocketTimeoutException instead of a
        // hang.
        val peer = server.accept().apply { soTimeout = 10_000 }
        // Sending starts only after the transport reports the link up.
        while (!tcp.isConnected) Thread.sleep(10)
        // 10 kB each, larger than the write buffer, so one frame takes more than one socket write.
        repeat(100) { tcp.send(GamePacket(PacketType.CHAT, packetSeq = it.toLong(), message = "m".repeat(10_000))) }
        val input = DataInputStream(peer.getInputStream())
        // readInt takes the big-endian length and readFully reads exactly that many bytes, so a
        // torn or interleaved frame surfaces as null or a wrong sequence number.
        val seqs = List(100) { GameSerializer.decodeOrNull(ByteArray(input.readInt()).also(input::readFully))?.packetSeq }
        assertEquals((0L until 100L).toList(), seqs)
        tcp.cleanup()
        server.close()
    }

    @Test
    fun controllerPhasesFollowHostingScanningJoiningAndConnecting() {
        val scope = MainScope()
        val context = ApplicationProvider.getApplicationContext<Context>()
        val host = WifiSessionController(context)
        val guest = WifiSessionController(context)
        fun idle() = shadowOf(Looper.getMainLooper()).idle()

        host.beginHost(scope)
        assertEquals(WifiScreenPhase.HOST_LOBBY, host.phase)
        // The room code is exactly six digits.
        assertTrue(host.roomCode.matches(Regex("\\d{6}")))
        // A scan from the menu, then Join: the join lobby still lists the host.
        guest.refreshNearbyScan()
        idle()
        guest.beginJoin(scope)
        idle()
        assertEquals(WifiScreenPhase.JOIN_LOBBY, guest.phase)
        // The host found by the earlier scan is still listed in the join lobby, matched by its
        // room code.
        assertEquals(listOf(host.roomCode), guest.discoveredHosts.map { it.roomCode })

        // Cancel Hosting stops advertising, and the host drops out of the list.
        host.cancelHost()
        idle()
        assertEquals(WifiScreenPhase.MENU, host.phase)
        assertEquals(emptyList<DiscoveredHost>(), guest.discoveredHosts.toList())
        guest.returnToMenu()
        assertEquals(WifiScreenPhase.MENU, guest.phase)
        guest.onPermissionsDenied()
        // A permission denial sets this status text on the controller.
        assertEquals("Permissions required for Nearby play", guest.statusText)

        // Hosting again, the guest connects and both reach the match; pings give a signal level.
        host.beginHost(scope)
        guest.beginJoin(scope)
        idle()
        guest.joinHost(guest.discoveredHosts.single())
        // Right after joinHost the guest is in CONNECTING; the next idle completes the handshake
        // for both sides.
        assertEquals(WifiScreenPhase.CONNECTING, guest.phase)
        idle()
        assertEquals(WifiScreenPhase.MATCH, host.phase)
        assertEquals(WifiScreenPhase.MATCH, guest.phase)
        // Three seconds of looper time let pings run, which is what sets a signal level.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3))
        assertTrue(host.matchManager!!.uiState.signalLevel != null)

        // After a rematch Black moves 20 -> 24; the link drops on both sides, both wait again and the guest comes back to that position.
        host.requestNetworkRematch(scope)
        idle()
        // completeMove stands in for the end of the board animation, which these controllers have
        // no view for.
        host.matchManager!!.gameManager.run { handleNodeTap(20); handleNodeTap(24); completeMove() }
        idle()
        host.transport.disconnect()
        // The disconnect callback is invoked by hand so the host reacts as if the link had
        // dropped.
        host.transport.onEndpointDisconnected!!()
        idle()
        host.onWaitAgain()
        guest.onWaitAgain()
        idle()
        assertEquals(listOf(WifiScreenPhase.MATCH, WifiScreenPhase.MATCH), listOf(host.phase, guest.phase))
        // Both sides agree on Gold to move, so Black's 20 to 24 survived the reconnect.
        assertEquals(listOf(2, 2), listOf(host, guest).map { it.matchManager!!.gameState.currentPlayer })
        assertTrue(guest.matchManager!!.uiState.networkConnected)

        host.cleanup()
        guest.cleanup()
        scope.cancel()
    }
}
