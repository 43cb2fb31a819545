package cn.altalor.rce.kit.ui.utils;

/**
 * Posted by HttpUtils when a request goes out without a login cookie; the main screen then asks
 * the user to log in again.
 */
public class ReLoginEvent {
}
