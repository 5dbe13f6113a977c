/*
 * Encodes and decodes the fixed-width packets exchanged with the server. dataPack builds an
 * outgoing request from a one-character request flag, the teller number right-padded with blanks,
 * resID, resCmd and the body length left-padded with zeros, followed by the raw body. reqUnpack
 * and respUnpack read incoming frames back into the same fields; a response head also carries a
 * response-code field between resCmd and the length. The first byte alone decides whether a frame
 * is a request or a response. Every unpack overwrites the instance's fields, so one instance can
 * serve a whole exchange.
 */
package cn.landaria.connect;

import cn.landaria.connect.def.DBServerDef;
import cn.landaria.connect.util.DBUtil;

import java.util.Map;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * @description 编解码类
 */
public class DBDataPack {
    private Log logger = LogFactory.getLog(DBDataPack.class.getName());
    /**
     * 报文类型请求/响应
     */
    private String packFlag;
    /**
     * 柜员号
     */
    private String tellerNo;
    /**
     * 交易ID
     */
    private String resID;
    /**
     * 交易CMD
     */
    private String resCmd;
    /**
     * 数据长度
     */
    private String lenOfParameter;
    /**
     * 字段映射
     */
    private Map<Object, Object> properties;
    /**
     * 请求字节
     */
    private byte[] buffer;
    /**
     * 请求数据
     */
    private byte[] reqData;
    /**
     * 响应数据
     */
    private String respData;

    /**
     * 默认构造方法
     */
    public DBDataPack() {
        this.buffer = null;
        this.reqData = null;
        this.respData = null;
    }

    /**
     * 带参的构造方法
     *
     * @param tellerNo 柜员编号
     * @param resID    请求服务ID
     * @param resCmd   请求服务CMD
     */
    public DBDataPack(String tellerNo, String resID, String resCmd) {
        this.tellerNo = tellerNo;
        this.resID = resID;
        this.resCmd = resCmd;
        this.buffer = null;
        this.reqData = null;
        this.respData = null;
    }

    /**
     * 判断是否为请求数据包
     *
     * @param cmdbuf 命令字节
     * @return 是否是请求状态
     */
    public boolean isRequestPackage(byte[] cmdbuf) {
        // Compares only the first byte with the first byte of the flag string encoded in the
        // platform default charset. The rest of the frame is not examined, and the array must hold
        // at least one byte.
        if (cmdbuf == null) {
            return false;
        }

        //positon = 0 ...
        if (cmdbuf[0] == DBServerDef.DBCONREQUESTPACKAGEFLAG.getBytes()[0]) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为请求数据包
     *
     * @param cmdbuf 命令字节
     * @return 是否是请求状态
     */
    public boolean isRequestPackage(String cmdbuf) {
        // Compares the first character with the whole flag string, so it can match only while the
        // flag is one character long.
        if ((cmdbuf == null) || ("".equals(cmdbuf))) {
            return false;
        }

        //positon = 0 ...
        if (cmdbuf.substring(0,1).equals(DBServerDef.DBCONREQUESTPACKAGEFLAG)) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为响应数据包
     *
     * @param cmdbuf 命令字节
     * @return 是否是响应包
     */
    public boolean isResponsePackage(byte[] cmdbuf) {
        // Same first-byte test as isRequestPackage(byte[]), but against the response flag.
        if (cmdbuf == null) {
            return false;
        }

        //positon = 0 ...
        if (cmdbuf[0] == DBServerDef.DBCONRESPONSEPACKAGEFLAG.getBytes()[0]) {
            return true;
        }

        return false;
    }

    /**
     * 判断是否为响应数据包
     *
     * @param cmdbuf 命令字节
     * @return 是否是响应包
     */
    public boolean isResponsePackage(String cmdbuf) {
        if ((cmdbuf == null) || ("".equals(cmdbuf))) {
            return false;
        }

        //positon = 0 ...
        if (cmdbuf.substring(0,1).equals(DBServerDef.DBCONRESPONSEPACKAGEFLAG)){
            return true;
        }

        return false;
    }

    /**
     * 打包：组装请求报文
     *
     * @param reqData 请求数据
     * @return 返回带有报文描述的数据包
     * @throws Exception
     */
    public byte[] dataPack(byte[] reqData) throws Exception {
        // Request head size: flag, teller number, resID, resCmd and length fields, with no
        // response-code field, unlike respUnpack.
        int lenOfHead = DBServerDef.DBCONLENOFFLAG + DBServerDef.DBCONLENOFTELLERNO + DBServerDef.DBCONLENOFRESID + DBServerDef.DBCONLENOFRESCMD + DBServerDef.DBCONLENOFPARAMETER;
        int datalen = 0;
        StringBuffer headStr = new StringBuffer();
        byte[] headByte = null;

        // A null body is sent as length 0, giving a packet that is head only.
        if (reqData != null)
            datalen = reqData.length;

        int lenOfBuffer = lenOfHead + datalen;
        // The packed bytes are also kept in buffer, where getBuffer can reach them.
        buffer = new byte[lenOfBuffer];

        headStr.append(DBServerDef.DBCONREQUESTPACKAGEFLAG);
        headStr.append(DBUtil.rightAddBlank(getTellerNo(), DBServerDef.DBCONLENOFTELLERNO));
        headStr.append(DBUtil.leftAddZero(getResID(), DBServerDef.DBCONLENOFRESID));
        headStr.append(DBUtil.leftAddZero(getResCmd(), DBServerDef.DBCONLENOFRESCMD));
        // The length field holds the body's byte count; a 12-byte body, for example, is written as
        // 12 zero-padded to the field width.
        headStr.append(DBUtil.leftAddZero(datalen + "", DBServerDef.DBCONLENOFPARAMETER));

        headByte = headStr.toString().getBytes(DBServerDef.DBCONCHARSET);

        logger.debug("headStr = [" + headStr + "]，hisuLenofHead = [" + lenOfHead + "]");

        // Guards the fixed layout. If any padded field does not encode to exactly its width in
        // DBCONCHARSET, the offsets on the receiving side would shift, so packing fails with an
        // exception instead.
        if (headByte.length != lenOfHead) {
            throw new Exception("hisuPackage Package::reqHeadByte format err!");
        }

        System.arraycopy(headByte, 0, buffer, 0, lenOfHead);

        if (datalen > 0) {
            // The body starts directly after the head, at offset lenOfHead.
            System.arraycopy(reqData, 0, buffer, lenOfHead, datalen);
        }

        return buffer;
    }

    /**
     * 解包：请求体
     *
     * @param byteBuffer
     * @throws Exception
     */
    public int reqUnpack(byte[] byteBuffer) throws Exception {
        // Returns 0 on a successful parse, -1 for a short buffer and -2 for a non-request frame.
        int offset = 0;

        int lenOfHead = DBServerDef.DBCONLENOFFLAG + DBServerDef.DBCONLENOFTELLERNO + DBServerDef.DBCONLENOFRESID + DBServerDef.DBCONLENOFRESCMD + DBServerDef.DBCONLENOFPARAMETER;
        // Request frames have no response-code field, so the minimum length is the request head,
        // and a frame with a head and no body is accepted.
        if (byteBuffer == null || byteBuffer.length < lenOfHead)
            return -1;

        /**判断是否为请求报文*/
        if (!isRequestPackage(byteBuffer)) {
            return -2;

        }

        offset++;//请求/响应标志

        byte[] tempByte = DBUtil.bytesCopy(byteBuffer, offset, DBServerDef.DBCONLENOFTELLERNO);
        // Each text field is decoded and trimmed of surrounding whitespace. DBConnect then parses
        // the trimmed resCmd as an integer.
        setTellerNo(new String(tempByte, DBServerDef.DBCONCHARSET).trim());

        offset += DBServerDef.DBCONLENOFTELLERNO;
        tempByte = DBUtil.bytesCopy(byteBuffer, offset, DBServerDef.DBCONLENOFRESID);
        setResID(new String(tempByte, DBServerDef.DBCONCHARSET).trim());
        offset += DBServerDef.DBCONLENOFRESID;

        tempByte = DBUtil.bytesCopy(byteBuffer, offset, DBServerDef.DBCONLENOFRESCMD);
        setResCmd(new String(tempByte, DBServerDef.DBCONCHARSET).trim());
        offset += DBServerDef.DBCONLENOFRESCMD;

        tempByte = DBUtil.bytesCopy(byteBuffer, offset, DBServerDef.DBCONLENOFPARAMETER);
        setLenOfParameter(new String(tempByte, DBServerDef.DBCONCHARSET).trim());
        offset += DBServerDef.DBCONLENOFPARAMETER;
        // Everything after the head is taken as the body; the length field is stored but does not
        // bound it.
        reqData = DBUtil.bytesCopy(byteBuffer, offset);

        return 0;
    }

    /**
     * 解包：响应
     *
     * @param byteBuffer
     * @throws Exception
     */
    public int respUnpack(byte[] byteBuffer) throws Exception {
        int offset = 0;
        // -1 is also the short-buffer return, the same value a server can send as its own code.
        int recode = -1;

        // The response head adds the response-code field before the length field.
        int lenOfHead = DBServerDef.DBCONLENOFFLAG + DBServerDef.DBCONLENOFTELLERNO + DBServerDef.DBCONLENOFRESID + DBServerDef.DBCONLENOFRESCMD + DBServerDef.DBCONLENOFRESPONSECODE + DBServerDef.DBCONLENOFPARAMETER;
        if (byteBuffer == null || byteBuffer.length < lenOfHead) {
            return recode;
        }

        /**判断是否为响应报文*/
        if (!(isResponsePackage(byteBuffer))) {
            return -2;
        }
        // Each field is cut from the bytes at its wire offset and decoded with DBCONCHARSET (GBK),
        // as it is encoded on both ends.
        offset++;//请求/响应标志
        setTellerNo(new String(byteBuffer, offset, DBServerDef.DBCONLENOFTELLERNO, DBServerDef.DBCONCHARSET).trim());
        offset += DBServerDef.DBCONLENOFTELLERNO;
        // Unlike tellerNo, resID and resCmd keep their padding, and DBConnect compares them with
        // the request's values as they are.
        setResID(new String(byteBuffer, offset, DBServerDef.DBCONLENOFRESID, DBServerDef.DBCONCHARSET));
        offset += DBServerDef.DBCONLENOFRESID;

        setResCmd(new String(byteBuffer, offset, DBServerDef.DBCONLENOFRESCMD, DBServerDef.DBCONCHARSET));
        offset += DBServerDef.DBCONLENOFRESCMD;

        // The code field must parse as a signed integer; anything else, including a padded field
        // with spaces, throws NumberFormatException out to the caller.
        recode = Integer.parseInt(new String(byteBuffer, offset, DBServerDef.DBCONLENOFRESPONSECODE, DBServerDef.DBCONCHARSET));
        offset += DBServerDef.DBCONLENOFRESPONSECODE;
        setLenOfParameter(new String(byteBuffer, offset, DBServerDef.DBCONLENOFPARAMETER, DBServerDef.DBCONCHARSET));
        offset += DBServerDef.DBCONLENOFPARAMETER;
        // The body is decoded to text, unlike reqUnpack, which keeps raw bytes. Its length comes
        // from the frame size, not from the length field.
        respData = new String(byteBuffer, offset, byteBuffer.length - offset, DBServerDef.DBCONCHARSET);

        return recode;
    }

    public String getPackFlag() {
        return packFlag;
    }

    public void setPackFlag(String packFlag) {
        this.packFlag = packFlag;
    }

    public String getTellerNo() {
        return tellerNo;
    }

    public void setTellerNo(String tellerNo) {
        this.tellerNo = tellerNo;
    }

    public String getResID() {
        return resID;
    }

    public void setResID(String resID) {
        this.resID = resID;
    }

    public String getResCmd() {
        return resCmd;
    }

    public void setResCmd(String resCmd) {
        this.resCmd = resCmd;
    }

    public String getLenOfParameter() {
        return lenOfParameter;
    }

    public void setLenOfParameter(String lenOfParameter) {
        this.lenOfParameter = lenOfParameter;
    }

    public Map<Object, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<Object, Object> properties) {
        this.properties = properties;
    }

    public byte[] getBuffer() {
        return buffer;
    }

    public void setBuffer(byte[] buffer) {
        this.buffer = buffer;
    }

    public byte[] getReqData() {
        return reqData;
    }

    public void setReqData(byte[] reqData) {
        this.reqData = reqData;
    }

    public String getRespData() {
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }

}
