/*
 * A checked exception that carries a message, a cause or both, and logs the same fixed error line
 * whenever any of its three constructors runs.
 */
package cn.landaria.connect.exception;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DBException extends Exception
{

	private Log logger = LogFactory.getLog(DBException.class.getName());
	
	public DBException(String message)
	{
		super(message);
		logger.error("与服务器通讯异常！");
	}

	public DBException(String message, Throwable cause)
	{
		super(message, cause);
		logger.error("与服务器通讯异常！");
	}
	
	public DBException(Throwable cause)
	{
		super(cause);
		logger.error("与服务器通讯异常！");
	}


}
