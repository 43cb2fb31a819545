package cn.rongcloud.rce.lib.model.internal;

/**
 * Stand-in for the enterprise SDK's plain server answer: code (10000 is success), message and an
 * optional result.
 */
public class GsonBaseInfo {
    private int code;
    private String msg;
    private Object result;

    public GsonBaseInfo(int code, String msg, Object result) {
        this.code = code;
        this.msg = msg;
        this.result = result;
    }

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public Object getResult() {
        return result;
    }
}
