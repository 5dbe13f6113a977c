/*
 * A stand-in for the core server (DBServer), not part of the library: used to run the example
 * program and try the calls by hand, since the real core server can't be had here. It follows the
 * wire layout of DBDataPack, DBConnect and DBServerDef without using the library's classes.
 *
 * Start: java stubs/DBServer.java [port] [folder]   (defaults 19789 and stubs/data)
 *
 * It listens on 127.0.0.1, one connection at a time: it reads one request frame, answers and
 * closes. 007/101 checks the folder's users.properties (tellerNo=passwordDigest,name,level),
 * 007/102 logs a teller out, 238/111 streams the named file of the folder, 235/110 and 234/110
 * stream <pageDataGrpID>.json or <pageButtonID>.json when the folder holds it and echo the
 * request data; any other request is echoed with code 0.
 */

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

public class DBServer {

	private static final Charset GBK = Charset.forName("GBK");
	private static final int CHUNK = 4096;
	private static final int REFUSED = -3;

	private final File folder;
	private final Set<String> loggedIn = new HashSet<>();

	DBServer(File folder) {
		this.folder = folder;
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 19789;
		File folder = new File(args.length > 1 ? args[1] : "stubs/data");
		DBServer server = new DBServer(folder);
		try (ServerSocket listener = new ServerSocket(port, 50, InetAddress.getByName("127.0.0.1"))) {
			System.err.println("DBServer stand-in listening on 127.0.0.1:" + port + ", folder " + folder);
			while (true) {
				try (Socket socket = listener.accept()) {
					server.serve(socket);
				} catch (Exception e) {
					System.err.println("DBServer: " + e);
				}
			}
		}
	}

	/** Reads one request frame, streams data where the request asks for it, then responds. */
	private void serve(Socket socket) throws Exception {
		DataInputStream in = new DataInputStream(socket.getInputStream());
		byte[] body = new byte[in.readUnsignedShort()];
		in.readFully(body);
		String head = new String(body, 0, 41, StandardCharsets.US_ASCII);
		String tellerNo = head.substring(1, 31).trim();
		String resID = head.substring(31, 34);
		String resCmd = head.substring(34, 37);
		String data = new String(body, 41, body.length - 41, GBK);
		Map<String, String> pairs = pairs(data);
		OutputStream out = socket.getOutputStream();

		int code = 0;
		String reply = data;
		String request = resID + "/" + resCmd;
		if (request.equals("007/101")) {
			String[] user = users().getProperty(tellerNo, "").split(",");
			if (user.length == 3 && user[0].equals(pairs.get("password"))) {
				loggedIn.add(tellerNo);
				reply = "idOfOperator=" + tellerNo + "|name=" + user[1] + "|level=" + user[2] + "|";
			} else {
				code = REFUSED;
				reply = "错误原因=柜员号或密码错误|";
			}
		} else if (request.equals("007/102")) {
			if (loggedIn.remove(tellerNo)) {
				reply = "tellerNo=" + tellerNo + "|";
			} else {
				code = REFUSED;
				reply = "错误原因=柜员未登录|";
			}
		} else if (request.equals("238/111")) {
			File file = new File(folder, String.valueOf(pairs.get("fileName")));
			if (file.isFile()) {
				byte[] bytes = Files.readAllBytes(file.toPath());
				stream(out, tellerNo, resID, bytes);
				reply = "fileName=" + file.getName() + "|length=" + bytes.length + "|";
			} else {
				code = REFUSED;
				reply = "错误原因=文件不存在|";
			}
		} else if (request.equals("235/110") || request.equals("234/110")) {
			String id = pairs.get(resID.equals("235") ? "pageDataGrpID" : "pageButtonID");
			File file = new File(folder, id + ".json");
			if (id != null && file.isFile()) {
				stream(out, tellerNo, resID, Files.readAllBytes(file.toPath()));
			}
		}

		byte[] replyBytes = reply.getBytes(GBK);
		String respHead = String.format("0%-30s%s%s%06d%04d", tellerNo, resID, resCmd, code, replyBytes.length);
		write(out, respHead.getBytes(GBK), replyBytes);
		System.err.println("DBServer: " + request + " teller=" + tellerNo + " data=[" + data + "] -> " + code + " [" + reply + "]");
	}

	/** Sends the bytes as a data stream: 200, one 201 per chunk, 202. */
	private static void stream(OutputStream out, String tellerNo, String resID, byte[] bytes) throws Exception {
		write(out, requestHead(tellerNo, resID, "200", 0), new byte[0]);
		for (int start = 0; start < bytes.length; start += CHUNK) {
			int length = Math.min(CHUNK, bytes.length - start);
			byte[] chunk = new byte[length];
			System.arraycopy(bytes, start, chunk, 0, length);
			write(out, requestHead(tellerNo, resID, "201", length), chunk);
		}
		write(out, requestHead(tellerNo, resID, "202", 0), new byte[0]);
	}

	private static byte[] requestHead(String tellerNo, String resID, String resCmd, int length) {
		return String.format("1%-30s%s%s%04d", tellerNo, resID, resCmd, length).getBytes(GBK);
	}

	/** Writes one frame, its 2-byte big-endian length and its body, in a single write. */
	private static void write(OutputStream out, byte[] head, byte[] data) throws Exception {
		int length = head.length + data.length;
		ByteArrayOutputStream frame = new ByteArrayOutputStream(length + 2);
		frame.write(length >> 8);
		frame.write(length & 0xFF);
		frame.write(head);
		frame.write(data);
		out.write(frame.toByteArray());
		out.flush();
	}

	/** Splits "key=value|" pairs at each item's first '='. */
	private static Map<String, String> pairs(String data) {
		Map<String, String> pairs = new HashMap<>();
		for (String item : data.split("\\|")) {
			int eq = item.indexOf('=');
			if (eq > 0) {
				pairs.put(item.substring(0, eq), item.substring(eq + 1));
			}
		}
		return pairs;
	}

	private Properties users() throws Exception {
		Properties users = new Properties();
		File file = new File(folder, "users.properties");
		if (file.isFile()) {
			try (Reader reader = new InputStreamReader(new FileInputStream(file), StandardCharsets.UTF_8)) {
				users.load(reader);
			}
		}
		return users;
	}
}
