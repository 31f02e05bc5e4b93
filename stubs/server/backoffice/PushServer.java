package backoffice;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for the DDPush server the app's push client (stubs/android) connects to. Client packet: version 1,
 * appId, cmd, 16-byte uuid, 2-byte big-endian length, content; cmd 0 (heartbeat) registers the uuid and is answered
 * with a cmd-0 packet. Server packet: version 1, appId, cmd, 2-byte length, content; text pushes are cmd 32 (UTF-8).
 * Pushes to a driver who is not connected wait until his next heartbeat.
 */
final class PushServer {
	private final ServerSocket server;
	private final Map<String, Client> clients = new LinkedHashMap<>();
	private final Map<String, List<String>> waiting = new LinkedHashMap<>();

	private static final class Client {
		final Socket socket;
		final int appId;

		Client(Socket socket, int appId) {
			this.socket = socket;
			this.appId = appId;
		}
	}

	PushServer(String host, int port) throws IOException {
		server = new ServerSocket();
		server.setReuseAddress(true);
		server.bind(new InetSocketAddress(host, port));
		Thread t = new Thread(this::accept, "push-accept");
		t.setDaemon(true);
		t.start();
	}

	int port() {
		return server.getLocalPort();
	}

	void stop() {
		try {
			server.close();
		} catch (IOException ignored) {
		}
		synchronized (this) {
			for (Client c : clients.values())
				close(c.socket);
			clients.clear();
			waiting.clear();
		}
	}

	synchronized List<String> connected() {
		return new ArrayList<>(clients.keySet());
	}

	/** Sends a text push (cmd 32) to one uuid; kept until that client's next heartbeat when it is not connected. */
	synchronized boolean push(String uuid, String text) {
		Client c = clients.get(uuid);
		if (c != null && send(c, 32, text.getBytes(StandardCharsets.UTF_8)))
			return true;
		waiting.computeIfAbsent(uuid, k -> new ArrayList<>()).add(text);
		return false;
	}

	/** Sends a text push to every connected client; returns how many got it. */
	synchronized int pushAll(String text) {
		int n = 0;
		for (Client c : new ArrayList<>(clients.values()))
			if (send(c, 32, text.getBytes(StandardCharsets.UTF_8)))
				n++;
		return n;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket s = server.accept();
				Thread t = new Thread(() -> serve(s), "push-client");
				t.setDaemon(true);
				t.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket s) {
		String uuid = null;
		try {
			DataInputStream in = new DataInputStream(s.getInputStream());
			while (true) {
				byte[] head = new byte[21];
				in.readFully(head);
				int appId = head[1] & 0xff, cmd = head[2] & 0xff;
				String id = new String(head, 3, 16, StandardCharsets.UTF_8);
				byte[] content = new byte[((head[19] & 0xff) << 8) | (head[20] & 0xff)];
				in.readFully(content);
				if (cmd != 0)
					continue;
				synchronized (this) {
					uuid = id;
					Client c = clients.get(id);
					if (c == null || c.socket != s) {
						if (c != null)
							close(c.socket);
						c = new Client(s, appId);
						clients.put(id, c);
					}
					send(c, 0, new byte[0]);
					List<String> w = waiting.remove(id);
					if (w != null)
						for (String text : w)
							send(c, 32, text.getBytes(StandardCharsets.UTF_8));
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			synchronized (this) {
				if (uuid != null && clients.get(uuid) != null && clients.get(uuid).socket == s)
					clients.remove(uuid);
			}
			close(s);
		}
	}

	private boolean send(Client c, int cmd, byte[] content) {
		try {
			byte[] p = new byte[5 + content.length];
			p[0] = 1;
			p[1] = (byte) c.appId;
			p[2] = (byte) cmd;
			p[3] = (byte) (content.length >> 8);
			p[4] = (byte) content.length;
			System.arraycopy(content, 0, p, 5, content.length);
			OutputStream out = c.socket.getOutputStream();
			out.write(p);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void close(Socket s) {
		try {
			s.close();
		} catch (IOException ignored) {
		}
	}
}
