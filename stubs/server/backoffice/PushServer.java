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
		Thread thread = new Thread(this::accept, "push-accept");
		thread.setDaemon(true);
		thread.start();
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
			for (Client client : clients.values()) {
				close(client.socket);
			}
			clients.clear();
			waiting.clear();
		}
	}

	/** Sends a text push (cmd 32) to one uuid; kept until that client's next heartbeat when it is not connected. */
	synchronized boolean push(String uuid, String text) {
		Client client = clients.get(uuid);
		if (client != null && send(client, 32, text.getBytes(StandardCharsets.UTF_8))) {
			return true;
		}
		waiting.computeIfAbsent(uuid, key -> new ArrayList<>()).add(text);
		return false;
	}

	/** Sends a text push to every connected client; returns how many got it. */
	synchronized int pushAll(String text) {
		int count = 0;
		for (Client client : new ArrayList<>(clients.values())) {
			if (send(client, 32, text.getBytes(StandardCharsets.UTF_8))) {
				count++;
			}
		}
		return count;
	}

	private void accept() {
		while (!server.isClosed()) {
			try {
				Socket socket = server.accept();
				Thread thread = new Thread(() -> serve(socket), "push-client");
				thread.setDaemon(true);
				thread.start();
			} catch (IOException e) {
				return;
			}
		}
	}

	private void serve(Socket socket) {
		String uuid = null;
		try {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			while (true) {
				byte[] head = new byte[21];
				in.readFully(head);
				int appId = head[1] & 0xff;
				int cmd = head[2] & 0xff;
				String id = new String(head, 3, 16, StandardCharsets.UTF_8);
				byte[] content = new byte[((head[19] & 0xff) << 8) | (head[20] & 0xff)];
				in.readFully(content);
				if (cmd != 0) {
					continue;
				}
				synchronized (this) {
					uuid = id;
					Client client = clients.get(id);
					if (client == null || client.socket != socket) {
						if (client != null) {
							close(client.socket);
						}
						client = new Client(socket, appId);
						clients.put(id, client);
					}
					send(client, 0, new byte[0]);
					List<String> pending = waiting.remove(id);
					if (pending != null) {
						for (String text : pending) {
							send(client, 32, text.getBytes(StandardCharsets.UTF_8));
						}
					}
				}
			}
		} catch (IOException e) {
			// connection closed
		} finally {
			synchronized (this) {
				if (uuid != null && clients.get(uuid) != null && clients.get(uuid).socket == socket) {
					clients.remove(uuid);
				}
			}
			close(socket);
		}
	}

	private boolean send(Client client, int cmd, byte[] content) {
		try {
			byte[] packet = new byte[5 + content.length];
			packet[0] = 1;
			packet[1] = (byte) client.appId;
			packet[2] = (byte) cmd;
			packet[3] = (byte) (content.length >> 8);
			packet[4] = (byte) content.length;
			System.arraycopy(content, 0, packet, 5, content.length);
			OutputStream out = client.socket.getOutputStream();
			out.write(packet);
			out.flush();
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	private static void close(Socket socket) {
		try {
			socket.close();
		} catch (IOException ignored) {
		}
	}
}
