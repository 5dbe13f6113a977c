package cn.landaria.connect;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;

/**
 * A scripted core-server peer for tests: accepts one connection on 127.0.0.1 (any free port
 * unless one is given), reads one request frame, keeps its body, writes back the frames it was
 * given (length and body in one write) and closes.
 */
public class ScriptedPeer implements AutoCloseable {

	public static final Charset GBK = Charset.forName("GBK");

	private final ServerSocket server;
	private final Thread thread;
	private volatile byte[] request;

	public ScriptedPeer(byte[]... frames) throws IOException {
		this(0, frames);
	}

	public ScriptedPeer(int port, byte[]... frames) throws IOException {
		server = new ServerSocket(port, 1, InetAddress.getByName("127.0.0.1"));
		thread = new Thread(() -> serve(frames));
		thread.start();
	}

	public int port() {
		return server.getLocalPort();
	}

	/** The body of the request frame, decoded from GBK. */
	public String request() throws InterruptedException {
		// This waits up to 10 seconds. Null means the thread never read a whole request frame.
		thread.join(10000);
		return request == null ? null : new String(request, GBK);
	}

	private void serve(byte[][] frames) {
		try (Socket socket = server.accept()) {
			DataInputStream in = new DataInputStream(socket.getInputStream());
			// This is an unsigned 2-byte big-endian length, so a request body holds 0 to 65535
			// bytes.
			byte[] body = new byte[in.readUnsignedShort()];
			in.readFully(body);
			request = body;
			OutputStream out = socket.getOutputStream();
			for (byte[] frame : frames) {
				byte[] framed = new byte[frame.length + 2];
				// Only the low 16 bits are sent: 300 bytes goes out as 0x01 0x2C, so a frame must
				// stay under 65536 bytes.
				framed[0] = (byte) (frame.length >> 8);
				framed[1] = (byte) frame.length;
				System.arraycopy(frame, 0, framed, 2, frame.length);
				out.write(framed);
				out.flush();
			}
		} catch (IOException e) {
			// the test sees the missing request or reply
		}
	}

	/** A response frame: 0, teller (30), resID, resCmd, code (6), data length (4), data. */
	public static byte[] responseFrame(String tellerNo, String resID, String resCmd, int code, String data) {
		byte[] body = data.getBytes(GBK);
		// %-30s pads by characters, so the teller field is 30 bytes only for single-byte GBK
		// names. The data length counts GBK bytes.
		return String.format("0%-30s%s%s%06d%04d%s", tellerNo, resID, resCmd, code, body.length, data).getBytes(GBK);
	}

	/** A request frame: 1, teller (30), resID, resCmd, data length (4), data; also used for 200/201/202. */
	public static byte[] requestFrame(String tellerNo, String resID, String resCmd, String data) {
		byte[] body = data.getBytes(GBK);
		return String.format("1%-30s%s%s%04d%s", tellerNo, resID, resCmd, body.length, data).getBytes(GBK);
	}

	@Override
	public void close() throws IOException {
		// Closing the server makes a pending accept throw, which ends the serving thread quietly.
		server.close();
	}
}
