/*
 * Serves one FTP control connection line by line. run splits each line into an upper-cased verb
 * and an argument, and command answers with reply lines. Only USER, PASS, QUIT, SYST and NOOP work
 * before login. file maps client paths, taken relative to the working folder, into the shared
 * chroot folder, and clientPath maps them back. A transfer needs a PASV first, and each transfer
 * consumes that listener.
 */
package cn.quavilix.phone.swiftp;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One FTP client's session: the user logs in as the one user, then lists, fetches, stores,
 * deletes and makes files in the chroot folder, whose root it sees as "/". Data goes over passive
 * connections.
 */
public class SessionThread extends Thread {
	private static final FtpLogger logger = new FtpLogger(SessionThread.class.getName());
	private final Socket socket;
	private PrintWriter out;
	/**
	 * This is volatile because quit sets it from another thread; the read loop only sees it after
	 * the next line arrives.
	 */
	private volatile boolean quitting;
	private boolean loggedIn;
	private String user;
	/** The working folder, as the client sees it: "/" or "/a/b". */
	private String cwd = "/";
	private ServerSocket passive;

	public SessionThread(Socket socket) {
		this.socket = socket;
	}

	public void quit() {
		quitting = true;
	}

	public void closeSocket() {
		try {
			socket.close();
		} catch (IOException e) {
			logger.log(3, "Control socket already closed");
		}
	}

	private void reply(String line) {
		out.print(line + "\r\n");
		out.flush();
	}

	@Override
	public void run() {
		try {
			BufferedReader in = new BufferedReader(new InputStreamReader(socket.getInputStream(), "UTF-8"));
			out = new PrintWriter(new java.io.OutputStreamWriter(socket.getOutputStream(), "UTF-8"));
			reply("220 FTP server ready");
			// The loop ends at end of stream, on QUIT or quit, or on an IOException, such as the
			// one a blocked read gets when closeSocket runs.
			for (String line = in.readLine(); line != null && !quitting; line = in.readLine()) {
				int space = line.indexOf(' ');
				String verb = (space < 0 ? line : line.substring(0, space)).toUpperCase(Locale.ROOT);
				// The argument keeps everything after the first space, inner spaces included; a
				// bare verb gets an empty argument.
				String arg = space < 0 ? "" : line.substring(space + 1);
				logger.log(3, verb.equals("PASS") ? "PASS ***" : line);
				command(verb, arg);
			}
		} catch (IOException e) {
			logger.log(3, "Session ends: " + e);
		} finally {
			closePassive();
			closeSocket();
		}
	}

	/** The file for a client path, or null for one outside the chroot. */
	private File file(String path) throws IOException {
		// A relative path is joined to the working folder: with cwd /a, b becomes /a/b; with cwd
		// /, b becomes /b.
		String full = path.startsWith("/") ? path : cwd + (cwd.endsWith("/") ? "" : "/") + path;
		File root = FtpContextUtils.getChrootDir().getCanonicalFile();
		File target = new File(root, full).getCanonicalFile();
		// Canonical paths fold away . and .., and only the root itself, or a path under the root
		// plus a separator, passes. With root /r, the client path /.. resolves to / and yields
		// null, and /../r2 resolves to /r2, which is not under /r.
		return target.getPath().equals(root.getPath()) || target.getPath().startsWith(root.getPath() + File.separator)
				? target : null;
	}

	/** The client path of a file in the chroot. */
	private static String clientPath(File file) throws IOException {
		// Strips the canonical chroot prefix: with root /r, /r/a/b gives /a/b, and /r itself gives
		// the empty string, which becomes /.
		String relative = file.getCanonicalPath().substring(FtpContextUtils.getChrootDir().getCanonicalPath().length());
		return relative.isEmpty() ? "/" : relative;
	}

	private void command(String verb, String arg) throws IOException {
		if (verb.equals("USER")) {
			user = arg;
			reply("331 Password please");
		} else if (verb.equals("PASS")) {
			// A PASS before any USER compares against null and fails; loggedIn is set either way,
			// so a failed PASS also clears an earlier login.
			loggedIn = FtpContextUtils.getUsername().equals(user);
			reply(loggedIn ? "230 Logged in" : "530 Login incorrect");
		} else if (verb.equals("QUIT")) {
			reply("221 Goodbye");
			quitting = true;
		} else if (verb.equals("SYST")) {
			reply("215 UNIX Type: L8");
		} else if (verb.equals("NOOP")) {
			reply("200 OK");
		} else if (!loggedIn) {
			reply("530 Log in first");
		} else if (verb.equals("PWD") || verb.equals("XPWD")) {
			reply("257 \"" + cwd + "\"");
		} else if (verb.equals("CWD") || verb.equals("CDUP")) {
			// CDUP acts as CWD to ..; at / this leaves the chroot, so file returns null and the
			// reply is 550.
			File dir = file(verb.equals("CDUP") ? ".." : arg);
			if (dir != null && dir.isDirectory()) {
				cwd = clientPath(dir);
				reply("250 CWD OK");
			} else {
				reply("550 No such folder");
			}
		} else if (verb.equals("TYPE") || verb.equals("MODE") || verb.equals("STRU") || verb.equals("OPTS")) {
			reply("200 OK");
		} else if (verb.equals("PASV")) {
			closePassive();
			InetAddress local = socket.getLocalAddress();
			// Port 0 lets the system pick a free port; the listener binds to the address the
			// client reached.
			passive = new ServerSocket(0, 1, local);
			int port = passive.getLocalPort();
			// The port goes out as two bytes: 50000 gives 195 and 80, since 195 times 256 plus 80
			// is 50000. Dots in the address become commas.
			reply("227 Entering Passive Mode (" + local.getHostAddress().replace('.', ',') + "," + (port >> 8) + ","
					+ (port & 0xff) + ")");
		} else if (verb.equals("LIST") || verb.equals("NLST")) {
			File dir = file(arg.startsWith("-") || arg.isEmpty() ? "." : arg);
			// Option arguments such as -la, and no argument, list the working folder. A path that
			// is not a folder lists as that one entry. Null comes only from a path outside the
			// chroot or a folder that listFiles cannot read.
			File[] files = dir == null ? null : dir.isDirectory() ? dir.listFiles() : new File[] { dir };
			if (files == null) {
				reply("550 No such folder");
				return;
			}
			StringBuilder listing = new StringBuilder();
			SimpleDateFormat date = new SimpleDateFormat("MMM dd HH:mm", Locale.US);
			for (File f : files)
				listing.append(verb.equals("NLST") ? f.getName() : (f.isDirectory() ? "drwxr-xr-x" : "-rw-r--r--")
						+ " 1 owner group " + f.length() + " " + date.format(new Date(f.lastModified())) + " " + f.getName())
						.append("\r\n");
			send(listing.toString().getBytes("UTF-8"), null);
		} else if (verb.equals("RETR")) {
			File f = file(arg);
			if (f == null || !f.isFile()) {
				reply("550 No such file");
				return;
			}
			InputStream data = new FileInputStream(f);
			try {
				send(null, data);
			} finally {
				data.close();
			}
		} else if (verb.equals("STOR")) {
			File f = file(arg);
			if (f == null || f.isDirectory()) {
				reply("550 Can't store there");
				return;
			}
			receive(f);
		} else if (verb.equals("DELE")) {
			File f = file(arg);
			reply(f != null && f.isFile() && f.delete() ? "250 Deleted" : "550 Can't delete");
		} else if (verb.equals("MKD") || verb.equals("XMKD")) {
			File f = file(arg);
			reply(f != null && f.mkdir() ? "257 \"" + clientPath(f) + "\" made" : "550 Can't make the folder");
		} else {
			reply("502 Not implemented");
		}
	}

	/** Sends bytes, or a stream, over the passive connection. */
	private void send(byte[] bytes, InputStream stream) throws IOException {
		Socket data = openData();
		if (data == null)
			return;
		try {
			OutputStream dataOut = data.getOutputStream();
			if (bytes != null)
				dataOut.write(bytes);
			else
				stream.transferTo(dataOut);
			dataOut.flush();
		} finally {
			data.close();
		}
		// The 226 reply goes out only after the data socket is closed, which is what marks the end
		// of the data.
		reply("226 Transfer complete");
	}

	private void receive(File f) throws IOException {
		Socket data = openData();
		if (data == null)
			return;
		try (OutputStream file = new FileOutputStream(f)) {
			data.getInputStream().transferTo(file);
		} finally {
			data.close();
		}
		reply("226 Transfer complete");
	}

	/**
	 * Without a PASV, this replies 425 and returns null. Otherwise it replies 150 and blocks until
	 * the client connects, then closes the listener, so each PASV serves exactly one transfer.
	 */
	private Socket openData() throws IOException {
		if (passive == null) {
			reply("425 Use PASV first");
			return null;
		}
		reply("150 Opening data connection");
		try {
			return passive.accept();
		} finally {
			closePassive();
		}
	}

	private void closePassive() {
		if (passive != null) {
			try {
				passive.close();
			} catch (IOException e) {
				logger.log(3, "Passive socket already closed");
			}
			passive = null;
		}
	}
}
