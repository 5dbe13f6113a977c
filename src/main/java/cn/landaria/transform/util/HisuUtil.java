/*
 * Builds and parses the pipe-delimited key=value messages used with the back end. report joins
 * lines into one body so that each non-empty line ends in exactly one "|", and respData2JSONObject
 * splits such a body back into a JSON object. The two static helpers share no state.
 */
package cn.landaria.transform.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 
 * 后台接口相关工具类
 * 
 * 
 */
public class HisuUtil {

	/**
	 * 报文拼接类，将传入的报文行拼接起来返回报文体
	 * 
	 * @param strings
	 *            组成报文的行内容
	 * @return 返回的信息报文
	 */
	public static String report(String... strings) {

		// Null and empty lines are skipped, so report("a=1", "b=2|", null) gives "a=1|b=2|".
		if (strings.length == 0) {
			return "";
		}

		StringBuffer sb = new StringBuffer();

		String tmps = "";

		for (int i = 0; i < strings.length; i++) {

			tmps = strings[i];

			if (null == tmps || tmps.equals("")) {
				// 空行跳过
			} else if (tmps.endsWith("|")) {

				sb.append(tmps);

			} else {
				sb.append(tmps);
				sb.append("|");
			}
		}

		return sb.toString();
	}

	/**
	 * 将文本流数据进行解析，解析为 JSON 对象数据
	 * 
	 * @param src
	 *            以 | 分隔的 key=value 文本字符串
	 * @return 与文本字符串对应的 JSON 对象
	 */
	public static JSONObject respData2JSONObject(String src) {

		if (src == null) {
			return null;
		}

		// String.split drops trailing empty items, so a body ending in "|" yields no extra item;
		// an empty inner item, as in "a||b", is skipped below.
		String[] keyvalue = src.split("\\|");

		JSONObject result = new JSONObject();

		try {
			for (int i = 0; i < keyvalue.length; i++) {

				String iStr = keyvalue[i];

				if ("".equals(iStr)) {
					// 空项跳过
				} else if (iStr.indexOf("=") == -1) {

					result.put(iStr, "");

				} else {
					// Splits at the first "=" only, so "k=a=b" gives key "k" and value "a=b"; a
					// repeated key keeps the last value.
					String key = iStr.substring(0, iStr.indexOf("="));
					String value = iStr.substring(iStr.indexOf("=") + 1);
					result.put(key, value);
				}
			}

			return result;

		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Reached only when a put throws JSONException, so callers get null here as well as for
		// null input.
		return null;
	}
}
