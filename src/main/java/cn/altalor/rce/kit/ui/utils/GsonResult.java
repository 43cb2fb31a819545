package cn.altalor.rce.kit.ui.utils;

/**
 * The backend's reply envelope: code (10000 or 20000 is success), msg and the payload in result.
 */
public class GsonResult<T> {

    private int code;
    private String msg;
    private T result;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public T getResult() {
        return result;
    }
}
