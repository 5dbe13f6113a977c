/*
 * Runs the example program's main against a ScriptedPeer on its fixed port 19789. The test checks
 * the button request the program sends and the JSON it prints.
 */
package com.test;

import static cn.landaria.connect.ScriptedPeer.GBK;
import static cn.landaria.connect.ScriptedPeer.requestFrame;
import static cn.landaria.connect.ScriptedPeer.responseFrame;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import cn.landaria.connect.ScriptedPeer;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

/** The example program, reaching transform.example:19789 through stubs/hosts. */
class testDBTest {

	@Test
	void mainPrintsTheButtonReply() throws Exception {
		PrintStream console = System.out;
		ByteArrayOutputStream printed = new ByteArrayOutputStream();
		// The peer must bind port 19789 itself, because main dials that port rather than a free
		// one.
		try (ScriptedPeer peer = new ScriptedPeer(19789, responseFrame("guest", "234", "110", 0, "mobile=13800000000|"))) {
			// Console output is captured as UTF-8 so the printed JSON can be searched. The finally
			// block restores System.out even when an assertion fails.
			System.setOut(new PrintStream(printed, true, "UTF-8"));
			testDB.main(new String[0]);
			String body = "cliIpAddr=203.0.113.66|productName=卡业务解决方案|pageID=jf_wechat_quickExchangePag|pageButtonID=getMobileVeriCode|mobile=13800000000|";
			assertEquals(new String(requestFrame("guest", "234", "110", body), GBK), peer.request());
		} finally {
			System.setOut(console);
		}
		String out = printed.toString("UTF-8");
		assertTrue(out.contains("\"responseObj\":{\"mobile\":\"13800000000\"}"), out);
		assertTrue(out.contains("\"responseCode\":0"), out);
	}
}
