package cn.rongcloud.rce.lib.model;

import java.util.List;

/**
 * Stand-in for the enterprise SDK's pin (a notice that receivers confirm): who sent it, to whom,
 * and who has confirmed it so far.
 */
public class PinMessageInfo {
    private String uid;
    private String creatorId;
    private String content;
    private List<String> receiverIds;
    private List<String> confirmedIds;

    public String getUid() {
        return uid;
    }

    public String getCreatorId() {
        return creatorId;
    }

    public String getContent() {
        return content;
    }

    public List<String> getReceiverIds() {
        return receiverIds;
    }

    public List<String> getConfirmedIds() {
        return confirmedIds;
    }
}
