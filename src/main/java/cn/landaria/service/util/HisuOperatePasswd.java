package cn.landaria.service.util;

import cn.landaria.connect.util.DBUtil;
import cn.landaria.transform.def.HisuTransformDef;

import java.security.MessageDigest;

/**
 * <b>function:</b> 操作员密码处理<p>
 * @file: HisuOperatePasswd.java  
 * @package: cn.landaria.service.util
 */
public class HisuOperatePasswd {

	/**
	 * 密码单向加密：按 GBK 编码取 SHA-256 摘要，转为大写16进制字符串
	 * 
	 * @param passwd 明文密码
	 * @return 加密后的密码
	 * @throws Exception
	 */
	public static String hisuEncPasswd(String passwd) throws Exception {
		// getInstance throws NoSuchAlgorithmException when the platform lacks SHA-256, but every
		// standard Java platform provides it.
		MessageDigest md = MessageDigest.getInstance("SHA-256");
		// A null passwd throws NullPointerException at getBytes.
		return DBUtil.dataBytes2HexString(md.digest(passwd.getBytes(HisuTransformDef.CHARSET)));
	}
}
