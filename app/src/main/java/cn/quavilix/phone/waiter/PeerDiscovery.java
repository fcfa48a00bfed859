/*
 * Opens the shared listening socket on the given port and starts BcastListener on a daemon thread
 * named "PeerDiscovery", storing both in MutilCastService's fields. stop undoes this: it sets
 * stopped, closes the socket to break the blocking receive, and joins the thread, so it returns
 * only after the listener has ended.
 */
package cn.quavilix.phone.waiter;

import android.util.Log;

import java.net.DatagramSocket;
import java.net.SocketException;

public class PeerDiscovery {
    final MutilCastService service;

    public PeerDiscovery(MutilCastService service, String target,
                         int port) throws SocketException {
        this.service = service;
        // Throws SocketException when the port is already bound.
        service.socket = new DatagramSocket(port);// open listener port
        service.listenerThread = new Thread(new BcastListener(service),
                PeerDiscovery.class.getSimpleName());
        // As a daemon, the thread does not keep the process alive.
        service.listenerThread.setDaemon(true);
        service.listenerThread.start();
    }

    public void stop() {
        // Must be set before the socket is closed, so the listener leaves its loop after the
        // SocketException instead of receiving again.
        service.stopped = true;
        service.socket.close();
        service.socket.disconnect();
        Log.i("Andou", "@@-multi-service-bcastSocket.closed");
        try {
            service.listenerThread.join();
            Log.i("Andou", "@@-multi-service-PeerDiscovery-stopped");
        } catch (InterruptedException e) {
            Log.e("MutilCastService", "InterruptedException,e=" + e);
            e.printStackTrace();
        }
    }

}
