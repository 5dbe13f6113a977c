package cn.landaria.transform;

import org.json.JSONObject;

/**
 * <b>function:</b> 数据交互
 * @file: HisuTransform.java  
 * @package: cn.landaria.transform
 */
public interface HisuTransform {
	
	/**
	 * <b>function:</b> 获取并设置控件<p>
	 */
	public JSONObject getDataSet(String cliIpAddr,String tellerNo, String productName,
			String pageID, String pageDataGrpID, String pageDataGrpCondition);
	/**
	 * Same as the overload above but without a product name argument; the implementation fills it
	 * from its own productName field, so that field must be set first.
	 */
	public JSONObject getDataSet(String cliIpAddr,String tellerNo,
			String pageID, String pageDataGrpID, String pageDataGrpCondition);
	/**
	 * <b>function:</b> 操作按钮<p>
	 */
	public JSONObject buttonOpreate(String cliIpAddr,String tellerNo, String productName,
			String pageID, String pageButtonID, String pageButtonCondition);
	
	
	/**
	 * Product name comes from the implementing object's productName field, not from a parameter;
	 * if it is unset the request carries "productName=null".
	 */
	public JSONObject buttonOpreate(String cliIpAddr, String tellerNo, String pageID,
			String pageButtonID, String pageButtonCondition);
	
	/**
	 * <b>function:</b> 下载图片<p>
	 */
	public boolean downloadImages(String tellerNo,String cliIpAddr,String filePath, String fileName);
	
	/**
	 * @desc 资源操作
	 * @param tellerNo
	 * @param resID
	 * @param resCmd
	 * @param reqData
	 */
	public String superOpreate(String tellerNo, String resID, String resCmd, String reqData);
	
	/**
	 * @desc 登录验证
	 * @param cliIpAddr
	 * @param tellerNo
	 * @param password
	 */
	public JSONObject login(String cliIpAddr, String tellerNo, String password);
	
	/**
	 * @desc 用户退出
	 * @param cliIpAddr
	 * @param tellerNo
	 */
	public JSONObject logout(String cliIpAddr, String tellerNo);

}
