package stub.server;

import static stub.server.Call.row;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the moment service (/moment/api/**): the new-feed check and unread count, read from
 * the topic service's moments and messages, and image upload, keeping each file in memory and
 * serving it back at the URL it answers. The caller is named by the "rcm-userid" header.
 */
class MomentApi {
    private static final String FILES = "/moment/api/file/";

    private final TopicApi topic;
    private final StubServer server;
    private final Map<String, StubServer.Raw> files = new HashMap<>();

    MomentApi(TopicApi topic, StubServer server) {
        this.topic = topic;
        this.server = server;
    }

    void register(StubServer s) {
        s.route("GET", "/moment/api/feed/new", this::feedNew);
        s.route("GET", "/moment/api/unread/count", c -> row("count", topic.unread(user(c))));
        s.route("POST", "/moment/api/file/upload", this::upload);
        s.route("GET", FILES, this::file);
    }

    private static String user(Call c) {
        String user = c.header("rcm-userid");
        if (user.isEmpty()) {
            throw new StubServer.ApiError(40100, "未登录");
        }
        return user;
    }

    /**
     * hasNew: another user published a moment after feed_id (any, without one); feedId: the
     * newest of those.
     */
    private Object feedNew(Call c) {
        String user = user(c);
        TopicApi.Moment newest = topic.live().stream().filter(m -> !m.userUid.equals(user)).findFirst().orElse(null);
        TopicApi.Moment since = topic.find(c.str("feed_id"));
        return row("hasNew", newest != null && (since == null || newest.seq > since.seq),
                "feedId", newest == null ? null : newest.uid);
    }

    /**
     * Keeps the multipart part named "file" and answers the URL it can be fetched from.
     */
    private Object upload(Call c) {
        user(c);
        String type = c.header("Content-Type");
        byte[] boundary = ("--" + type.substring(type.indexOf("boundary=") + 9)).getBytes(StandardCharsets.ISO_8859_1);
        int at = indexOf(c.body, boundary, 0);
        while (at >= 0) {
            int headEnd = indexOf(c.body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), at);
            int next = headEnd < 0 ? -1 : indexOf(c.body, boundary, headEnd);
            if (next < 0) {
                break;
            }
            String head = new String(c.body, at, headEnd - at, StandardCharsets.ISO_8859_1);
            if (head.contains("name=\"file\"")) {
                String id = String.valueOf(files.size() + 1);
                int typeAt = head.toLowerCase().indexOf("content-type:");
                files.put(id, new StubServer.Raw(Arrays.copyOfRange(c.body, headEnd + 4, next - 2),
                        typeAt < 0 ? "application/octet-stream" : head.substring(typeAt + 13).split("\r\n")[0].trim()));
                return row("url", server.url() + FILES + id);
            }
            at = next;
        }
        throw new StubServer.ApiError(40000, "file 不能为空");
    }

    private static int indexOf(byte[] data, byte[] part, int from) {
        for (int i = from; i <= data.length - part.length; i++) {
            int j = 0;
            while (j < part.length && data[i + j] == part[j]) {
                j++;
            }
            if (j == part.length) {
                return i;
            }
        }
        return -1;
    }

    private Object file(Call c) {
        StubServer.Raw file = files.get(c.tail);
        if (file == null) {
            throw new StubServer.ApiError(40400, "文件不存在");
        }
        return file;
    }
}
