package cn.rongcloud.rce.lib.model.internal;

/**
 * Stand-in for the enterprise SDK's plain server answer: code (10000 is success) and message.
 */
public class GsonBaseInfo {
    private int code;
    private String msg;

    public GsonBaseInfo(int code, String msg) {
        this.code = code;
        this.msg = msg;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }
}
