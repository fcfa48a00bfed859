/*
 * Runs on the listener thread that PeerDiscovery starts, receiving UDP datagrams on the service's
 * socket until MutilCastService.stopped is set. Each datagram is read as "deviceName,ip,status".
 * For a sender other than this device it calls sendLocalInfo, which answers an online sender and
 * forwards the sender's details to local port 9090. Stopping works because PeerDiscovery.stop
 * closes the socket, which unblocks receive, and the loop then sees the stopped flag.
 */
package cn.quavilix.phone.waiter;

import android.util.Log;

import cn.quavilix.phone.network.NetworkUtil;

import java.net.DatagramPacket;
import java.net.SocketException;

public class BcastListener implements Runnable {
    final MutilCastService service;

    public BcastListener(MutilCastService service) {
        this.service=service;
    }

    @Override
    public void run() {
            // One 256-byte buffer and packet are reused for every datagram, and longer datagrams
            // are cut to fit.
            byte[] buf = new byte[256];
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            Log.d("Andou", "@@-multi-service-bcastListen.run()");
        try {
            while (!service.stopped) {
                try {
                    Log.i("MutilCastService","@@-multi-service-server-waiting , (waiting_local_IP="+NetworkUtil.getLocalIp(service)+",waiting_local_PORT="+service.socket.getLocalPort());
                    Log.i("MutilCastService","@@-multi-service-server-waiting , I am need the info_format(deviceName,ip,online|offline)");
                    // Blocks until a datagram arrives or the socket is closed.
                    service.socket.receive(packet);
                    String senderInfo = new String(packet.getData(), 0,
                            packet.getLength());// SenderInfo
                    Log.i("MutilCastService","@@someone is change ,senderInfo=" + senderInfo);
                    String[] parts = senderInfo.split(",");
                    if (parts != null) {
                        String deviceName= "", senderIP = null,operate="";
                        if (parts.length == 3) {
                            deviceName = parts[0];
                            senderIP = parts[1];
                            operate = parts[2];
                        }else if(parts.length==2){
                            deviceName = parts[0];
                            senderIP = parts[1];
                        }else if(parts.length==1){
                            senderIP = parts[0];
                        }
                        // This device's own broadcasts also reach this port; comparing the sender
                        // IP with the local IP skips them.
                        if (senderIP != null&&!senderIP.equalsIgnoreCase(NetworkUtil.getLocalIp(service))) {
                            Log.d("MutilCastService", "-@-andou-multi-service-server---3-----receive,SenderIP="+senderIP);
                            service.sendLocalInfo(senderIP, deviceName,operate);// 告诉远程ip,本机在此
                            Log.d("MutilCastService", "---4-----sengLocalIPtoSender OK ");
                        }
                    }
                } catch (SocketException e) {
                    // A closed socket throws here; the loop then checks stopped again and ends
                    // once stop has set it.
                    Log.d("MutilCastService", "someone call-stopService...call");
                }
            }
            // Reached only after stopped has been set.
            service.socket.disconnect();
            service.socket.close();
        } catch (Exception ex) {
            Log.e("MutilCastService", "someone call-stopService...call");
        }
    }

}
