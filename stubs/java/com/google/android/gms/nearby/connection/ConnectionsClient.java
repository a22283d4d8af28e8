// Stand-in for the Play Services Nearby library, which is not available here: an in-process
// replacement, so the game can run under Robolectric.

package com.google.android.gms.nearby.connection;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * One endpoint on an in-process network. All clients made from the same application share one
 * network (under Robolectric each test has its own application, so tests never see each other's
 * endpoints). State changes at once; callbacks are posted to the main looper.
 *
 * <p>A connection is kept as a {@link Link} at each end. An endpoint that disconnects gets no
 * further events on that link; the other end still gets what was already sent, then
 * onDisconnected (or a failed onConnectionResult if the connection was not yet set up).
 */
public final class ConnectionsClient {

    private static final int STATUS_OK = 0;
    /** The other endpoint dropped the connection before both sides had accepted it. */
    private static final int STATUS_CLOSED_BEFORE_ACCEPTED = 1;

    private static final Object LOCK = new Object();
    private static final Object NO_APPLICATION = new Object();
    /** Endpoints by id, per application. Held weakly: the clients keep their network alive. */
    private static final Map<Object, WeakReference<Map<String, ConnectionsClient>>> NETWORKS =
            new WeakHashMap<>();
    private static int endpointCount;

    private final Map<String, ConnectionsClient> network;
    private final String localEndpointId;
    private final Map<String, Link> links = new HashMap<>();
    private Advertising advertising;
    private Discovery discovery;

    /** Use {@code Nearby.getConnectionsClient}. */
    public ConnectionsClient(Context context) {
        Context application = context.getApplicationContext();
        Object key = application != null ? application : NO_APPLICATION;
        synchronized (LOCK) {
            WeakReference<Map<String, ConnectionsClient>> ref = NETWORKS.get(key);
            Map<String, ConnectionsClient> existing = ref != null ? ref.get() : null;
            if (existing == null) {
                existing = new LinkedHashMap<>();
                NETWORKS.put(key, new WeakReference<>(existing));
            }
            network = existing;
            endpointCount++;
            localEndpointId = "endpoint-" + endpointCount;
            network.put(localEndpointId, this);
        }
    }

    public Task<Void> startAdvertising(String name, String serviceId,
            ConnectionLifecycleCallback callback, AdvertisingOptions options) {
        synchronized (LOCK) {
            if (advertising != null) {
                return failed("Already advertising");
            }
            advertising = new Advertising(name, serviceId, callback);
            for (ConnectionsClient other : network.values()) {
                Discovery session = other.discovery;
                if (other != this && session != null && session.serviceId.equals(serviceId)) {
                    String id = localEndpointId;
                    other.postToDiscovery(session,
                            () -> session.callback.onEndpointFound(id, new DiscoveredEndpointInfo(name)));
                }
            }
        }
        return Task.succeeded(null);
    }

    public void stopAdvertising() {
        synchronized (LOCK) {
            if (advertising == null) {
                return;
            }
            String serviceId = advertising.serviceId;
            advertising = null;
            for (ConnectionsClient other : network.values()) {
                Discovery session = other.discovery;
                if (other != this && session != null && session.serviceId.equals(serviceId)) {
                    String id = localEndpointId;
                    other.postToDiscovery(session, () -> session.callback.onEndpointLost(id));
                }
            }
        }
    }

    public Task<Void> startDiscovery(String serviceId, EndpointDiscoveryCallback callback,
            DiscoveryOptions options) {
        synchronized (LOCK) {
            if (discovery != null) {
                return failed("Already discovering");
            }
            Discovery session = new Discovery(serviceId, callback);
            discovery = session;
            for (ConnectionsClient other : network.values()) {
                Advertising found = other.advertising;
                if (other != this && found != null && found.serviceId.equals(serviceId)) {
                    String id = other.localEndpointId;
                    postToDiscovery(session,
                            () -> callback.onEndpointFound(id, new DiscoveredEndpointInfo(found.name)));
                }
            }
        }
        return Task.succeeded(null);
    }

    public void stopDiscovery() {
        synchronized (LOCK) {
            discovery = null;
        }
    }

    public Task<Void> requestConnection(String name, String endpointId,
            ConnectionLifecycleCallback callback) {
        synchronized (LOCK) {
            ConnectionsClient remote = network.get(endpointId);
            if (remote == null || remote == this || remote.advertising == null) {
                return failed("Unknown endpoint " + endpointId);
            }
            if (links.containsKey(endpointId)) {
                return failed("Already connecting or connected to " + endpointId);
            }
            Link local = new Link(remote, callback);
            Link other = new Link(this, remote.advertising.callback);
            links.put(endpointId, local);
            remote.links.put(localEndpointId, other);
            String remoteName = remote.advertising.name;
            String id = localEndpointId;
            postToLink(local,
                    () -> local.callback.onConnectionInitiated(endpointId, new ConnectionInfo(remoteName)));
            postToLink(other, () -> other.callback.onConnectionInitiated(id, new ConnectionInfo(name)));
        }
        return Task.succeeded(null);
    }

    public Task<Void> acceptConnection(String endpointId, PayloadCallback payloadCallback) {
        synchronized (LOCK) {
            Link local = links.get(endpointId);
            if (local == null || local.payloadCallback != null) {
                return failed("No connection to accept from " + endpointId);
            }
            local.payloadCallback = payloadCallback;
            Link other = local.remote.links.get(localEndpointId);
            if (other.payloadCallback != null) {
                local.connected = true;
                other.connected = true;
                ConnectionResolution success = new ConnectionResolution(new Status(STATUS_OK));
                String id = localEndpointId;
                postToLink(other, () -> other.callback.onConnectionResult(id, success));
                postToLink(local, () -> local.callback.onConnectionResult(endpointId, success));
            }
        }
        return Task.succeeded(null);
    }

    /** Delivers a copy of the payload's bytes, as if they had crossed to another device. */
    public Task<Void> sendPayload(String endpointId, Payload payload) {
        synchronized (LOCK) {
            Link local = links.get(endpointId);
            if (local == null || !local.connected) {
                return failed("Not connected to " + endpointId);
            }
            Link other = local.remote.links.get(localEndpointId);
            Payload copy = Payload.fromBytes(payload.asBytes().clone());
            String id = localEndpointId;
            postToLink(other, () -> other.payloadCallback.onPayloadReceived(id, copy));
        }
        return Task.succeeded(null);
    }

    public void disconnectFromEndpoint(String endpointId) {
        synchronized (LOCK) {
            disconnect(endpointId);
        }
    }

    public void stopAllEndpoints() {
        synchronized (LOCK) {
            for (String endpointId : new ArrayList<>(links.keySet())) {
                disconnect(endpointId);
            }
        }
    }

    /** Must hold LOCK. */
    private void disconnect(String endpointId) {
        Link local = links.remove(endpointId);
        if (local == null) {
            return;
        }
        local.closed = true;
        Link other = local.remote.links.remove(localEndpointId);
        String id = localEndpointId;
        if (local.connected) {
            postToLink(other, () -> other.callback.onDisconnected(id));
        } else {
            ConnectionResolution failure =
                    new ConnectionResolution(new Status(STATUS_CLOSED_BEFORE_ACCEPTED));
            postToLink(other, () -> other.callback.onConnectionResult(id, failure));
        }
    }

    /** Runs the event on the main looper, unless this endpoint has since closed the link. */
    private static void postToLink(Link link, Runnable event) {
        post(() -> {
            boolean open;
            synchronized (LOCK) {
                open = !link.closed;
            }
            if (open) {
                event.run();
            }
        });
    }

    /** Runs the event on the main looper, unless this endpoint has since stopped that discovery. */
    private void postToDiscovery(Discovery session, Runnable event) {
        post(() -> {
            boolean current;
            synchronized (LOCK) {
                current = discovery == session;
            }
            if (current) {
                event.run();
            }
        });
    }

    private static void post(Runnable event) {
        new Handler(Looper.getMainLooper()).post(event);
    }

    private static Task<Void> failed(String message) {
        return Task.failed(new Exception(message));
    }

    private static final class Advertising {
        final String name;
        final String serviceId;
        final ConnectionLifecycleCallback callback;

        Advertising(String name, String serviceId, ConnectionLifecycleCallback callback) {
            this.name = name;
            this.serviceId = serviceId;
            this.callback = callback;
        }
    }

    private static final class Discovery {
        final String serviceId;
        final EndpointDiscoveryCallback callback;

        Discovery(String serviceId, EndpointDiscoveryCallback callback) {
            this.serviceId = serviceId;
            this.callback = callback;
        }
    }

    /** One end of a connection, kept by the endpoint at that end. */
    private static final class Link {
        final ConnectionsClient remote;
        final ConnectionLifecycleCallback callback;
        /** Set when this end accepts. */
        PayloadCallback payloadCallback;
        /** Both ends have accepted. */
        boolean connected;
        /** This end disconnected; it gets no further events on this link. */
        boolean closed;

        Link(ConnectionsClient remote, ConnectionLifecycleCallback callback) {
            this.remote = remote;
            this.callback = callback;
        }
    }
}
