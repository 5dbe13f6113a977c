/*
 * Manual driver for the HisuTransform client. main runs only testOperate. Each test builds its own
 * client from a host name and port, calls one operation with a client address, user, and
 * call-specific arguments, and then prints the returned JSON or selected fields of it. Tests that
 * read fields catch JSONException and print its stack trace instead of stopping.
 */
package com.test;

import cn.landaria.transform.HisuTransform;
import cn.landaria.transform.impl.HisuTransformImpl;
import cn.landaria.transform.impl.HisuTransformImplUpdate;

import org.json.JSONException;
import org.json.JSONObject;

public class testDB {

	public static void main(String[] args) {
		testOperate();
	}

	private static void testLogin() {
		HisuTransform  htf = new HisuTransformImpl("transform.example",1878);
		JSONObject obj = htf.login("203.0.113.52", "testuser", "PASSWORD");	
		try {
			// getJSONObject and getString throw JSONException when a key is absent; the catch
			// below reports it.
			System.out.println(obj.getJSONObject("responseObj").getString(
					"idOfOperator"));
			System.out.println(obj.getJSONObject("responseObj")
					.getString("name"));
			System.out.println(obj.getJSONObject("responseObj").getString(
					"level"));
			System.out.println(obj.getString("responseCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	private static void testDataSet() {
	    // Uses the HisuTransformImplUpdate implementation on a different port from the
	    // HisuTransformImpl tests.
	    HisuTransform htf = new HisuTransformImplUpdate("transform.example",19789);
		JSONObject obj = htf.getDataSet("203.0.113.66", "guest", "卡业务解决方案", "jf_goodsList", "queryHEPrdTyp", "");
		System.out.println(obj);
	}
	
	private static void testOperate()
	{
		HisuTransform htf = new HisuTransformImplUpdate("transform.example",19789);
		JSONObject obj = htf.buttonOpreate("203.0.113.66", "guest", "卡业务解决方案", "jf_wechat_quickExchangePag", "getMobileVeriCode", "mobile=13800000000");
		System.out.println(obj);
	}

	private static void testButton() {
		HisuTransform htf = new HisuTransformImpl("transform.example",1878);
		// The last argument packs several key=value pairs separated by "|", the same shape that
		// HisuUtil.report builds.
		JSONObject obj = htf.buttonOpreate("203.0.113.52", "testuser", "MMS",
				"starExprMainPage", "starExprOrderMrcItm",
				"actItmMrcID=ADSfdssss|billNum=1|memberID=testuser");

		try {
			System.out.println(obj.getJSONObject("responseObj").getString(
					"\ufffd\ufffd\ufffd\ufffd\u052d\ufffd\ufffd"));
			System.out.println(obj.getString("responseCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private static void testDownloadImage() {
		HisuTransform htf = new HisuTransformImpl("transform.example",1878);
		// Only the returned boolean is printed; nothing here checks the target file.
		boolean flag = htf
				.downloadImages("203.0.113.52", "testuser", "D:/pic.jpg", "157-1-35");
		System.out.println(flag);
	}

	private static void testLogout() {
		HisuTransform htf = new HisuTransformImpl("transform.example",1878);
		JSONObject obj = htf.logout("203.0.113.52", "testuser");
		try {
			System.out.println(obj.getString("responseCode"));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
