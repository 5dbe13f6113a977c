package cn.landaria.connect.def;

/**
 * Wire-format constants. The GBK charset here must match on both ends for the byte lengths to line
 * up.
 */
public class DBServerDef
{

	// 关键参数长度定义
	/**
	 * 接收的数据包或发送的数据包头 长度
	 */
	public static final int DBCONLENOFFLAG   = 1;  
	/**
	 * tellerno 长度
	 */
	public static final int DBCONLENOFTELLERNO  = 30; 
	/**
	 * resid 长度
	 */
	public static int  DBCONLENOFRESID  = 3;  
	/**
	 * rescmd 长度
	 */
	public static int  DBCONLENOFRESCMD  = 3; 
	/**
	 * parameter 长度
	 */
	public static final int DBCONLENOFPARAMETER  = 4;
	/**
	 * 返回结果 的长度
	 */
	public static final int DBCONLENOFRESPONSECODE  = 6;
	
	
	/**
	 * These are command codes for a sequence of start, continue and finish when sending data.
	 */
	public static final int DBCONESSCRESCMDSTARTSENDINGDATA  = 200;
	public static final int DBCONESSCRESCMDSENDINGDATA  = 201;
	public static final int DBCONESSCRESCMDFINISHSENDINGDATA  = 202;

	// 字段在一个数据包中的名称编号
	/**
	 * 柜员号 字段名称
	 */
	public static final String DBCONPACKFLDNAMETELLERNO  = "TELLERNO";
	/**
	 * resid 字段名称
	 */
	public static final String DBCONPACKFLDNAMERESID  = "RESID";
	/**
	 * rescmd 字段名称
	 */
	public static final String DBCONPACKFLDNAMERESCMD  = "RESCMD";
	/**
	 * data 字段名称
	 */
	public static final String DBCONPACKFLDNAMEDATA  = "DATA";
	/**
	 * 返回包的反应码 字段名称
	 */
	public static final String DBCONPACKFLDNAMERESPONSECODE  = "RESPONSECODE";
	
	/**
	 * 请求包的标记
	 */
	public static final String DBCONREQUESTPACKAGEFLAG  = "1";  
	/**
	 * 返回包的标记
	 */
	public static final String DBCONRESPONSEPACKAGEFLAG  = "0"; 
	
	/**
	 * 上传字符数据的字符集
	 */
	public static final String DBCONCHARSET  = "GBK";
	
	/**
	 * @param lenOfResid the lenOfResid to set
	 */
	public static void setDBCONLENOFRESID(int lenOfResid)
	{
		DBServerDef.DBCONLENOFRESID   = lenOfResid;
	}

	/**
	 * @param lenOfRescmd the lenOfRescmd to set
	 */
	public static void setDBCONLENOFRESCMD(int lenOfRescmd)
	{
		DBServerDef.DBCONLENOFRESCMD   = lenOfRescmd;
	}
}
