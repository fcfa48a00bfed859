/*
 * Accepts FTP clients on the socket it is given, registering each client's session with the
 * service and then starting it. The loop runs until accept throws; closing the socket in
 * stopListening causes that, after which the thread logs and ends.
 */
package cn.quavilix.phone.swiftp;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;

/** Takes the FTP clients on the service's socket, one session thread each. */
public class WifiListenerThread extends Thread {
	private static final FtpLogger logger = new FtpLogger(WifiListenerThread.class.getName());
	private final ServerSocket listenSocket;
	private final FTPServerService service;

	public WifiListenerThread(ServerSocket listenSocket, FTPServerService service) {
		this.listenSocket = listenSocket;
		this.service = service;
	}

	@Override
	public void run() {
		try {
			while (true) {
				Socket client = listenSocket.accept();
				logger.info("New connection from " + client.getInetAddress());
				SessionThread session = new SessionThread(client);
				// Registering before start means the service holds every session that runs.
				service.registerSession(session);
				session.start();
			}
		} catch (IOException e) {
			logger.log(3, "Listener stops: " + e);
		}
	}

	/** Stops taking clients. */
	public void stopListening() {
		try {
			listenSocket.close();
		} catch (IOException e) {
			logger.log(3, "Listen socket already closed");
		}
	}
}
