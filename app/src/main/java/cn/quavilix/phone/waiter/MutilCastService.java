/*
 * Runs peer discovery on UDP port 6969 as an Android service. onStart takes a Wi-Fi multicast lock
 * and creates a PeerDiscovery, which opens the shared socket and starts the BcastListener thread;
 * the listener calls sendLocalInfo for each remote announcement. onDestroy broadcasts "offline"
 * through IpBroadcaster, stops the listener, releases the lock and clears the peer set. The
 * socket, listener thread and stopped flag are shared with PeerDiscovery and BcastListener. peers
 * holds "ip,name" strings that addPeer fills when MutilCastHandler passes reports on.
 */
package cn.quavilix.phone.waiter;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.text.TextUtils;
import android.util.Log;

import cn.quavilix.phone.network.IpBroadcaster;
import cn.quavilix.phone.network.NetworkUtil;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

public class MutilCastService extends Service {
    /**
     * Entries are "ip,name" strings, and addPeer keeps one entry per IP.
     */
    private Set peers = new HashSet();
    private PeerDiscovery discovery;
    private WifiManager mWifiManager;
    private WifiManager.MulticastLock mcLock;
    /**
     * Set to true only by PeerDiscovery.stop and polled by the listener loop.
     */
    boolean stopped = false;
    public Thread listenerThread = null;
    /**
     * Bound to port 6969 by PeerDiscovery and read by BcastListener; onStart replaces it when it
     * restarts a dead listener.
     */
    public DatagramSocket socket;
    Handler handler = new MutilCastHandler(this);

    public MutilCastService() {
    }

    @Override
    public IBinder onBind(Intent paramIntent) {
        return null;
    }

    @Override
    public void onCreate() {
        Log.d("MutilCastService", "onCreate(),mcLock=" + mcLock);
    }

    @Override
    public void onDestroy() {
        Log.d("Andou", "@-multi-service-stopping!");
        // Sent first so other devices learn this one is leaving; the broadcast runs on the calling
        // thread before the rest of the teardown.
        IpBroadcaster.broadcastIp(this, "offline");//同步发出下线消息
        if (this.discovery != null) {
            // Returns only after the listener thread has ended.
            this.discovery.stop();
        }

        if (this.mcLock != null) {
            this.mcLock.release();
            this.mcLock = null;
        }

        if (peers != null && peers.size() != 0) {
            peers.clear();
            // peers becomes null here, and addPeer creates a new set if it is called afterwards.
            peers = null;
        }
        Log.d("Andou", "@@@-multi-service stopped!!!");
    }

    @Override
    public void onStart(Intent paramIntent, int paramInt) {
        super.onStart(paramIntent, paramInt);

        Log.d("Andou", "@-multi-service-starting!");
        mWifiManager = ((WifiManager) getSystemService(Context.WIFI_SERVICE));
        if (mWifiManager != null) {
            // Wi-Fi may filter out broadcast and multicast packets unless this lock is held;
            // onDestroy releases it.
            this.mcLock = this.mWifiManager.createMulticastLock("myAndouLock");
            this.mcLock.acquire();
        }

        try {
            // The first start opens the socket and starts the listener. A later start opens them
            // again when the listener has ended.
            if (discovery == null) {
                // Throws SocketException, an IOException, if port 6969 cannot be bound; the catch
                // below logs it.
                this.discovery = new PeerDiscovery(this, "255.255.255.255", 6969);
            } else if (this.socket != null && this.listenerThread != null) {
                if (!this.listenerThread.isAlive()) {
                    // The old listener has ended, so its socket is closed to free port 6969 before
                    // PeerDiscovery binds it again.
                    this.socket.close();
                    this.discovery = new PeerDiscovery(this, "255.255.255.255", 6969);
                } else {
                    Log.e("Andou", "-@ andou-multi-service-server is = mp.bcastListen.isAlive()");
                }
            } else {
                Log.e("Andou", "-@ andou-multi-service Exception! ");
            }
            Log.d("Andou", "@@@-multi-service-started!!!");
        } catch (IOException e) {
            Log.e("Andou", "multi-service.onStart.e= " + e);
        }
    }

    final void addPeer(String peerIP, String peerName) {
        if (peers == null) {
            peers = new HashSet();
        } else {
            Iterator ite = peers.iterator();
            while (ite.hasNext()) {
                String ps = (String) ite.next();
                if (!TextUtils.isEmpty(ps)) {
                    String[] parts = ps.split(",");
                    if (parts[0].equals(peerIP)) {
                        ite.remove();
                    }
                    if (TextUtils.isEmpty(peerName)) {
                        peerName = "精灵(" + peerIP + ")";
                    }
                }
            }
        }
        peers.add(peerIP + "," + peerName);
    }

    /**
     * 收到对方消息后，若对方上线则回复本机信息，并把对方信息发给本机
     */
    final void sendLocalInfo(String ip, String name, String status) {
        try {
            DatagramSocket datagramSocket = null;
            DatagramPacket backPacket = null;
            String localIP = NetworkUtil.getLocalIp(this);
            datagramSocket = new DatagramSocket();

            if ("online".equals(status)) {
                String backMsg = Build.MODEL + "," + localIP + "," + status;
                Log.d("MutilCastService", "-@ andou-multi-service-server , sengLocalIPtoSender(),backMsg=" + backMsg + ",remoteIP=" + ip + ",port=" + 9090);
                byte[] msg = backMsg.getBytes();
                InetAddress ina = InetAddress.getByName(ip);
                backPacket = new DatagramPacket(msg, msg.length, ina, 9090);
                datagramSocket.send(backPacket);// 回复对方，让对方知道：“我在这里”
            }

            // 把发送方信息发给本机
            InetAddress ina = InetAddress.getByName(localIP);
            byte[] msg = (name + "," + ip + "," + status).getBytes();
            // The reply packet is reused when one was built: setData restarts the offset at 0, and
            // setLength makes the length match the new message.
            if (backPacket == null) {
                backPacket = new DatagramPacket(msg, msg.length, ina, 9090);
            } else {
                backPacket.setAddress(ina);
                backPacket.setData(msg);
                backPacket.setLength(msg.length);
            }
            datagramSocket.send(backPacket);
            Log.d("MutilCastService", "-@ andou-multi-service-server , sengLocalIPtoSender() send packet=" + backPacket);
            datagramSocket.close();
        } catch (IOException e) {
            Log.e("Andou", "sengLocalIPtoSender,e=" + e);
        }
    }
}
