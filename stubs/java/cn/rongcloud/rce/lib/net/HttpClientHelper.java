package cn.rongcloud.rce.lib.net;

/**
 * Stand-in for the enterprise SDK's HTTP client helper; here only its answer callback, whose
 * results the directory computes in memory.
 */
public class HttpClientHelper {

    public interface Callback<T> extends cn.rongcloud.rce.lib.Callback<T> {
    }
}
