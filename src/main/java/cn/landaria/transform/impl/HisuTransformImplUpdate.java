/*
 * Extends HisuTransformImpl so that the six-argument getDataSet and buttonOpreate both return one
 * envelope. It holds responseObj and responseCode from the reply, plus responseFileData, which is
 * the reply's getReqData text parsed as JSON when the response code is zero or more. Connection
 * settings come from the parent's svrIp and port. The five-argument overloads, login, logout,
 * superOpreate and downloadImages are inherited unchanged, so the five-argument getDataSet still
 * returns the parent's raw JSON.
 */
package cn.landaria.transform.impl;

import cn.landaria.connect.DBConnect;
import cn.landaria.transform.def.HisuTransformDef;
import cn.landaria.transform.util.HisuUtil;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.json.JSONObject;

public class HisuTransformImplUpdate extends HisuTransformImpl {

	/**
	 * This logger is separate from the parent's private logger, so messages from these overrides
	 * are logged under this class.
	 */
	private Log logger = LogFactory.getLog(HisuTransformImplUpdate.class);
	public HisuTransformImplUpdate(String svrIp, int port) {
		super(svrIp, port);
	}
	public HisuTransformImplUpdate(){
		super();
	}
	@Override
	public JSONObject getDataSet(String cliIpAddr, String tellerNo, String productName, String pageID, String pageDataGrpID,
			String pageDataGrpCondition) {
		DBConnect dbc = new DBConnect(svrIp, port);
		JSONObject result = new JSONObject();
		try {
			String reqString = HisuUtil.report(HisuTransformDef.CLIENTIPADDR + "=" + cliIpAddr,
					HisuTransformDef.PRODUCTNAME + "=" + productName,
					HisuTransformDef.PAGEID + "=" + pageID,
					HisuTransformDef.DATASETPAGEDATAGRPID + "=" + pageDataGrpID,
					pageDataGrpCondition);
			byte[] reqData = reqString.getBytes(HisuTransformDef.CHARSET);
			boolean flag = dbc.connect(tellerNo, HisuTransformDef.DATASETRESID,
					HisuTransformDef.DATASETRESCMD, reqData);
			if (flag) {
				// responseFileData is added only for a code of zero or more. Text that cannot be
				// parsed falls back to an empty object instead of leaving the method, so
				// responseObj and responseCode are still set.
				if(dbc.getResult().getResponseCode() >= 0){
					try{
						String resultData = dbc.getResult().getReqData();
						result.put("responseFileData", new JSONObject(resultData));
					}catch(Exception e){
						result.put("responseFileData", new JSONObject());
					}
				}
				logger.info("responseData:" + dbc.getResult().getRespData());
				result.put("responseObj", HisuUtil.respData2JSONObject(dbc.getResult().getRespData()));
				result.put("responseCode", dbc.getResult().getResponseCode());
			}else{
				// On connect failure there is no responseFileData, only the -1 code and the error
				// text.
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
			// Same flow as getDataSet above, but with the button resource ID and the pageButtonID
			// key.
			if (flag) {
				if(dbc.getResult().getResponseCode() >= 0){
					try{
						String resultData = dbc.getResult().getReqData();
						result.put("responseFileData", new JSONObject(resultData));
					}catch(Exception e){
						result.put("responseFileData", new JSONObject());
					}
				}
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
}
