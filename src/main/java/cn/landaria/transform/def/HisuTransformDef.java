/*
 * Holds the fixed strings shared by the transform classes: the request field names that become
 * key=value pieces, the GBK charset every request is encoded with, and the resource ID and command
 * pairs passed to DBConnect for each kind of call.
 */
package cn.landaria.transform.def;

/**
 * <b>function:</b> 定义常量<p>
 * @file: HisuTransformDef.java  
 * @package: cn.landaria.transform.def
 */
public class HisuTransformDef {

	//请求对象具有客户端IP
	public static final String CLIENTIPADDR = "cliIpAddr";	
	
	// 字符集
	public static final String CHARSET = "GBK";
	
	//表示资源为获取数据以及设置数据
	public static final String DATASETRESID="235";
	//表示资源为获取数据资源命令
	public static final String DATASETRESCMD="110";
	
	
	//表示数据集合
	public static final String DATASETPAGEDATAGRPID = "pageDataGrpID";
	public static final String PAGEID = "pageID";
	public static final String PRODUCTNAME = "productName";
	
	//表示资源为操作按钮
	public static final String BUTTONRESID="234";
	//表示资源为执行操作,按钮操作等方
	public static final String BUTTONRESCMD="110";
	//请求按钮操作对象中按钮可选属性
	public static final String BUTTONPAGEBUTTONID="pageButtonID";
	
	//表示资源为下载图片/文件
	public static final String IMGRESID="238";
	//文件操作资源命令，表示下载
	public static final String IMGOPERATEID="111";
	//文件名
	public static final String IMGFILENAME = "fileName";
	
	//登录
	public static final String LOGINRESID = "007";
	/**
	 * Login and logout share one resource ID and differ only in the command.
	 */
	public static final String LOGINCMD = "101";
	
	//登出
	public static final String LOGOUTRESID = "007";
	public static final String LOGOUTCMD = "102";
	
}
