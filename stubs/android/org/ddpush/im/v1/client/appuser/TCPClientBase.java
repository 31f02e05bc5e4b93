// Stand-in for DDPush's TCP client org.ddpush.im.v1.client.appuser.TCPClientBase (not served by Maven Central here).
// Talks to the stand-in push server (stubs/server):
//   client -> server: version(1)=1, appId(1), cmd(1), uuid(16), contentLength(2, big-endian), content; cmd 0 = heartbeat.
//   server -> client: version(1)=1, appId(1), cmd(1), contentLength(2, big-endian), content; cmd 0 answers a heartbeat.
// A daemon thread connects, sends the first heartbeat, reads packets and hands every one but heartbeat answers to
// onPushMessage; after a failure it reconnects after a short pause until stopped. Heartbeats go from a scheduled thread.
package org.ddpush.im.v1.client.appuser;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

public abstract class TCPClientBase {
	private static final int VERSION = 1;
	private static final int CMD_HEARTBEAT = 0;
	private static final long RECONNECT_PAUSE_MS = 2000;

	private final byte[] uuid;
	private final int appId;
	private final String host;
	private final int port;
	private final int connectTimeoutSeconds;
	private int heartbeatInterval = 50;

	private final AtomicLong sentPackets = new AtomicLong();
	private final AtomicLong receivedPackets = new AtomicLong();

	private volatile boolean stopped = true;
	private volatile Socket socket;
	private Thread worker;
	private ScheduledExecutorService heartbeats;

	public TCPClientBase(byte[] uuid, int appId, String host, int port, int connectTimeoutSeconds) throws Exception {
		if (uuid == null || uuid.length != 16) {
			throw new IllegalArgumentException("uuid must be 16 bytes");
		}
		this.uuid = uuid;
		this.appId = appId;
		this.host = host;
		this.port = port;
		this.connectTimeoutSeconds = connectTimeoutSeconds;
	}

	public void setHeartbeatInterval(int seconds) {
		heartbeatInterval = seconds;
	}

	public long getSentPackets() {
		return sentPackets.get();
	}

	public long getReceivedPackets() {
		return receivedPackets.get();
	}

	public synchronized void start() {
		if (!stopped) {
			return;
		}
		stopped = false;
		heartbeats = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "ddpush-heartbeat");
				t.setDaemon(true);
				return t;
			}
		});
		heartbeats.scheduleWithFixedDelay(new Runnable() {
			@Override
			public void run() {
				Socket s = socket;
				if (s == null) {
					return;
				}
				try {
					sendHeartbeat(s);
					trySystemSleep();
				} catch (IOException e) {
					close(s); // the reader sees the closed socket and reconnects
				}
			}
		}, heartbeatInterval, heartbeatInterval, TimeUnit.SECONDS);
		worker = new Thread(new Runnable() {
			@Override
			public void run() {
				loop();
			}
		}, "ddpush-client");
		worker.setDaemon(true);
		worker.start();
	}

	public synchronized void stop() {
		stopped = true;
		if (heartbeats != null) {
			heartbeats.shutdownNow();
			heartbeats = null;
		}
		close(socket);
		if (worker != null) {
			worker.interrupt();
			worker = null;
		}
	}

	public abstract boolean hasNetworkConnection();

	public abstract void trySystemSleep();

	public abstract void onPushMessage(Message message);

	private void loop() {
		while (!stopped) {
			if (hasNetworkConnection()) {
				Socket s = new Socket();
				try {
					s.connect(new InetSocketAddress(host, port), connectTimeoutSeconds * 1000);
					socket = s;
					if (stopped) {
						break;
					}
					sendHeartbeat(s);
					read(s);
				} catch (Exception e) {
					// connection lost or refused: pause, then reconnect
				} finally {
					socket = null;
					close(s);
				}
			}
			try {
				Thread.sleep(RECONNECT_PAUSE_MS);
			} catch (InterruptedException e) {
				return;
			}
		}
	}

	private void read(Socket s) throws IOException {
		DataInputStream in = new DataInputStream(s.getInputStream());
		while (!stopped) {
			byte[] header = new byte[5];
			in.readFully(header);
			int length = ((header[3] & 0xff) << 8) | (header[4] & 0xff);
			byte[] packet = new byte[5 + length];
			System.arraycopy(header, 0, packet, 0, 5);
			in.readFully(packet, 5, length);
			receivedPackets.incrementAndGet();
			if ((header[2] & 0xff) != CMD_HEARTBEAT) {
				onPushMessage(new Message(packet));
			}
		}
	}

	private void sendHeartbeat(Socket s) throws IOException {
		byte[] packet = new byte[21];
		packet[0] = (byte) VERSION;
		packet[1] = (byte) appId;
		packet[2] = (byte) CMD_HEARTBEAT;
		System.arraycopy(uuid, 0, packet, 3, 16);
		// content length 0: bytes 19 and 20 stay zero
		synchronized (s) {
			OutputStream out = s.getOutputStream();
			out.write(packet);
			out.flush();
		}
		sentPackets.incrementAndGet();
	}

	private static void close(Socket s) {
		if (s != null) {
			try {
				s.close();
			} catch (IOException e) {
			}
		}
	}
}
