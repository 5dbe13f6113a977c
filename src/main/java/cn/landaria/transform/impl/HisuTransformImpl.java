/*
 * Implements each HisuTransform call as one request to the server at svrIp and port, using a new
 * DBConnect per call. Most methods build key=value strings from the HisuTransformDef constants,
 * hand them to HisuUtil.report, encode the text as GBK and send it with a resource ID and command;
 * the reply is read from dbc.getResult(). The button, login and logout methods return a JSONObject
 * with responseObj and responseCode, using code -1 and a fixed error text when connect returns
 * false. svrIp and port must be set before any call, and the five-argument overloads also read the
 * productName field.
 */
package cn.landaria.transform.impl;

import cn.landaria.connect.DBConnect;
import cn.landaria.service.util.HisuOperatePasswd;
import cn.landaria.transform.HisuTransform;
import cn.landaria.transform.def.HisuTransformDef;
import cn.landaria.transform.util.HisuUtil;

import java.io.UnsupportedEncodingException;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

/**
 * <b>function:</b> DBConnect 可以直接连接服务器，接收返回数据
 * 1.将请求数据封装为请求报文
 * 2.建立连接
 * 3.处理返回包数据
 * @file: HisuTransformImpl.java  
 * @package: cn.landaria.transform.impl
 */
@Deprecated
public class HisuTransformImpl implements HisuTransform {

	private Log logger = LogFactory.getLog(HisuTransformImpl.class.getName());
	/**
	 * Every DBConnect is built from these at call time, so a setter takes effect on the next
	 * request.
	 */
	protected String svrIp;
	protected int port;
	/**
	 * Only the five-argument getDataSet and buttonOpreate read this field. If it is never set,
	 * string concatenation sends the text productName=null.
	 */
	protected String productName;
	
	public String getSvrIp() {
		return svrIp;
	}
	public void setSvrIp(String svrIp) {
		this.svrIp = svrIp;
	}
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	public String getProductName() {
		return productName;
	}
	public void setProductName(String productName) {
		this.productName = productName;
	}
	public HisuTransformImpl(String svrIp, int port) {
		super();
		this.svrIp = svrIp;
		this.port = port;
	}
	/**
	 * Leaves svrIp null and port 0, so setSvrIp and setPort must be called before any request.
	 */
	public HisuTransformImpl(){
		
	}
	/**
	 * Returns the server data parsed as JSON, or an empty JSONObject when connect fails, the data
	 * is not a JSON object, or anything else throws, so an empty result cannot be told apart from
	 * a failure. The condition string goes to HisuUtil.report as given, with no key prefix.
	 */
	@Override
	public JSONObject getDataSet(String cliIpAddr, String tellerNo,
			String productName, String pageID, String pageDataGrpID,
			String pageDataGrpCondition) {
		//初始化连接信息（服务器IP与端口）
		DBConnect dbc = new DBConnect(svrIp, port);
		try {
			//封装请求数据包
			String reqString = HisuUtil.report(
					HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.PRODUCTNAME + "=" + productName,
					HisuTransformDef.PAGEID + "=" + pageID,
					HisuTransformDef.DATASETPAGEDATAGRPID + "=" + pageDataGrpID,
					pageDataGrpCondition);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			// 连接服务器并返回信息
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.DATASETRESID,
					HisuTransformDef.DATASETRESCMD, reqData);
			
			if (flag) {
				// 接收到返回数据
				String resultData = dbc.getResult().getReqData();
				// Reads getReqData of the result, where the button, login and logout methods read
				// getRespData; text that is not a JSON object throws and ends in the empty object
				// below.
				return new JSONObject(resultData);
			} else {
				logger.error("请求数据：" + reqString + " 失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
	
	/**
	 * An exception from encoding or from converting the reply is only printed, and the result is
	 * returned with whatever keys were set by then, possibly none.
	 */
	@Override
	public JSONObject buttonOpreate(String cliIpAddr, String tellerNo,
			String productName, String pageID, String pageButtonID, String pageButtonCondition) {
		DBConnect dbc = new DBConnect(svrIp, port);
		JSONObject result = new JSONObject();
		try {
			String reqString = HisuUtil.report(HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.PRODUCTNAME + "=" + productName,
					HisuTransformDef.PAGEID + "=" + pageID,
					HisuTransformDef.BUTTONPAGEBUTTONID + "=" + pageButtonID,
					pageButtonCondition);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.BUTTONRESID,
					HisuTransformDef.BUTTONRESCMD, reqData);
			if (flag) {
				logger.info("responseData:" + dbc.getResult().getRespData());
				result.put("responseObj", HisuUtil.respData2JSONObject(dbc.getResult().getRespData()));
				result.put("responseCode", dbc.getResult().getResponseCode());
			}else{
				logger.error("请求数据：" + reqString + " 失败！");
				result.put("responseObj", HisuUtil.respData2JSONObject("错误原因=请求失败"));
				result.put("responseCode", -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public boolean downloadImages(String tellerNo, String cliIpAddr,
			String filePath, String fileName) {
		// Built without an address; saveFile receives svrIp and port directly, together with the
		// target path.
		DBConnect dbc = new DBConnect();
		try {
			// The local target is filePath/fileName, so /tmp and a.jpg give /tmp/a.jpg; the
			// request itself carries only the client IP and the bare file name.
			filePath = filePath + "/" + fileName;
			String reqString = HisuUtil.report(HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.IMGFILENAME + "=" + fileName);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			return dbc.saveFile(svrIp, port, tellerNo,
					HisuTransformDef.IMGRESID, HisuTransformDef.IMGOPERATEID,
					reqData, filePath);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}
	
	/**
	 * Sends reqData as GBK bytes with a caller-chosen resource ID and command, without
	 * HisuUtil.report. It returns a fixed message when connect fails, and null when the response
	 * code is negative or something throws. Otherwise it returns the success text followed by the
	 * raw response data.
	 */
	@Override
	public String superOpreate(String tellerNo, String resID, String resCmd, String reqData){
		DBConnect dbc = new DBConnect(svrIp, port);
		try {
			byte[] byteData = reqData.getBytes(HisuTransformDef.CHARSET);
			boolean flag = dbc.connect(tellerNo, resID, resCmd, byteData);
			if (!flag) {
				return "连接失败!";
			} else {
				int retCode = dbc.getResult().getResponseCode();
				if (retCode < 0)
					return null;
				else
					return "操作成功！~" + dbc.getResult().getRespData();
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Returns null if anything throws, where buttonOpreate returns an object, so callers must
	 * check for null.
	 */
	@Override
	public JSONObject login(String cliIpAddr,String tellerNo, String password){
		try {
			// The password goes through HisuOperatePasswd.hisuEncPasswd, and only that result is
			// put into the request.
			String enpwd = HisuOperatePasswd.hisuEncPasswd(password);
			String reqStr = HisuUtil.report("password="+enpwd, 
					HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr);
			byte[] reqData = reqStr.getBytes(HisuTransformDef.CHARSET);
			DBConnect dbc = new DBConnect(svrIp, port);
			JSONObject result = new JSONObject();
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.LOGINRESID, HisuTransformDef.LOGINCMD, reqData);
			if (flag) {
				logger.info("responseData:" + dbc.getResult().getRespData());
				result.put("responseObj", HisuUtil.respData2JSONObject(dbc.getResult().getRespData()));
				result.put("responseCode", dbc.getResult().getResponseCode());
				return result;
			}else{
				// 日志中不输出密码
				logger.error("请求数据：" + HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr + " 失败！");
				result.put("responseObj", HisuUtil.respData2JSONObject("错误原因=请求失败"));
				result.put("responseCode", -1);
				return result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * As in login, any exception gives null, including a null cliIpAddr.
	 */
	@Override
	public JSONObject logout(String cliIpAddr,String tellerNo){
		try {
			
			DBConnect dbc = new DBConnect(svrIp, port);
			JSONObject result = new JSONObject();
			// The whole logout payload is the client IP string, not a key=value report.
			byte[] reqData = cliIpAddr.getBytes(HisuTransformDef.CHARSET);
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.LOGOUTRESID, HisuTransformDef.LOGOUTCMD, reqData);
			if (flag) {
				logger.info("responseData:" + dbc.getResult().getRespData());
				result.put("responseObj", HisuUtil.respData2JSONObject(dbc.getResult().getRespData()));
				result.put("responseCode", dbc.getResult().getResponseCode());
				return result;
			}else{
				logger.error("用户退出失败！");
				result.put("responseObj", HisuUtil.respData2JSONObject("错误原因=请求失败"));
				result.put("responseCode", -1);
				return result;
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
	
	/**
	 * Same flow as the six-argument buttonOpreate, but productName comes from the field.
	 */
	@Override
	public JSONObject buttonOpreate(String cliIpAddr, String tellerNo,
			String pageID, String pageButtonID, String pageButtonCondition) {
		DBConnect dbc = new DBConnect(svrIp, port);
		JSONObject result = new JSONObject();
		try {
			String reqString = HisuUtil.report(HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.PRODUCTNAME + "=" + productName,
					HisuTransformDef.PAGEID + "=" + pageID,
					HisuTransformDef.BUTTONPAGEBUTTONID + "=" + pageButtonID,
					pageButtonCondition);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.BUTTONRESID,
					HisuTransformDef.BUTTONRESCMD, reqData);
			if (flag) {
				logger.info("responseData:" + dbc.getResult().getRespData());
				result.put("responseObj", HisuUtil.respData2JSONObject(dbc.getResult().getRespData()));
				result.put("responseCode", dbc.getResult().getResponseCode());
			}else{
				logger.error("请求数据：" + reqString + " 失败！");
				result.put("responseObj", HisuUtil.respData2JSONObject("错误原因=请求失败"));
				result.put("responseCode", -1);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	
	/**
	 * Same flow as the six-argument getDataSet, but productName comes from the field, so
	 * setProductName must be called first.
	 */
	@Override
	public JSONObject getDataSet(String cliIpAddr, String tellerNo,
			String pageID, String pageDataGrpID, String pageDataGrpCondition) {
		//初始化连接信息（服务器IP与端口）
		DBConnect dbc = new DBConnect(svrIp, port);
		try {
			//封装请求数据包
			String reqString = HisuUtil.report(
					HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.PRODUCTNAME + "=" + productName,
					HisuTransformDef.PAGEID + "=" + pageID,
					HisuTransformDef.DATASETPAGEDATAGRPID + "=" + pageDataGrpID,
					pageDataGrpCondition);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			// 连接服务器并返回信息
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.DATASETRESID,
					HisuTransformDef.DATASETRESCMD, reqData);
			
			if (flag) {
				// 接收到返回数据
				String resultData = dbc.getResult().getReqData();
				return new JSONObject(resultData);
			} else {
				logger.error("请求数据：" + reqString + " 失败！");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return new JSONObject();
	}
}
