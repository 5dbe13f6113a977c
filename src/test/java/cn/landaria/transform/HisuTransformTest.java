/*
 * Each test here starts a ScriptedPeer loaded with the reply frames, points a HisuTransform call
 * at its loopback port, then checks two things: the request body the peer captured, rebuilt with
 * requestFrame so the GBK header layout is compared byte for byte, and the JSON, boolean or string
 * the call returns. Streaming calls get their data through streamingPeer, which sends the
 * 200/201/202 frames ahead of the response. The last test runs the HisuUtil pair helpers without a
 * peer.
 */
package cn.landaria.transform;

import static cn.landaria.connect.ScriptedPeer.GBK;
import static cn.landaria.connect.ScriptedPeer.requestFrame;
import static cn.landaria.connect.ScriptedPeer.responseFrame;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.landaria.connect.ScriptedPeer;
import cn.landaria.service.util.HisuOperatePasswd;
import cn.landaria.transform.impl.HisuTransformImpl;
import cn.landaria.transform.impl.HisuTransformImplUpdate;
import cn.landaria.transform.util.HisuUtil;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import org.json.JSONObject;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The calls of HisuTransform, each against a scripted core-server peer on loopback. */
class HisuTransformTest {

	private static final String IP = "127.0.0.1";

	/**
	 * Builds the expected request as a string. peer.request() returns the frame body without its
	 * 2-byte length, decoded from GBK, so the two compare directly.
	 */
	private static String request(String tellerNo, String resID, String resCmd, String data) {
		return new String(requestFrame(tellerNo, resID, resCmd, data), GBK);
	}

	/** Streams 200, one 201 per chunk and 202, then the response. */
	private static ScriptedPeer streamingPeer(String resID, String resCmd, String respData, String... chunks) throws Exception {
		// Holds one start frame, each chunk, one end frame and the response. For example, two
		// chunks give five frames: 200 at index 0, 201 at 1 and 2, 202 at 3 and the response at 4.
		byte[][] frames = new byte[chunks.length + 3][];
		frames[0] = requestFrame("guest", resID, "200", "");
		for (int i = 0; i < chunks.length; i++) {
			frames[i + 1] = requestFrame("guest", resID, "201", chunks[i]);
		}
		frames[chunks.length + 1] = requestFrame("guest", resID, "202", "");
		frames[chunks.length + 2] = responseFrame("guest", resID, resCmd, 0, respData);
		return new ScriptedPeer(frames);
	}

	@Test
	void loginSendsThePasswordDigestAndReturnsTheReplyPairs() throws Exception {
		// The peer answers with code 5, yet the test expects responseCode 0.
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("testuser", "007", "101", 5, "idOfOperator=testuser|name=测试|level=1|"))) {
			JSONObject obj = new HisuTransformImpl(IP, peer.port()).login("203.0.113.52", "testuser", "PASSWORD");
			String body = "password=" + HisuOperatePasswd.hisuEncPasswd("PASSWORD") + "|cliIpAddr=203.0.113.52|";
			String sent = peer.request();
			assertEquals(request("testuser", "007", "101", body), sent);
			// The plain password must never reach the wire; only its digest appears in the body.
			assertFalse(sent.contains("PASSWORD"));
			assertEquals("testuser", obj.getJSONObject("responseObj").getString("idOfOperator"));
			assertEquals("1", obj.getJSONObject("responseObj").getString("level"));
			assertEquals(0, obj.getInt("responseCode"));
		}
	}

	@Test
	void logoutSendsTheBareClientIp() throws Exception {
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("testuser", "007", "102", 0, "tellerNo=testuser|"))) {
			JSONObject obj = new HisuTransformImpl(IP, peer.port()).logout("203.0.113.52", "testuser");
			// Unlike the other calls, the logout body is the IP alone, with no "cliIpAddr=" key
			// and no trailing '|'.
			assertEquals(request("testuser", "007", "102", "203.0.113.52"), peer.request());
			assertEquals("testuser", obj.getJSONObject("responseObj").getString("tellerNo"));
			assertEquals(0, obj.getInt("responseCode"));
		}
	}

	@Test
	void getDataSetReturnsTheStreamedJson() throws Exception {
		// The two chunks split one JSON object, so the call must join every 201 body before
		// parsing.
		try (ScriptedPeer peer = streamingPeer("235", "110", "rows=2|", "{\"a\":\"1\",", "\"b\":\"2\"}")) {
			HisuTransform htf = new HisuTransformImpl(IP, peer.port());
			JSONObject obj = htf.getDataSet(IP, "guest", "P", "page", "grp", "k=v");
			// The fixed pairs come first, in this order. The caller's extra "k=v" is appended with
			// a '|' added.
			assertEquals(request("guest", "235", "110", "cliIpAddr=127.0.0.1|productName=P|pageID=page|pageDataGrpID=grp|k=v|"), peer.request());
			assertEquals("2", obj.getString("b"));
			assertEquals("1", obj.getString("a"));
		}
		try (ScriptedPeer peer = streamingPeer("235", "110", "rows=2|", "{\"a\":\"1\",", "\"b\":\"2\"}")) {
			// HisuTransformImplUpdate wraps its result. The streamed JSON goes under
			// responseFileData, and the response pairs, parsed from "rows=2|", go under
			// responseObj.
			JSONObject obj = new HisuTransformImplUpdate(IP, peer.port()).getDataSet(IP, "guest", "P", "page", "grp", "");
			assertEquals("2", obj.getJSONObject("responseFileData").getString("b"));
			assertEquals("2", obj.getJSONObject("responseObj").getString("rows"));
			assertEquals(0, obj.getInt("responseCode"));
		}
	}

	@Test
	void buttonOpreateSendsTheButtonRequest() throws Exception {
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("guest", "234", "110", 0, "mobile=13800000000|产品名称=卡业务解决方案|"))) {
			JSONObject obj = new HisuTransformImplUpdate(IP, peer.port()).buttonOpreate("203.0.113.66", "guest", "MMS", "page", "btn", "mobile=13800000000");
			assertEquals(request("guest", "234", "110", "cliIpAddr=203.0.113.66|productName=MMS|pageID=page|pageButtonID=btn|mobile=13800000000|"), peer.request());
			assertEquals("13800000000", obj.getJSONObject("responseObj").getString("mobile"));
			// A GBK key and value must survive the round trip, which checks the decoding of the
			// response data.
			assertEquals("卡业务解决方案", obj.getJSONObject("responseObj").getString("产品名称"));
			assertEquals(0, obj.getInt("responseCode"));
		}
	}

	@Test
	void downloadImagesWritesTheStreamIntoANewFolder(@TempDir Path dir) throws Exception {
		try (ScriptedPeer peer = streamingPeer("238", "111", "fileName=pic.jpg|", "first-", "second")) {
			// "new/sub" does not exist under the temporary folder, so downloadImages must create
			// it before writing.
			String folder = dir.resolve("new/sub").toString();
			assertTrue(new HisuTransformImpl(IP, peer.port()).downloadImages("testuser", IP, folder, "pic.jpg"));
			assertEquals(request("testuser", "238", "111", "cliIpAddr=127.0.0.1|fileName=pic.jpg|"), peer.request());
			// The file holds the chunks joined in order: "first-" plus "second".
			assertArrayEquals("first-second".getBytes(GBK), Files.readAllBytes(new File(folder, "pic.jpg").toPath()));
		}
		// A negative code with no data stream makes downloadImages return false.
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("testuser", "238", "111", -3, "错误原因=文件不存在|"))) {
			assertFalse(new HisuTransformImpl(IP, peer.port()).downloadImages("testuser", IP, dir.toString(), "none.jpg"));
		}
	}

	@Test
	void superOpreateReportsSuccessFailureAndNegativeCodes() throws Exception {
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("teller", "300", "120", 0, "x=1|"))) {
			// On code 0 the result is the success text, '~' and the raw response data.
			assertEquals("操作成功！~x=1|", new HisuTransformImpl(IP, peer.port()).superOpreate("teller", "300", "120", "q=1|"));
			assertEquals(request("teller", "300", "120", "q=1|"), peer.request());
		}
		try (ScriptedPeer peer = new ScriptedPeer(responseFrame("teller", "300", "120", -3, "错误原因=拒绝|"))) {
			// A negative code yields null rather than the error pairs.
			assertNull(new HisuTransformImpl(IP, peer.port()).superOpreate("teller", "300", "120", "q=1|"));
		}
		// The peer takes the request but sends no frame, so the call must report the connection
		// failure text.
		try (ScriptedPeer peer = new ScriptedPeer()) {
			assertEquals("连接失败!", new HisuTransformImpl(IP, peer.port()).superOpreate("teller", "300", "120", "q=1|"));
		}
	}

	@Test
	void hisuUtilJoinsAndSplitsPairs() {
		// report skips null and empty items. It adds '|' only where it is missing, so "b=2|" stays
		// as it is.
		assertEquals("a=1|b=2|c=3|", HisuUtil.report("a=1", null, "", "b=2|", "c=3"));
		// Each item splits at its first '=', so "c=x=y" keeps "x=y". The empty item between "||"
		// is dropped, and "flag" with no '=' gets an empty value, which leaves 2 keys.
		JSONObject obj = HisuUtil.respData2JSONObject("c=x=y||flag|");
		assertEquals("x=y", obj.getString("c"));
		assertEquals("", obj.getString("flag"));
		assertEquals(2, obj.length());
	}
}
