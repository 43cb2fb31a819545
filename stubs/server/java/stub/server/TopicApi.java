package stub.server;

import static stub.server.Call.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;
import java.util.stream.Collectors;

/**
 * Stand-in for the topic service (/topic/api/**): tags, moments with images and #topics#, likes,
 * two-level replies, and the messages these send to the authors concerned, all in memory. The
 * caller is the user whose token /topic/api/user/auth gave. Removed moments and replies stay
 * stored, marked removed, so messages about them can say so.
 */
class TopicApi {
    /**
     * Uids of the two built-in tags: every moment, hottest first or newest first.
     */
    static final String HOT = "Hot";
    static final String NEW = "New";

    static class Moment {
        int seq;
        String uid;
        String userUid;
        String content;
        List<String> imgUrls;
        final List<Topic> topics = new ArrayList<>();
        String tagUid;
        long createDt;
        boolean removed;
        /**
         * Liking user to the time of the like, in the order given.
         */
        final Map<String, Long> likes = new LinkedHashMap<>();
    }

    /**
     * A comment on a moment (root null) or a reply under the comment root, answering target.
     */
    private static class Reply {
        String uid;
        Moment moment;
        Reply root;
        Reply target;
        String userUid;
        String content;
        long createDt;
        boolean removed;
    }

    private static class Topic {
        int id;
        String uid;
        String name;
        int searchNum;
        long createDt;
        long updateDt;
    }

    /**
     * Tells receiver that sender commented (type 1) or liked (type 2), on the moment (bizType 1)
     * or in answer to userUid's comment (bizType 2).
     */
    private static class Message {
        String receiver;
        String sender;
        String userUid;
        Moment moment;
        Reply reply;
        int type;
        int bizType;
        long createDt;
        boolean read;
    }

    private final Map<String, String> tags = new LinkedHashMap<>();
    private final Map<String, Moment> moments = new LinkedHashMap<>();
    private final Map<String, Reply> replies = new LinkedHashMap<>();
    private final List<Topic> topics = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();
    private int seq;

    TopicApi() {
        tags.put(HOT, "热门");
        tags.put(NEW, "最新");
    }

    void register(StubServer s) {
        s.route("POST", "/topic/api/tag/query", c -> tagPage(c, true));
        s.route("POST", "/topic/api/tag/search", c -> tagPage(c, false));
        s.route("POST", "/topic/api/moment/queryMoments", this::queryMoments);
        s.route("POST", "/topic/api/moment/queryUserMoments", this::queryUserMoments);
        s.route("GET", "/topic/api/moment/queryMomentsDetail/", c -> momentRow(moment(c.tail), c.topicUser()));
        s.route("POST", "/topic/api/moment/publish", this::publish);
        s.route("DELETE", "/topic/api/moment/remove", this::removeMoment);
        s.route("POST", "/topic/api/like/likeIt", this::likeIt);
        s.route("POST", "/topic/api/like/queryLikes", this::queryLikes);
        s.route("POST", "/topic/api/reply/publish", this::publishReply);
        s.route("POST", "/topic/api/reply/queryFirstReply", this::queryFirstReply);
        s.route("POST", "/topic/api/reply/queryReply", this::queryReply);
        s.route("DELETE", "/topic/api/reply/remove", this::removeReply);
        s.route("GET", "/topic/api/message/unreadCount", c -> unread(c.topicUser()));
        s.route("POST", "/topic/api/message/batch", this::messageBatch);
        s.route("DELETE", "/topic/api/message/removeAll", c -> {
            String user = c.topicUser();
            return messages.removeIf(m -> m.receiver.equals(user));
        });
        s.route("GET", "/topic/api/topic/top10", this::top10);
        s.route("GET", "/topic/api/topic/trending", this::trending);
    }

    String addTag(String tagName) {
        String uid = "g" + (++seq);
        tags.put(uid, tagName);
        return uid;
    }

    /**
     * Moments not removed, newest first.
     */
    List<Moment> live() {
        List<Moment> out = moments.values().stream().filter(m -> !m.removed).collect(Collectors.toList());
        Collections.reverse(out);
        return out;
    }

    Moment find(String uid) {
        return moments.get(uid);
    }

    /**
     * How many of user's messages are not read yet.
     */
    int unread(String user) {
        return (int) messages.stream().filter(m -> m.receiver.equals(user) && !m.read).count();
    }

    private Moment moment(String uid) {
        Moment m = moments.get(uid);
        if (m == null || m.removed) {
            throw new StubServer.ApiError(40400, "动态不存在");
        }
        return m;
    }

    private Reply reply(String uid) {
        Reply r = replies.get(uid);
        if (r == null || removed(r)) {
            throw new StubServer.ApiError(40400, "评论不存在");
        }
        return r;
    }

    private static boolean removed(Reply r) {
        return r.removed || r.moment.removed || (r.root != null && r.root.removed);
    }

    private static void checkOwner(String owner, String user) {
        if (!owner.equals(user)) {
            throw new StubServer.ApiError(40300, "无权操作");
        }
    }

    private List<Reply> replies(Predicate<Reply> filter) {
        return replies.values().stream().filter(r -> !removed(r) && filter.test(r)).collect(Collectors.toList());
    }

    private int heat(Moment m) {
        return m.likes.size() + replies(r -> r.moment == m).size();
    }

    private Object tagPage(Call c, boolean withBuiltIn) {
        c.topicUser();
        List<String> uids = tags.keySet().stream().filter(uid -> withBuiltIn || !(HOT.equals(uid) || NEW.equals(uid)))
                .collect(Collectors.toList());
        return c.paged(uids, uid -> row("tagUid", uid, "tagName", tags.get(uid)));
    }

    private Map<String, Object> momentRow(Moment m, String viewer) {
        return row("momentsUid", m.uid, "userUid", m.userUid, "content", m.content, "imgUrls", m.imgUrls,
                "topicList", m.topics.stream().map(t -> row("topicUid", t.uid, "topicName", t.name)).collect(Collectors.toList()),
                "tagUid", m.tagUid, "reportNum", replies(r -> r.moment == m).size(), "likeNum", m.likes.size(),
                "hasLiked", m.likes.containsKey(viewer), "createDt", m.createDt);
    }

    /**
     * Filters by tagUid (the built-in tags take all), topicUid and keyWord (in the content or a
     * topic name; a keyWord naming a topic counts as a search of it). Sorted newest first, or
     * hottest (likes plus replies) first for the Hot tag or sortNew 1 (SingleTopicActivity's
     * "hot" tab sends 1, its "latest" tab 0).
     */
    private Object queryMoments(Call c) {
        String viewer = c.topicUser();
        String tagUid = c.str("tagUid");
        String topicUid = c.str("topicUid");
        String keyWord = c.str("keyWord");
        boolean anyTag = tagUid.isEmpty() || HOT.equals(tagUid) || NEW.equals(tagUid);
        boolean hot = HOT.equals(tagUid) || (!NEW.equals(tagUid) && c.num("sortNew", 0) == 1);
        if (!keyWord.isEmpty()) {
            topics.stream().filter(t -> t.name.equals(keyWord)).forEach(t -> {
                t.searchNum++;
                t.updateDt = System.currentTimeMillis();
            });
        }
        List<Moment> found = live().stream()
                .filter(m -> anyTag || tagUid.equals(m.tagUid))
                .filter(m -> topicUid.isEmpty() || m.topics.stream().anyMatch(t -> t.uid.equals(topicUid)))
                .filter(m -> keyWord.isEmpty() || m.content.contains(keyWord) || m.topics.stream().anyMatch(t -> t.name.contains(keyWord)))
                .collect(Collectors.toList());
        if (hot) {
            found.sort(Comparator.comparingInt(this::heat).reversed());
        }
        return c.paged(found, m -> momentRow(m, viewer));
    }

    /**
     * The moments of userId (the caller when absent), newest first.
     */
    private Object queryUserMoments(Call c) {
        String viewer = c.topicUser();
        String userId = c.str("userId").isEmpty() ? viewer : c.str("userId");
        return c.paged(live().stream().filter(m -> m.userUid.equals(userId)).collect(Collectors.toList()), m -> momentRow(m, viewer));
    }

    /**
     * Body: content, imgUrl (image URLs), topics (names; a new name makes a new topic), tagUid.
     * Answers the new moment.
     */
    private Object publish(Call c) {
        String user = c.topicUser();
        Moment m = new Moment();
        m.content = c.str("content");
        m.imgUrls = c.list("imgUrl");
        if (m.content.isEmpty() && m.imgUrls.isEmpty()) {
            throw new StubServer.ApiError(40000, "内容不能为空");
        }
        m.seq = ++seq;
        m.uid = "m" + m.seq;
        m.userUid = user;
        m.tagUid = c.str("tagUid");
        m.createDt = System.currentTimeMillis();
        for (String name : c.list("topics")) {
            m.topics.add(topic(name, m.createDt));
        }
        moments.put(m.uid, m);
        return momentRow(m, user);
    }

    private Topic topic(String name, long now) {
        Topic topic = topics.stream().filter(t -> t.name.equals(name)).findFirst().orElse(null);
        if (topic == null) {
            topic = new Topic();
            topic.id = topics.size() + 1;
            topic.uid = "t" + topic.id;
            topic.name = name;
            topic.createDt = now;
            topics.add(topic);
        }
        topic.updateDt = now;
        return topic;
    }

    private Object removeMoment(Call c) {
        Moment m = moment(c.need("uid"));
        checkOwner(m.userUid, c.topicUser());
        m.removed = true;
        return null;
    }

    /**
     * Body: bizUid (a moment), type true to like, false to take the like back. Answers the new
     * like count.
     */
    private Object likeIt(Call c) {
        String user = c.topicUser();
        Moment m = moment(c.need("bizUid"));
        if (!c.flag("type")) {
            m.likes.remove(user);
        } else if (m.likes.putIfAbsent(user, System.currentTimeMillis()) == null) {
            tell(m.userUid, user, m, null, 2, 1, m.userUid);
        }
        return m.likes.size();
    }

    private Object queryLikes(Call c) {
        c.topicUser();
        List<Map<String, Object>> rows = new ArrayList<>();
        moment(c.need("momentsUid")).likes.forEach((user, time) -> rows.add(0, row("userUid", user, "createDt", time)));
        return c.page(rows);
    }

    /**
     * Body: momentsUid, content, and targetUid for a reply to a comment or to a reply under it.
     * Tells the author answered and, if another, the moment's author.
     */
    private Object publishReply(Call c) {
        Reply r = new Reply();
        r.userUid = c.topicUser();
        r.moment = moment(c.need("momentsUid"));
        r.content = c.need("content");
        r.createDt = System.currentTimeMillis();
        if (!c.str("targetUid").isEmpty()) {
            r.target = reply(c.str("targetUid"));
            r.root = r.target.root == null ? r.target : r.target.root;
        }
        r.uid = "r" + (++seq);
        replies.put(r.uid, r);
        String answered = r.target == null ? r.moment.userUid : r.target.userUid;
        int bizType = r.target == null ? 1 : 2;
        tell(answered, r.userUid, r.moment, r, 1, bizType, answered);
        if (!answered.equals(r.moment.userUid)) {
            tell(r.moment.userUid, r.userUid, r.moment, r, 1, bizType, answered);
        }
        return replyRow(r);
    }

    private void tell(String receiver, String sender, Moment moment, Reply reply, int type, int bizType, String userUid) {
        if (receiver.equals(sender)) {
            return;
        }
        Message m = new Message();
        m.receiver = receiver;
        m.sender = sender;
        m.userUid = userUid;
        m.moment = moment;
        m.reply = reply;
        m.type = type;
        m.bizType = bizType;
        m.createDt = System.currentTimeMillis();
        messages.add(m);
    }

    /**
     * reportNum is the number of replies under a comment; a reply also names its target.
     */
    private Map<String, Object> replyRow(Reply r) {
        Map<String, Object> row = row("replyUid", r.uid, "userUid", r.userUid, "content", r.content, "createDt", r.createDt,
                "reportNum", replies(x -> x.root == r).size());
        if (r.target != null) {
            row.put("targetUid", r.target.uid);
            row.put("targetUserUid", r.target.userUid);
        }
        return row;
    }

    /**
     * The comments on momentsUid, oldest first, as a plain list.
     */
    private Object queryFirstReply(Call c) {
        c.topicUser();
        Moment m = moment(c.need("momentsUid"));
        return c.page(replies(r -> r.moment == m && r.root == null)).stream().map(this::replyRow).collect(Collectors.toList());
    }

    /**
     * The replies under the comment replyUid, oldest first, as a page.
     */
    private Object queryReply(Call c) {
        c.topicUser();
        Reply root = reply(c.need("replyUid"));
        return c.paged(replies(r -> r.root == root), this::replyRow);
    }

    private Object removeReply(Call c) {
        Reply r = reply(c.need("uid"));
        checkOwner(r.userUid, c.topicUser());
        r.removed = true;
        return null;
    }

    /**
     * One page of the caller's messages, newest first; the page's messages become read.
     * mbUidIsd is 1 when the comment or moment concerned has been removed since.
     */
    private Object messageBatch(Call c) {
        String user = c.topicUser();
        List<Message> mine = messages.stream().filter(m -> m.receiver.equals(user)).collect(Collectors.toList());
        Collections.reverse(mine);
        return c.paged(mine, m -> {
            m.read = true;
            return row("senderUid", m.sender, "userUid", m.userUid, "momentsUid", m.moment.uid,
                    "message", m.reply == null ? "" : m.reply.content,
                    "url", m.moment.imgUrls.isEmpty() ? null : m.moment.imgUrls.get(0),
                    "type", m.type, "bizType", m.bizType,
                    "mbUidIsd", m.moment.removed || (m.reply != null && removed(m.reply)) ? 1 : 0,
                    "createDt", m.createDt);
        });
    }

    /**
     * The ten hottest topics. releaseNum counts its live moments; hotNum adds their likes and
     * replies and the topic's searches.
     */
    private Object top10(Call c) {
        c.topicUser();
        return topics.stream().sorted(Comparator.comparingInt(this::hotNum).reversed()).limit(10)
                .map(t -> row("id", t.id, "topicUid", t.uid, "topicName", t.name, "releaseNum", in(t).size(),
                        "searchNum", t.searchNum, "hotNum", hotNum(t), "createDt", t.createDt, "updateDt", t.updateDt))
                .collect(Collectors.toList());
    }

    private List<Moment> in(Topic t) {
        return live().stream().filter(m -> m.topics.contains(t)).collect(Collectors.toList());
    }

    private int hotNum(Topic t) {
        return t.searchNum + in(t).size() + in(t).stream().mapToInt(this::heat).sum();
    }

    /**
     * The ten topics most recently published in or searched for.
     */
    private Object trending(Call c) {
        c.topicUser();
        return topics.stream().sorted(Comparator.comparingLong((Topic t) -> t.updateDt).reversed()).limit(10)
                .map(t -> row("topicUid", t.uid, "topicName", t.name)).collect(Collectors.toList());
    }
}
