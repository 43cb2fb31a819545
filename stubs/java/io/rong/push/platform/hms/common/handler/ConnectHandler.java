package io.rong.push.platform.hms.common.handler;

/**
 * Stand-in for the push agent's connect callback: gets the agent's result code.
 */
public interface ConnectHandler {
    void onConnect(int rst);
}
