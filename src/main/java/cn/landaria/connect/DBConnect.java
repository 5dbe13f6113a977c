/*
 * Runs one request/response exchange with a server over a DBSocket. It frames the request with
 * DBDataPack, sends a length header and then the packet, and reads frames until a response frame
 * ends the exchange. Request frames that arrive before that response form a 200/201/202 data
 * stream, which is either appended to the shared DBResult or written to a file. The public connect
 * and saveFile methods store the address and transaction fields on the instance before delegating,
 * so those fields and the single DBResult persist between calls. Callers read the outcome through
 * getResult after the boolean return.
 */
package cn.landaria.connect;

import cn.landaria.connect.def.DBServerDef;
import cn.landaria.connect.exception.DBException;
import cn.landaria.connect.util.DBUtil;

import java.io.File;
import java.io.FileOutputStream;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

/**
 * DB传输总控类包括，监听和发送
 * 前置机和核心服务器之间数据传输总控类包括，监听和发送
 */
public class DBConnect {


    private Log logger = LogFactory.getLog(DBConnect.class.getName());
    /**
     * 服务器ip地址
     */
    private String svrIp;

    /**
     * 服务器端口号
     */
    private int port;

    /**
     * 交易柜员号
     */
    private String tellerNo;
    /**
     * 交易代码
     */
    private String resID;
    /**
     * 交易cmd
     */
    private String resCmd;


    /**
     * Created in each constructor and reused by every call on this instance. connect overwrites
     * its code and response text, but addReqData keeps appending. Data from an earlier call on the
     * same instance therefore stays in front of new chunks unless setResult installs a fresh
     * object.
     */
    private DBResult result;


    /**
     * 默认的构造方法
     */
    public DBConnect() {
        // Leaves the address unset, so a setter or one of the address-taking overloads must fill
        // svrIp and port before an overload without an address is used.
        this.svrIp = null;
        this.port = 0;
        this.tellerNo = null;
        this.resID = null;
        this.resCmd = null;
        this.result = new DBResult();
    }

    /**
     * 带参数的构造方法,服务器ip地址和端口号
     *
     * @param svrIp
     * @param port
     */
    public DBConnect(String svrIp, int port) {
        this.svrIp = svrIp;
        this.port = port;
        this.tellerNo = null;
        this.resID = null;
        this.resCmd = null;
        this.result = new DBResult();
    }

    /**
     * 带参数的构造方法,服务器ip地址和端口号，交易柜员号，交易代码和交易cmd
     *
     * @param svrIp     服务器ip
     * @param port      服务器端口号
     * @param tellerNo  交易柜员号
     * @param resID     交易代码
     * @param resCmd    交易cmd号
     */
    public DBConnect(String svrIp, int port, String tellerNo, String resID, String resCmd) {
        this.svrIp = svrIp;
        this.port = port;
        this.tellerNo = tellerNo;
        this.resID = resID;
        this.resCmd = resCmd;
        this.result = new DBResult();
    }

    /**
     * Sends one request and reads frames until a response frame arrives. Request frames received
     * before it carry data: 200 opens the stream, each 201 appends its body to the result, and 202
     * closes it. Returns true on a matching response; a negative server code other than -1 and -2
     * stays in the result for the caller to read. Connect and send failures throw, and receive or
     * protocol failures return false.
     */
    private boolean connect(byte[] reqData) throws Exception {
        // A new DBDataPack for each call, first loaded with this instance's transaction fields for
        // packing. Each later reqUnpack or respUnpack overwrites those fields with the values from
        // the frame just read.
        DBDataPack datapack = new DBDataPack(tellerNo, resID, resCmd);
        byte[] packageHead = null;
        byte[] reqByte = null;
        DBSocket socket = new DBSocket();
        reqByte = datapack.dataPack(reqData);
        // The length header is built from the packed size, so it counts the fixed head plus the
        // body; an empty or null reqData still yields a head-sized packet.
        packageHead = DBUtil.getPackageLenByte(reqByte.length);
        // Copied into the result before connecting, so the caller can see which transaction the
        // result belongs to even when the call throws or returns false.
        result.setTellerNo(tellerNo);
        result.setResCmd(resCmd);
        result.setResID(resID);

        // Connect and send failures surface as DBException, while everything after the send
        // reports through the return value and the response code.
        if (socket.connectDBSvr(svrIp, port) == false) {
            throw new DBException("连接服务器失败:svrIp = " + svrIp + " ,port = " + port);
        }

        if (socket.sendDataToSvr(packageHead) == false) {
            throw new DBException("发送报文头失败:svrIp = " + svrIp + " ,port = " + port);
        }

        if (socket.sendDataToSvr(reqByte) == false) {
            throw new DBException("发送报文失败:svrIp = " + svrIp + " ,port = " + port);
        }

        byte[] outByte = null;
        boolean startRecvData = false;
        boolean finishedRecvData = false;
        // startRecvData is set by a 200 frame and finishedRecvData by a 202, and together they
        // enforce the order 200, any number of 201, then 202 before the response. A response with
        // no stream at all, where both flags are false, is also accepted.
        while (true) {
            // A null read ends the call with code -1 and a false return.
            if ((outByte = socket.recvDataByteFromSocket()) == null) {
                logger.error("recvDataByteFromSocket ExchangeData failed!");
                socket.socketClose();
                result.setResponseCode(-1);
                return false;
            }

            if (datapack.isResponsePackage(outByte)) {
                // A response that arrives after 200 but before 202 means the stream was cut short,
                // so it is rejected with -2.
                if (startRecvData && !finishedRecvData) {
                    logger.error("in DBConnect:: data send not finished!\n");
                    socket.socketClose();
                    result.setResponseCode(-2);
                    return false;
                }

                // The socket is closed before the response is parsed, so the return paths below
                // need no close of their own.
                socket.socketClose();

                result.setResponseCode(datapack.respUnpack(outByte));

                // respUnpack leaves resID and resCmd untrimmed. This check therefore compares the
                // caller's strings with the exact fixed-width field text, and any difference
                // reports -2.
                if (!resID.equals(datapack.getResID()) || !resCmd.equals(datapack.getResCmd())) {
                    logger.error("in DBConnect:: response package is not mypack! resp->resID=" + datapack.getResID() + ",resp->resCmd=" + datapack.getResCmd() + ",req->resId=" + resID + ",req->resCmd=" + resCmd);
                    result.setResponseCode(-2);
                    return false;
                }

                // -1 and -2 here can come from the server's code field or from respUnpack's own
                // short-buffer and wrong-flag returns. Other negative codes fall through and are
                // kept in the result with a true return.
                if (result.getResponseCode() == -1 || result.getResponseCode() == -2) {
                    return false;
                }

                // Positive codes are normalized, so any non-negative server code reads as 0: for
                // example 5 becomes 0, while -7 stays -7.
                if (result.getResponseCode() > 0) {
                    result.setResponseCode(0);
                }
                result.setRespData(datapack.getRespData());
                break;
            }

            /**处理请求包*/
            datapack.reqUnpack(outByte);

            // 200：数据开始发送
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDSTARTSENDINGDATA) {
                // A second 200 frame within one exchange is rejected with -1.
                if (startRecvData) {
                    logger.error("in DBConnect:: another data start sending pack received again!");
                    socket.socketClose();
                    result.setResponseCode(-1);
                    return false;
                }
                startRecvData = true;
            }

            // 202：数据发送结束
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDFINISHSENDINGDATA) {
                // A 202 before any 200 is rejected with -2. A valid 202 skips the 201 check and
                // waits for the next frame.
                if (startRecvData == false) {
                    logger.error("in DBConnect:: no start sending pack received ever!");
                    socket.socketClose();
                    result.setResponseCode(-2);
                    return false;
                }
                finishedRecvData = true;
                continue;
            }

            // 201：数据包
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDSENDINGDATA) {
                // A data frame before any 200 is rejected with -2.
                if (startRecvData == false) {
                    logger.error("in DBConnect:: no start sending pack received ever!");
                    result.setResponseCode(-2);
                    socket.socketClose();
                    return false;
                }

                // Each 201 body is appended in arrival order, so the result holds the
                // concatenation of all chunks.
                result.addReqData(datapack.getReqData());
            }
        }

        // Reached only through the break, after a matching response whose code is neither -1 nor
        // -2.
        return true;
    }

    /**
     * Same exchange as connect(byte[]), but the 201 bodies go to fileName instead of the result,
     * and the file is created when the 200 frame arrives. Unlike that method, any negative
     * response code returns false. If the server sends no 200 frame, no file is created and the
     * call can still return true.
     */
    private boolean connect(byte[] reqData, String fileName) throws Exception {
        DBDataPack datapack = new DBDataPack(tellerNo, resID, resCmd);
        byte[] packageHead = null;
        byte[] reqByte = null;
        DBSocket socket = new DBSocket();
        reqByte = datapack.dataPack(reqData);
        packageHead = DBUtil.getPackageLenByte(reqByte.length);
        result.setTellerNo(tellerNo);
        result.setResCmd(resCmd);
        result.setResID(resID);

        if (socket.connectDBSvr(svrIp, port) == false) {
            throw new DBException("连接服务器失败:svrIp = " + svrIp + " ,port = " + port);
        }

        if (socket.sendDataToSvr(packageHead) == false) {
            throw new DBException("发送报文头失败:svrIp = " + svrIp + " ,port = " + port);
        }

        if (socket.sendDataToSvr(reqByte) == false) {
            throw new DBException("发送报文失败:svrIp = " + svrIp + " ,port = " + port);
        }

        // Opened only on a 200 frame, and closed on the response, read-failure and duplicate-200
        // paths.
        FileOutputStream fos = null;
        byte[] outByte = null;
        boolean startRecvData = false;
        boolean finishedRecvData = false;
        while (true) {
            if ((outByte = socket.recvDataByteFromSocket()) == null) {
                logger.error("recvDataByteFromSocket ExchangeData failed!");
                socket.socketClose();
                result.setResponseCode(-1);
                if (fos != null) {
                    fos.close();
                }
                return false;
            }

            if (datapack.isResponsePackage(outByte)) {
                if (startRecvData && !finishedRecvData) {
                    logger.error("in DBConnect:: data send not finished!\n");
                    socket.socketClose();
                    result.setResponseCode(-2);
                    if (fos != null) {
                        fos.close();
                    }
                    return false;
                }

                // Closed before the response is checked, so the file is complete on disk even when
                // the response is then rejected.
                if (fos != null) {
                    fos.close();
                }
                socket.socketClose();

                result.setResponseCode(datapack.respUnpack(outByte));

                if (!resID.equals(datapack.getResID()) || !resCmd.equals(datapack.getResCmd())) {
                    logger.error("in DBConnect:: response package is not mypack! resp->resID=" + datapack.getResID() + ",resp->resCmd=" + datapack.getResCmd() + ".req->resId=" + resID + ",req->resCmd=" + resCmd);
                    result.setResponseCode(-2);
                    return false;
                }

                // A negative server code is a failed transfer, so saveFile reports false for it.
                if (result.getResponseCode() < 0) {
                    return false;
                }

                if (result.getResponseCode() > 0) {
                    result.setResponseCode(0);
                }

                result.setRespData(datapack.getRespData());
                break;
            }

            /**处理请求包*/
            datapack.reqUnpack(outByte);

            // 200：数据开始发送，创建目标文件
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDSTARTSENDINGDATA) {
                if (startRecvData) {
                    logger.error("in DBConnect:: another data start sending pack received again!");
                    socket.socketClose();
                    result.setResponseCode(-1);
                    if (fos != null) {
                        fos.close();
                    }
                    return false;
                }
                startRecvData = true;
                // Backslashes become forward slashes so the parent directory is found for either
                // separator: a\b\c.dat becomes a/b/c.dat, and a/b is created if absent.
                fileName = fileName.replaceAll("\\\\", "/");
                int lastSlash = fileName.lastIndexOf("/");
                // lastSlash > 0 skips directory creation both for a bare file name and for a name
                // whose only slash is at index 0, such as /x.bin.
                if (lastSlash > 0) {
                    String path = fileName.substring(0, lastSlash);
                    File filePath = new File(path);
                    if (!filePath.exists()) {
                        filePath.mkdirs();
                    }
                }

                // FileOutputStream truncates an existing file of that name, so a repeated transfer
                // replaces the file's contents rather than appending to them.
                fos = new FileOutputStream(fileName);
            }

            // 202：数据发送结束
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDFINISHSENDINGDATA) {
                if (startRecvData == false) {
                    logger.error("in DBConnect:: no start sending pack received ever!");
                    socket.socketClose();
                    result.setResponseCode(-2);
                    return false;
                }
                finishedRecvData = true;
                continue;
            }

            // 201：数据包，写入文件
            if (Integer.parseInt(datapack.getResCmd()) == DBServerDef.DBCONESSCRESCMDSENDINGDATA) {
                if (startRecvData == false) {
                    logger.error("in DBConnect:: no start sending pack received ever!");
                    result.setResponseCode(-2);
                    socket.socketClose();
                    return false;
                }
                // fos is non-null here because the start check above means a 200 frame has already
                // opened it.
                fos.write(datapack.getReqData());
            }
        }

        return true;
    }


    /**
     * 连接核心,不带参数
     * param tellerNo 柜员号
     * param resID 交易代码
     * param resCmd 交易子代码
     *
     * @param reqData 交易数据
     * @return
     * @throws Exception
     */
    public boolean connect(String tellerNo, String resID, String resCmd, byte[] reqData) throws Exception {
        // Stores the transaction fields on the instance, so later calls without them reuse these
        // values. svrIp and port must already be set.
        this.tellerNo = tellerNo;
        this.resID = resID;
        this.resCmd = resCmd;
        return connect(reqData);
    }


    /**
     * 连接核心，带参数
     * param svrIp 服务器ip地址
     * param port 端口号
     * param tellerNo 柜员号
     * param resID 交易代码
     * param resCmd 交易子代码
     *
     * @param reqData 交易数据
     * @return
     * @throws Exception
     */
    public boolean connect(String svrIp, int port, String tellerNo, String resID, String resCmd, byte[] reqData) throws Exception {
        // Overwrites all five stored fields, so later overloads without arguments target this
        // server and transaction.
        this.svrIp = svrIp;
        this.port = port;
        this.tellerNo = tellerNo;
        this.resID = resID;
        this.resCmd = resCmd;
        return connect(reqData);
    }

    /**
     * 保存文件
     * param svrIp 服务器ip地址
     * param port 端口号
     * param tellerNo 柜员号
     * param resID 交易代码
     * param resCmd 交易子代码
     *
     * @param reqData  交易数据
     * @param filePath 文件路径名
     * @return
     * @throws Exception
     */
    public boolean saveFile(String svrIp, int port, String tellerNo, String resID, String resCmd, byte[] reqData, String filePath) throws Exception {
        // A null or empty path returns false before any field is stored or any connection is made.
        if (filePath == null || filePath.equals("")) {
            logger.error("filename is null!");
            return false;
        }
        this.svrIp = svrIp;
        this.port = port;
        this.tellerNo = tellerNo;
        this.resID = resID;
        this.resCmd = resCmd;
        return connect(reqData, filePath);
    }

    /**
     * 获取文件
     *
     * @param reqData
     * @param filePath
     * @return
     * @throws Exception
     */
    public boolean saveFile(byte[] reqData, String filePath) throws Exception {
        if (filePath == null || filePath.equals("")) {
            logger.error("filename is null!");
            return false;
        }

        // Uses the address and transaction fields already stored on the instance.
        return connect(reqData, filePath);
    }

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

    /**
     * Returns the live result object, which later calls on this instance keep modifying.
     */
    public DBResult getResult() {
        return result;
    }

    /**
     * Installing a new result lets a call start without earlier appended request data.
     */
    public void setResult(DBResult result) {
        this.result = result;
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
}
