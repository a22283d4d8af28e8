/*
 * Reports the device's local IPv4 address by scanning every network interface.
 */
package com.peldafen.barahbatti.game.network

import java.net.Inet4Address
import java.net.NetworkInterface
import java.util.Collections

object NetworkUtils {

    fun localIpAddress(): String {
        return try {
            val interfaces = Collections.list(NetworkInterface.getNetworkInterfaces())
            val allAddresses = interfaces.flatMap { iface ->
                Collections.list(iface.inetAddresses)
            }
            allAddresses
                .firstOrNull { addr -> !addr.isLoopbackAddress && addr is Inet4Address }
                ?.hostAddress ?: "0.0.0.0"
        } catch (_: Exception) {
            "0.0.0.0"
        }
    }
}
