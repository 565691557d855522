/*
 * Stand-in for the OBD-II Bluetooth dongle, a device that can't be had: it answers the
 * frames that cn.melrivio.fyc.service.ITestService writes to its RFCOMM socket, framed as the SDK
 * stand-in com.cnlaunch.dbs.SearchIdUtils frames them (55 AA LEN CMD DATA CHK). It holds the data
 * bytes of the car's mode 01 PIDs. Tests attach it to the streams of Robolectric's
 * ShadowBluetoothSocket.
 */
package dongle;

import com.cnlaunch.dbs.SearchIdUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class ObdDongle implements Runnable {

	/** PID to its data bytes A B C D, in the order the car reports them. */
	private final Map<Integer, byte[]> pids = new LinkedHashMap<Integer, byte[]>();
	private InputStream fromApp;
	private OutputStream toApp;

	/** The car supports pid, with these data bytes (A, B...). */
	public ObdDongle pid(int pid, int... bytes) {
		byte[] b = new byte[4];
		for (int i = 0; i < bytes.length; i++) {
			b[i] = (byte) bytes[i];
		}
		pids.put(pid, b);
		return this;
	}

	/** Answers the app's frames from now on, on a thread of its own. */
	public void attach(InputStream fromApp, OutputStream toApp) {
		this.fromApp = fromApp;
		this.toApp = toApp;
		Thread t = new Thread(this, "obd-dongle");
		t.setDaemon(true);
		t.start();
	}

	@Override
	public void run() {
		try {
			for (int b; (b = fromApp.read()) != -1;) {
				if (b != 0x55 || fromApp.read() != 0xAA) {
					continue;
				}
				int len = fromApp.read();
				byte[] body = new byte[len];
				for (int i = 0; i < len; i++) {
					body[i] = (byte) fromApp.read();
				}
				byte check = (byte) len;
				for (int i = 0; i < len - 1; i++) {
					check ^= body[i];
				}
				if (len >= 2 && check == body[len - 1]) {
					answer(body[0], java.util.Arrays.copyOfRange(body, 1, len - 1));
				}
			}
		} catch (IOException e) {
			// the socket was closed
		}
	}

	/** 0x25: the supported PIDs; 0x27 (live data) and 0x28 (freeze frame): four bytes per PID asked. */
	private void answer(byte cmd, byte[] data) throws IOException {
		byte[] reply;
		if (cmd == 0x25) {
			reply = new byte[pids.size()];
			int i = 0;
			for (int pid : pids.keySet()) {
				reply[i++] = (byte) pid;
			}
		} else if (cmd == 0x27 || cmd == 0x28) {
			reply = new byte[data.length * 4];
			for (int i = 0; i < data.length; i++) {
				byte[] v = pids.get(data[i] & 0xFF);
				if (v != null) {
					System.arraycopy(v, 0, reply, i * 4, 4);
				}
			}
		} else {
			return;
		}
		toApp.write(SearchIdUtils.packetCommand(cmd, reply));
		toApp.flush();
	}
}
