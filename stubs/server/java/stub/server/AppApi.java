package stub.server;

import static stub.server.Call.row;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.stream.Collectors;

/**
 * Stand-in for the app server's account side: the LDAP token and unified notices of a login
 * cookie, push device registrations, the topic feature switch and the topic API's tokens.
 */
class AppApi {

    private static class Notice {
        int id;
        int type;
        String title;
        String content;
        long createDt;
        final Set<String> readBy = new HashSet<>();
    }

    private final Map<String, String> ldapTokens = new HashMap<>();
    private final Map<String, String> topicTokens = new HashMap<>();
    private final Map<String, String> devices = new HashMap<>();
    private final List<Notice> notices = new ArrayList<>();
    private boolean topicOpen = true;

    void register(StubServer s) {
        s.route("GET", "/api/apps/getLdapToken", this::ldapToken);
        s.route("GET", "/api/unify/notice/notRead", this::notRead);
        s.route("GET", "/api/unify/notice/list", this::noticeList);
        s.route("PUT", "/api/unify/notice/allRead", this::allRead);
        s.route("GET", "/device/api/SaveDeviceT/", this::saveDevice);
        s.route("GET", "/topic/api/userAuth/getDict/openFlag", c -> topicOpen);
        s.route("POST", "/topic/api/user/auth", this::topicAuth);
    }

    int addNotice(int type, String title, String content) {
        Notice notice = new Notice();
        notice.id = notices.size() + 1;
        notice.type = type;
        notice.title = title;
        notice.content = content;
        notice.createDt = System.currentTimeMillis();
        notices.add(notice);
        return notice.id;
    }

    void setTopicOpen(boolean open) {
        topicOpen = open;
    }

    String userOfToken(String token) {
        return topicTokens.get(token);
    }

    /**
     * A letter-led hex string, so it survives being read back from a map's toString.
     */
    private static String newToken() {
        return "tk" + UUID.randomUUID().toString().replace("-", "");
    }

    private Object ldapToken(Call c) {
        return ldapTokens.computeIfAbsent(c.cookie(), k -> newToken());
    }

    /**
     * The topic token of user_id; the call must carry the user's login cookie.
     */
    private Object topicAuth(Call c) {
        c.need("cookie");
        String token = newToken();
        topicTokens.put(token, c.need("user_id"));
        return row("authorization", token);
    }

    /**
     * Path /device/api/SaveDeviceT/{app}/{deviceId}/{brand}/{registerId}: keeps the push
     * registration id of the device.
     */
    private Object saveDevice(Call c) {
        String[] parts = c.tail.split("/");
        if (parts.length != 4) {
            throw new StubServer.ApiError(40000, "设备参数错误");
        }
        devices.put(parts[1], parts[2] + "/" + parts[3]);
        return null;
    }

    private Object notRead(Call c) {
        String cookie = c.cookie();
        return row("notReadNum", notices.stream().filter(n -> !n.readBy.contains(cookie)).count());
    }

    /**
     * The caller's notices of one type, newest first, each with its read state.
     */
    private Object noticeList(Call c) {
        String cookie = c.cookie();
        int type = c.num("type", 0);
        List<Notice> found = notices.stream().filter(n -> n.type == type).collect(Collectors.toList());
        Collections.reverse(found);
        return c.paged(found, n -> row("id", n.id, "type", n.type, "title", n.title, "content", n.content,
                "createDt", n.createDt, "read", n.readBy.contains(cookie)));
    }

    private Object allRead(Call c) {
        String cookie = c.cookie();
        int type = c.num("type", 0);
        notices.stream().filter(n -> n.type == type).forEach(n -> n.readBy.add(cookie));
        return null;
    }
}
