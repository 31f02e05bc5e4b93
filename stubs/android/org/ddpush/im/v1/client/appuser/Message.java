// Stand-in for DDPush's org.ddpush.im.v1.client.appuser.Message (not served by Maven Central here):
// one packet from the push server, header and content: version(1), appId(1), cmd(1), length(2, big-endian), content.
package org.ddpush.im.v1.client.appuser;

public class Message {
	private final byte[] data;

	public Message(byte[] data) {
		this.data = data;
	}

	public byte[] getData() {
		return data;
	}

	public int getCmd() {
		return data[2] & 0xff;
	}

	public int getContentLength() {
		return ((data[3] & 0xff) << 8) | (data[4] & 0xff);
	}
}
