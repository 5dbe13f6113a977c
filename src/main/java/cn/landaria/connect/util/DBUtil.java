package cn.landaria.connect.util;

public class DBUtil
{
	/**
	 * 把字节数组转换成16进制字符串
	 * 
	 * @param dbBytes
	 * @return
	 */
	public final static String dataBytes2HexString(byte[] dbBytes )
  {
		StringBuffer dbRet    = new StringBuffer();
    for (int count  = 0; count < dbBytes.length; count++)
    {
      // The mask gives the unsigned value, so byte -1 prints as FF rather than FFFFFFFF.
      String dbHex   = Integer.toHexString(dbBytes[count] & 0xFF);
      if (dbHex.length() == 1)
      {
        dbHex  = '0' + dbHex;
      }
      dbRet.append(dbHex.toUpperCase());
    }
    return dbRet.toString();
  }

	/**
	 * Method name: rightAddBlank 
	 * Description: 把数据在右边附加空格用来补充
	 * 
	 * @param src
	 * @param totalLen
	 * @return
	 */
	public final static String rightAddBlank(String src, int totalLen)
	{
		// Padding counts chars, not encoded bytes, so in GBK a Chinese character counts as 1 but
		// takes 2 bytes. A null src throws NullPointerException.
		StringBuffer strTemp   = new StringBuffer();
		strTemp.append(src);
		int len   = src.length();
		if (len >= totalLen)
		{
			return src;
		}
		else
		{
			int tlen   = totalLen - len;
			for (int count  = 0; count < tlen; count++)
			{
				strTemp.append(" ");
			}
		}

		return strTemp.toString();
	}

	/**
	 * Method name: leftAddZero 
	 * Description: 把数据左边附加方式０来补充
	 * 
	 * @param src
	 * @param totalLen
	 * @return
	 */
	public final static String leftAddZero(String src, int totalLen)
	{
		StringBuffer strTemp   = new StringBuffer();
		int len   = src.length();
		// A string already at or beyond totalLen is returned unchanged, never truncated.
		if (len >= totalLen)
		{
			return src;
		}
		else
		{
			int tlen   = totalLen - len;
			for (int count  = 0; count < tlen; count++)
			{
				strTemp.append("0");
			}
		}

		strTemp.append(src);
		return strTemp.toString();
	}

	/**
	 * 根据数据的长度，生成2字节的包长度头
	 * 
	 * @param dataLen
	 * @return
	 * @throws Exception
	 */
	public static byte[] getPackageLenByte(int dataLen) throws Exception
	{
		// This writes big-endian, matching the reader in DBSocket. Lengths above 65535 do not fit
		// the 2 bytes: the high byte is cut by the cast.
		byte[] headByte   = { 0x00, 0x00 };
		headByte[0] = (byte) (dataLen / 256);
		headByte[1] = (byte) (dataLen % 256);
		return headByte;
	}
  
  
  /**
	 * <p>
	 * Method name: bytesCopy Description: 获得字节数组的复制
	 * </p>
	 * 
	 * @param bytes
	 * @param start
	 * @param len
	 * @return
	 */
	public final static byte[] bytesCopy(byte[] bytes,int start , int len)
	{
		
		if(bytes == null) return null ;
		// For start 2, len 3 on a 5-byte array this passes. A negative start or len still reaches
		// arraycopy and throws.
		if(bytes.length < (start + len)) return null ;
		
		byte[] subBytes = new byte[len] ;
		System.arraycopy(bytes,start,subBytes,0,len) ;
		return subBytes ;
	}
  
  
	/**
	 * <p>
	 * Method name: bytesCopy Description: 获得从start开始到末尾的字节数组的复制
	 * </p>
	 * 
	 * @param bytes
	 * @param start
	 * @return
	 * @throws Exception
	 */
	public final static byte[] bytesCopy(byte[] bytes,int start )throws Exception	
	{
		
		if(bytes == null) return null ;
		// start equal to bytes.length yields an empty array rather than null.
		if(bytes.length < (start )) return null ;
		
		byte[] subBytes = new byte[bytes.length - start] ;
		System.arraycopy(bytes,start,subBytes,0,bytes.length - start) ;
		return subBytes ;
	}
	
}
