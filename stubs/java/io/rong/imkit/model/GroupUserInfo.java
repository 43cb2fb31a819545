package io.rong.imkit.model;

/**
 * Stand-in for the IM UI kit's group member card: a user's nickname inside one group.
 */
public class GroupUserInfo {

    private String nickname;

    public String getNickname() {
        return nickname;
    }
}
