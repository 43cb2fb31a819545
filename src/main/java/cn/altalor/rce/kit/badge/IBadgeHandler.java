/*
 * One-method contract for pushing an unread count to a launcher badge.
 */
package cn.altalor.rce.kit.badge;

public interface IBadgeHandler {

    void updateBadgeCount(int badgeCount);

}
