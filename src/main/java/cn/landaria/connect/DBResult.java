/*
 * Holds the outcome of one exchange as DBConnect fills it: the transaction fields, the response
 * code and text, and the request-frame data stream collected in order. Request data is stored as
 * bytes and returned as text decoded with DBCONCHARSET.
 */
package cn.landaria.connect;

import cn.landaria.connect.def.DBServerDef;

import java.io.UnsupportedEncodingException;

/**
 * 响应结果类
 */
public class DBResult {
    /**
     * 柜员号
     */
    private String tellerNo;
    /**
     * 交易码
     */
    private String resID;
    /**
     * 交易子码
     */
    private String resCmd;
    /**
     * 响应数据
     */
    private String respData;
    /**
     * 请求数据
     */
    private byte[] reqData;
    /**
     * 返回码
     */
    private int responseCode;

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

    public String getRespData() {
        // null if no response was ever set.
        return respData;
    }

    public void setRespData(String respData) {
        this.respData = respData;
    }

    /**
     * Grows the data by copying the old and new bytes into a fresh array. For example, 3 stored
     * bytes plus a 4-byte chunk give a 7-byte array with the chunk at offset 3, and each append
     * copies the whole buffer.
     */
    public void addReqData(byte[] chunk) {
        byte[] tmp;
        int len1 = 0, len2 = 0;
        if (this.reqData == null) {
            tmp = new byte[chunk.length];
            System.arraycopy(chunk, 0, tmp, 0,
                    chunk.length);
        } else {
            len1 = this.reqData.length;
            len2 = chunk.length;
            tmp = new byte[len1 + len2];
            System.arraycopy(this.reqData, 0, tmp, 0, len1);
            System.arraycopy(chunk, 0, tmp, len1, len2);
        }
        this.reqData = tmp;
    }


    public String getReqData() {
        try {
            // Decodes the accumulated bytes, and returns an empty string if the charset name is
            // not supported.
            return new String(reqData, DBServerDef.DBCONCHARSET);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            return "";
        }
    }

    public void setReqData(String reqData) {
        // Encodes with GBK, as getReqData decodes.
        this.reqData = reqData.getBytes(java.nio.charset.Charset.forName(DBServerDef.DBCONCHARSET));
    }

    /**
     * Reads 0 before any call, since an int field defaults to 0, which is the same value a
     * successful exchange leaves.
     */
    public int getResponseCode() {
        return responseCode;
    }

    public void setResponseCode(int responseCode) {
        this.responseCode = responseCode;
    }
}
