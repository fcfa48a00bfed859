package cn.quavilix.phone.network;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketAddress;
import java.net.SocketException;

public class IpBroadcaster {
    public static void broadcastIp(Context context, String status) {
        String ip = NetworkUtil.getLocalIp(context);
        try {
            Log.d("andou_multicast", "----sendMyIPOnMultiCast--------BEGIN");
            String msg = Build.MODEL + "," + ip + "," + status;
            byte[] buf = msg.getBytes();
            // The unbound socket gets a temporary local port, and receivers do not reply to it;
            // sendLocalInfo on the other device replies to port 9090.
            DatagramSocket localDatagramSocket = new DatagramSocket();
            SocketAddress destSocketAddress = new InetSocketAddress("255.255.255.255", 6969);
            DatagramPacket sendPacket = new DatagramPacket(buf, buf.length, destSocketAddress);
            localDatagramSocket.send(sendPacket);// 向广播地址发送本机信息及状态
            Log.d("andou_multicast", "----sendMyIPOnMultiCast--------END");
            localDatagramSocket.close();
        } catch (SocketException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
