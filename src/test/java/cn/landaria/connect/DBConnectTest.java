package cn.landaria.connect;

import static cn.landaria.connect.ScriptedPeer.GBK;
import static cn.landaria.connect.ScriptedPeer.requestFrame;
import static cn.landaria.connect.ScriptedPeer.responseFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.landaria.connect.exception.DBException;
import cn.landaria.transform.impl.HisuTransformImpl;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;

/** DBSocket's raw exchange and DBConnect's stream and response rules over loopback. */
class DBConnectTest {

	private static final String IP = "127.0.0.1";

	@Test
	void dbSocketExchangesAFramedString() throws Exception {
		try (ScriptedPeer peer = new ScriptedPeer("0应答成功".getBytes(GBK))) {
			DBSocket socket = new DBSocket();
			assertTrue(socket.connectDBSvr(IP, peer.port()));
			assertEquals("0应答成功", socket.exchangeData("\u0000\u0005hello"));
			assertEquals("hello", peer.request());
			socket.socketClose();
			assertFalse(socket.socketIsConnected());
		}
		// A frame cut short by the peer closing is no frame.
		try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getByName(IP))) {
			DBSocket socket = new DBSocket();
			assertTrue(socket.connectDBSvr(IP, server.getLocalPort()));
			try (Socket peer = server.accept()) {
				peer.getOutputStream().write(new byte[] {0, 9, '0', '1'});
			}
			assertNull(socket.recvDataByteFromSocket());
		}
	}

	/** Runs one exchange for 235/110 against a peer sending these frames. */
	private static DBConnect exchange(boolean expected, byte[]... frames) throws Exception {
		try (ScriptedPeer peer = new ScriptedPeer(frames)) {
			DBConnect dbc = new DBConnect(IP, peer.port());
			assertEquals(expected, dbc.connect("guest", "235", "110", "q=1|".getBytes(GBK)));
			return dbc;
		}
	}

	@Test
	void streamAndResponseRules() throws Exception {
		byte[] start = requestFrame("guest", "235", "200", "");
		byte[] chunk = requestFrame("guest", "235", "201", "{}");
		byte[] end = requestFrame("guest", "235", "202", "");
		byte[] response = responseFrame("guest", "235", "110", 0, "ok=1|");

		assertEquals("ok=1|", exchange(true, start, chunk, end, response).getResult().getRespData());
		assertEquals(-2, exchange(false, chunk, response).getResult().getResponseCode());
		assertEquals(-2, exchange(false, start, chunk, response).getResult().getResponseCode());
		assertEquals(-1, exchange(false, start, start, response).getResult().getResponseCode());
		assertEquals(-2, exchange(false, responseFrame("guest", "236", "110", 0, "")).getResult().getResponseCode());
		// The header is cut by bytes: a GBK teller of 8 bytes, padded to 30.
		byte[] chineseTeller = ("0测试柜员" + " ".repeat(22) + "2351100000000005ok=1|").getBytes(GBK);
		assertEquals("ok=1|", exchange(true, chineseTeller).getResult().getRespData());
		assertEquals(0, new DBDataPack().reqUnpack(chunk));

		try (ScriptedPeer peer = new ScriptedPeer()) {
			JSONObject obj = new HisuTransformImpl(IP, peer.port()).login(IP, "testuser", "PASSWORD");
			assertEquals(-1, obj.getInt("responseCode"));
			assertEquals("请求失败", obj.getJSONObject("responseObj").getString("错误原因"));
		}

		int port;
		try (ServerSocket closed = new ServerSocket(0)) {
			port = closed.getLocalPort();
		}
		assertThrows(DBException.class, () -> new DBConnect().connect(IP, port, "guest", "235", "110", new byte[0]));
	}
}
