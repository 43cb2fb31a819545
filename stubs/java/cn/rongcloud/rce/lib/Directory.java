package cn.rongcloud.rce.lib;

import cn.rongcloud.rce.lib.model.AppVersionInfo;
import cn.rongcloud.rce.lib.model.CompanyInfo;
import cn.rongcloud.rce.lib.model.FriendStatus;
import cn.rongcloud.rce.lib.model.OrganizationPathInfo;
import cn.rongcloud.rce.lib.model.OrganizationType;
import cn.rongcloud.rce.lib.model.PinMessageInfo;
import cn.rongcloud.rce.lib.model.PresenceInfo;
import cn.rongcloud.rce.lib.model.StaffInfo;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Stand-in for the enterprise server: the company directory (accounts, staff, companies,
 * departments, friends, groups, pins, presence, app version), loaded once from rce-directory.json
 * on the class path and then kept and changed in memory.
 */
public final class Directory {
    public static final String RESOURCE = "rce-directory.json";
    private static final Gson GSON = new Gson();
    private static Directory sInstance;

    static class Account {
        String account;
        String password;
        String userId;
        boolean mobileAccess;

        /** The session cookie the server issues for this account; it changes with the password. */
        String cookie() {
            return "rce_session=" + UUID.nameUUIDFromBytes((userId + ":" + password).getBytes(StandardCharsets.UTF_8));
        }
    }

    static class Department {
        String id;
        String name;
        String parentId;
    }

    static class Membership {
        String userId;
        String orgId;
    }

    static class FriendRequest {
        String from;
        String to;
        boolean read;
    }

    static class Group {
        String id;
        String name;
        List<String> members;
    }

    private JsonObject config;
    private List<Account> accounts;
    private List<StaffInfo> staff;
    private List<CompanyInfo> companies;
    private List<Department> departments;
    private List<Membership> memberships;
    private List<List<String>> friends;
    private List<FriendRequest> friendRequests;
    private List<Group> groups;
    private List<PinMessageInfo> pins;
    private long presenceDuration;
    private Map<String, List<PresenceInfo.DatasEntity>> presence;
    private AppVersionInfo appVersion;

    public static synchronized Directory get() {
        if (sInstance == null) {
            InputStream in = Directory.class.getClassLoader().getResourceAsStream(RESOURCE);
            if (in == null) {
                throw new IllegalStateException(RESOURCE + " is not on the class path");
            }
            sInstance = GSON.fromJson(new InputStreamReader(in, StandardCharsets.UTF_8), Directory.class);
        }
        return sInstance;
    }

    public JsonObject getConfig() {
        return config;
    }

    synchronized AppVersionInfo appVersion() {
        return appVersion;
    }

    synchronized Account findAccount(String account) {
        for (Account a : accounts) {
            if (a.account.equals(account)) {
                return a;
            }
        }
        return null;
    }

    synchronized Account findAccountByUserId(String userId) {
        for (Account a : accounts) {
            if (a.userId.equals(userId)) {
                return a;
            }
        }
        return null;
    }

    /**
     * A copy of the staff entry, so callers may change it freely; null for an unknown id.
     */
    synchronized StaffInfo findStaff(String userId) {
        for (StaffInfo s : staff) {
            if (s.getUserId().equals(userId)) {
                return GSON.fromJson(GSON.toJson(s), StaffInfo.class);
            }
        }
        return null;
    }

    synchronized List<StaffInfo> allStaff() {
        List<StaffInfo> list = new ArrayList<>();
        for (StaffInfo s : staff) {
            list.add(findStaff(s.getUserId()));
        }
        return list;
    }

    synchronized void updateStaff(StaffInfo info) {
        for (int i = 0; i < staff.size(); i++) {
            if (staff.get(i).getUserId().equals(info.getUserId())) {
                staff.set(i, GSON.fromJson(GSON.toJson(info), StaffInfo.class));
                return;
            }
        }
        staff.add(info);
    }

    synchronized CompanyInfo findCompany(String id) {
        for (CompanyInfo c : companies) {
            if (c.getId().equals(id)) {
                return c;
            }
        }
        return null;
    }

    /**
     * The path from the top company down to the given company or department.
     */
    synchronized List<OrganizationPathInfo> pathOf(String orgId) {
        List<OrganizationPathInfo> path = new ArrayList<>();
        String id = orgId;
        while (id != null) {
            CompanyInfo company = findCompany(id);
            if (company != null) {
                path.add(0, new OrganizationPathInfo(id, company.getName(), OrganizationType.NORMAL_COMPANY));
                id = company.getParentId();
            } else {
                Department department = findDepartment(id);
                path.add(0, new OrganizationPathInfo(id, department.name, OrganizationType.DEPARTMENT));
                id = department.parentId;
            }
        }
        return path;
    }

    private Department findDepartment(String id) {
        for (Department d : departments) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        throw new IllegalStateException("unknown organization " + id);
    }

    /**
     * The ids of the organizations (companies or departments) the user is a direct member of.
     */
    synchronized List<String> membershipsOf(String userId) {
        List<String> ids = new ArrayList<>();
        for (Membership m : memberships) {
            if (m.userId.equals(userId)) {
                ids.add(m.orgId);
            }
        }
        return ids;
    }

    synchronized boolean areFriends(String a, String b) {
        for (List<String> pair : friends) {
            if (pair.contains(a) && pair.contains(b) && !a.equals(b)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The relation status seen from me: a friendship, a request either way, or null.
     */
    synchronized FriendStatus friendStatus(String me, String other) {
        if (areFriends(me, other)) {
            return FriendStatus.ACCEPTED;
        }
        for (FriendRequest r : friendRequests) {
            if (r.from.equals(me) && r.to.equals(other)) {
                return FriendStatus.REQUESTING;
            }
            if (r.from.equals(other) && r.to.equals(me)) {
                return FriendStatus.INVITED;
            }
        }
        return null;
    }

    synchronized int unreadRequestCount(String userId) {
        int count = 0;
        for (FriendRequest r : friendRequests) {
            if (r.to.equals(userId) && !r.read) {
                count++;
            }
        }
        return count;
    }

    /**
     * A request from one user to another, unless they are friends or a request is pending.
     */
    synchronized void addFriendRequest(String from, String to) {
        if (friendStatus(from, to) == null) {
            FriendRequest request = new FriendRequest();
            request.from = from;
            request.to = to;
            friendRequests.add(request);
        }
    }

    /**
     * Accepts the other user's request to me: the request is gone and we are friends. Without
     * such a request nothing changes.
     */
    synchronized void acceptFriendRequest(String me, String other) {
        if (friendRequests.removeIf(r -> r.from.equals(other) && r.to.equals(me))) {
            List<String> pair = new ArrayList<>();
            pair.add(me);
            pair.add(other);
            friends.add(pair);
        }
    }

    synchronized void markRequestsRead(String userId) {
        for (FriendRequest r : friendRequests) {
            if (r.to.equals(userId)) {
                r.read = true;
            }
        }
    }

    synchronized Group findGroup(String id) {
        for (Group g : groups) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }

    synchronized List<PinMessageInfo> unconfirmedPins(String userId) {
        List<PinMessageInfo> list = new ArrayList<>();
        for (PinMessageInfo p : pins) {
            if (p.getReceiverIds().contains(userId) && !p.getConfirmedIds().contains(userId)) {
                list.add(p);
            }
        }
        return list;
    }

    /**
     * The pins the user sent or received.
     */
    synchronized List<PinMessageInfo> pinsOf(String userId) {
        List<PinMessageInfo> list = new ArrayList<>();
        for (PinMessageInfo p : pins) {
            if (p.getCreatorId().equals(userId) || p.getReceiverIds().contains(userId)) {
                list.add(p);
            }
        }
        return list;
    }

    synchronized void confirmPins(String userId, List<String> uids) {
        for (PinMessageInfo p : pins) {
            if (uids.contains(p.getUid()) && p.getReceiverIds().contains(userId)
                    && !p.getConfirmedIds().contains(userId)) {
                p.getConfirmedIds().add(userId);
            }
        }
    }

    /**
     * The user's client states; the signed-in user's own mobile client is online while logged in.
     */
    synchronized List<PresenceInfo.DatasEntity> presenceOf(String userId) {
        List<PresenceInfo.DatasEntity> list = new ArrayList<>();
        List<PresenceInfo.DatasEntity> stored = presence.get(userId);
        if (stored != null) {
            list.addAll(stored);
        }
        if (userId.equals(CacheTask.getInstance().getUserId())) {
            list.add(new PresenceInfo.DatasEntity("Login_Status_Mobile", "online", CacheTask.getInstance().getLoginTime()));
        }
        return list;
    }

    long getPresenceDuration() {
        return presenceDuration;
    }
}
