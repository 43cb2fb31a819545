package cn.rongcloud.rce.lib.model;

/**
 * Stand-in for the enterprise SDK's friend status, seen from the signed-in user: REQUESTING is a
 * request I sent, INVITED a request sent to me, ACCEPTED a friendship.
 */
public enum FriendStatus {
    REQUESTING,
    INVITED,
    ACCEPTED
}
