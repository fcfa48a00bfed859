package stubs.device;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

/**
 * One power-on of the phone under Robolectric: boots it, then carries out the commands typed on
 * standard input while the phone keeps running.
 */
@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, shadows = { ShadowBrowser.class, ShadowPhoneInstrumentation.class, ShadowPhoneContext.class, ShadowPhoneSms.class, ShadowPhonePendingIntent.class })
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Session {
	private static final String END = "\u0000end";

	@Test
	public void run() throws Exception {
		String logcat = System.getProperty("device.logcat");
		if (logcat != null)
			ShadowLog.stream = new PrintStream(logcat, "UTF-8");
		PrintStream out = new PrintStream(System.out, true, "UTF-8");
		BlockingQueue<String> lines = new LinkedBlockingQueue<>();
		Thread reader = new Thread(() -> {
			try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
				for (String line = in.readLine(); line != null; line = in.readLine())
					lines.add(line);
			} catch (Exception e) {
				e.printStackTrace();
			}
			lines.add(END);
		}, "stdin");
		reader.setDaemon(true);
		reader.start();

		Device device = Device.boot();
		Commands commands = new Commands(device, out);
		out.println("ready: phone on " + (device.wifiIp() != null ? "Wi-Fi " + device.wifiIp() : "a mobile network"));
		while (true) {
			String line = lines.poll(20, TimeUnit.MILLISECONDS);
			if (line == null) {
				device.step();
			} else if (line.equals(END) ? !commands.run("quit") : !commands.run(line)) {
				break;
			}
		}
	}
}
