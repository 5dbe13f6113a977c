package cn.landaria.connect;

import cn.landaria.connect.def.DBServerDef;
import cn.landaria.connect.util.DBUtil;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * Client for a socket link whose frames start with a 2-byte big-endian length header. One instance
 * holds one socket, and the stream fields stay null until connectDBSvr succeeds.
 */
public class DBSocket
{

	private final int TIME_OUT = 15000;// 默认超时(毫秒)
	
	private  Socket dbSock = null;

	private  InputStream dbIs = null;
	
	private  OutputStream dbOs = null;

	private  boolean dbIsConn = false;

	/**
	 * The connect timeout of this instance, set by the constructors and setSocketTimeOut.
	 */
	private int dbTimeOut;

	private boolean dbTimeOutFlag  = false;
	
	private  static boolean dbLoadFlag = false;
	
	private Map<String, String> properties;
	
	private Log logger = LogFactory.getLog(DBSocket.class.getName());
	

	// 含有参数的构造函数
	public DBSocket(Map<String, String> properties)
	{
		super();
		this.properties = properties;
		// getTimeOut reads this.properties, so it must run after the assignment above. A null map
		// throws NullPointerException here.
		dbTimeOut  = getTimeOut();
	}
	
	// 默认的构造函数
	public DBSocket()
	{
		super();
		dbTimeOut  = TIME_OUT;
	}
	
	
	/**
	 * The TIME_OUT property is in seconds and is scaled to milliseconds, so "20" gives 20000. When
	 * the property is missing or empty, the default of 15000 ms is used. Non-numeric text throws
	 * NumberFormatException.
	 */
	public int getTimeOut (){
			int timeOut  = TIME_OUT;
		String timeOutStr  = this.properties.get("TIME_OUT");
		if(timeOutStr!=null&&timeOutStr.length()>0)
		{
			timeOut  = Integer.parseInt(timeOutStr)*1000;
		}
		dbLoadFlag = true;
		return timeOut;
	}
	
	/**
	 * <p>
	 * Method name: connectDBSvr Description: 与DBServer 建立链接
	 * </p>
	 * 
	 * @param dbSvrIp
	 * @param dbSvrPort
	 * @return
	 */
	public boolean connectDBSvr(String dbSvrIp, int dbSvrPort)
	{
		try
		{
			dbTimeOutFlag = false;
			dbSock = new Socket();
			// 关闭时最多等待2秒
			dbSock.setSoLinger(true,2);
			
			// dbTimeOut only bounds the connect. Reads are bounded separately by TIME_OUT below.
			dbSock.connect(new InetSocketAddress(dbSvrIp, dbSvrPort),dbTimeOut);
			dbIs = dbSock.getInputStream();
			dbOs = dbSock.getOutputStream();
			
			dbSock.setSoTimeout(TIME_OUT);
			dbIsConn = true;
		}catch(InterruptedIOException iioe)
    {

			// SocketTimeoutException is a subclass of InterruptedIOException, so a connect timeout
			// lands here and sets the flag read by socketIsTimeOut.
			logger.error("连接超时:"+iioe.getMessage());
      dbTimeOutFlag = true;
			socketClose();
    }
    catch (Exception e)
		{
			socketClose();
			logger.error("连接远程主机异常:"+e.getMessage());
		}
		// This stays false on any failure. The exception is logged, never rethrown.
		return dbIsConn;
	}

	/**
	 * 向DBSVR发送数据并接收返回结果
	 * 
	 * @param dataIn
	 * @return String
	 */
	public String exchangeData(String dataIn)
	{
		String outStr = null;
		try
		{
			// A failed send has already closed the socket, so null is returned without attempting
			// a read.
			if (sendDataToSvr(dataIn) == false)
			{
				return null;
			}

			// This resets the read timeout to the fixed 15000 ms, whatever dbTimeOut holds.
			dbSock.setSoTimeout(TIME_OUT);
			outStr = recvStringFromSocket();
		}
		catch (Exception e)
		{
			logger.error("数据交换异常:"+e.getMessage());
			return null;
		}
		return outStr;
	}

	/**
	 * 发送字符串到DBServer
	 * 
	 * @param data
	 * @throws IOException
	 * @return boolean
	 */
	public boolean sendDataToSvr( String data) throws IOException
	{
		byte[] dataBytes = null;
		// 转换成字节数组
		
		dataBytes = data.getBytes(DBServerDef.DBCONCHARSET);
		return sendDataToSvr( dataBytes);
	}

	/**
	 * 发送数据到DBServer，使用字节流
	 * 
	 * @param dataBytes
	 * @return boolean
	 * @throws IOException
	 */
	public boolean sendDataToSvr( byte[] dataBytes) throws IOException
	{
		try
		{

			// 写入Socket
			logger.info("Send  Length: ["+dataBytes.length+"]" +"["+new String(dataBytes,DBServerDef.DBCONCHARSET)+"]");
			dbOs.write(dataBytes);
			dbOs.flush();
			
			// 成功返回true
			return true;
		}
		catch (IOException e)
		{
			// 断开链接
			logger.error("Send Error:"+e.getMessage());
			socketClose();
			return false;
		}
	}

	/**
	 * 接收DBServer的返回数据
	 * 
	 * @return String
	 */
	private String recvDataFromSvr()
	{
		String dbOut  = null;
		byte[] dbReadBytes  = null;
		byte[] dbBodyByte  = null;
		int i   = 0;
		try
		{
			dbReadBytes  = new byte[2048];
			i   = dbIs.read(dbReadBytes);
			// This treats the first read as the whole frame, with a 2-byte header in front. When
			// read returns -1 or 1, the size is negative and NegativeArraySizeException is caught
			// below, so the i > 0 branch never sees those values.
			dbBodyByte  = new byte[i - 2];
			
			if (i > 0)
			{
				System.arraycopy(dbReadBytes, 2, dbBodyByte, 0, i - 2);
				logger.info("Recieveout2.length: ["+dbBodyByte.length+"]");
				
				dbOut = new String(dbBodyByte,DBServerDef.DBCONCHARSET);
				logger.info("Recieve--- out Length: ["+dbOut.length()+"] bytelength=["+dbOut.getBytes(DBServerDef.DBCONCHARSET).length+"]");
				logger.info("Recieve Length: ["+i+"]");
				logger.info("Recieve: "+DBUtil.dataBytes2HexString(dbOut.getBytes(DBServerDef.DBCONCHARSET)));
			}
			else
			{
				dbOut = null;
				dbReadBytes = null;
				dbBodyByte = null;
			}
		}catch (SocketTimeoutException e){			
			logger.error("接收数据：：接收数据超时SocketTimeoutException\ufffd\ufffd!"+e.getMessage());
			return null;
		}
		catch (Exception e)
		{
			logger.error("接收数据异常:"+e.getMessage());
			return null;
		}
		// This is reached with dbOut null only when i is 0, and then it throws
		// NullPointerException outside the try.
		logger.info("Recieve out Length: ["+dbOut.length()+"]");
		return dbOut;
	}

	/**
	 * Method name: recvDataByteFromSocket Description: 从通讯接口读取数据，使用字节流，读取包长度的信息
	 * 
	 * @return byte[]
	 */
	public byte[] recvDataByteFromSocket()
	{
		byte[] dbHeadByte  = null;
		byte[] dbBodyByte  = null;
		int dataHeadLen   = 0;
		int dataLen   = 0;
		int dataRcvLen   = 0;
		int dataLeftSize  = 0;
		int dataReadLen  = 0;
		try
		{
			// 读取2字节头数据
			dbHeadByte  = new byte[2];
			// A single read may return 1 byte even when the peer sent both, so the second is read
			// on its own. Anything other than 2 bytes in all is treated as failure.
			dataHeadLen = dbIs.read(dbHeadByte, 0, 2);
			if (dataHeadLen == 1)
				dataHeadLen += dbIs.read(dbHeadByte, 1, 1);
			
			if (dataHeadLen == 2)
			{
				// 获得数据包长度
				dataRcvLen = (dbHeadByte [0] << 8) & 0x0ff00;
				dataRcvLen = dataRcvLen + (dbHeadByte [1] & 0x0ff);
				logger.info("Recieve data length: ["+dataRcvLen+"] ");
			
				// 剩余待读字节数
				dataLeftSize  = dataRcvLen;
				dbBodyByte  = new byte[dataRcvLen];
				
				int dataLenSize = dataRcvLen;
				// TCP may deliver the body in pieces, so the loop keeps reading into the next
				// offset until dataRcvLen bytes have arrived.
				dataLen   = dbIs.read(dbBodyByte, dataReadLen, dataLenSize);

				//如果取到数据的长度不为零，则继续
				while (dataLen > 0)
				{

					// 累计读出的数据
					dataReadLen  += dataLen;

					if (dataReadLen >= dataRcvLen)
						{
						logger.debug("response buffer = ["+ new String(dbBodyByte)+"]");
						return dbBodyByte;
						}

					// 计算剩余字节数
					dataLeftSize  -= dataLen;
					
					// This shrinks the next read to the bytes still owed, so it never reads past
					// the frame into following data.
					if (dataLeftSize <= dataLenSize)
					{
						dataLenSize = dataLeftSize;
						
					}

					// 判断是否已经全部读完,剩0字节//否则继续读数据
					if (dataLeftSize <= 0)
					{
						return dbBodyByte;
					}
					
					// 继续读
					dataLen = dbIs.read(dbBodyByte, dataReadLen, dataLenSize);
					
				}
			}
			else{
				logger.error("接收数据失败!");
				return null;
			}
		}catch (SocketTimeoutException e){
			logger.error("接收数据：：接收数据超时SocketTimeoutException：!"+e.getMessage());
			return null;
		}
		catch (Exception e)
		{
			logger.error("接收数据异常:"+e.getMessage());
			return null;
		}
		// Reached when the stream ends early (read returns -1): a partly filled buffer is no frame.
		// Only a zero-length frame arrives whole here.
		return dataReadLen < dataRcvLen ? null : dbBodyByte;
	}

	/**
	 * Method name: recvStringFromSocket 
	 * Description: 从通讯接口读取数据按GBK字符集转换成字符串
	 * 
	 * @return
	 */
	public String recvStringFromSocket()
	{
		String dbOut   = null;
		byte[] dbOutByte    = recvDataByteFromSocket();
		if(dbOutByte == null)
		{
			return null;
		}
		try{
			dbOut = new String(dbOutByte,DBServerDef.DBCONCHARSET);
			}catch(Exception e){
				logger.error("数据转换异常:"+e.getMessage());
				return null;
			}
		logger.info("Recieve out Length: ["+dbOut.length()+"]["+dbOut+"]");
		return dbOut;
	}
	
	/**
	 * <p>
	 * Method name: socketIsConnected Description: 查看socket是否连接
	 * </p>
	 * 
	 * @return
	 */
	public boolean socketIsConnected()
	{
		return dbIsConn;
	}

	
	/**
	 * // 设置超时时间
	 * @param time
	 */
	protected void setSocketTimeOut(int time)
	{
		// Negative values fall back to 15000 ms, and 0 means an infinite connect timeout.
		if (time >= 0)
			dbTimeOut = time;
		else
			dbTimeOut = TIME_OUT;
	}
	// 查看是否超时
	protected boolean socketIsTimeOut()
	{
		return dbTimeOutFlag;
	}
	/**
	 * 主动断开通讯通道
	 */
	public void socketClose()
	{
		// Each stream is closed before the socket. If one close throws, the later ones are
		// skipped, but the connected flag is still cleared.
		try
		{
			if (dbOs != null)
			{
				dbOs.close();
			}
			if (dbIs != null)
			{
				dbIs.close();
			}

			if (dbSock != null)
			{
				dbSock.close();
			}
			dbIsConn = false;
		}
		catch (Exception e)
		{
			logger.error("关闭连接发生异常");
			dbIsConn = false;
		}
	}

}
