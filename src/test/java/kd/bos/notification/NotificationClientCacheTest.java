/*
 * Tests NotificationClientCache, which keeps notification form infos per user and, separately, by
 * id for the whole account. A null user id addresses the current context user, user 1 after
 * TestHost.reset. asUser rebinds the request context to check account and user scoping.
 * getNotificationFormInfo returns the by-id entry first and otherwise looks only at the current
 * user's entries.
 */
package kd.bos.notification;

import static org.junit.jupiter.api.Assertions.*;

import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import kd.bos.context.RequestContext;
import kd.bos.testing.TestHost;

/** Notification form info. */
public class NotificationClientCacheTest {
    private RequestContext rc;

    @BeforeEach
    public void setUp() {
        // A fresh account for each test, so entries kept by another test are not seen.
        rc = TestHost.reset();
    }

    private static NotificationFormInfo info(String id, String title, NotificationLevel level) {
        NotificationFormInfo info = new NotificationFormInfo();
        info.setId(id);
        info.setTitle(title);
        info.setContent("content of " + id);
        info.setLevel(level);
        return info;
    }

    /**
     * Binds a new context with only account and user set; later calls in the test run under it.
     */
    private static void asUser(String accountId, String userId) {
        RequestContext other = new RequestContext();
        other.setAccountId(accountId);
        other.setUserId(userId);
        RequestContext.set(other);
    }

    @Test
    public void currentUsersNotificationsAreKeptPerUserUntilRemoved() {
        // null and "1" both address the current user, while "2" is another user of the same
        // account.
        NotificationClientCache.putNotificationFormInfo(null, "n1", info("n1", "Import done", NotificationLevel.important));
        NotificationClientCache.putNotificationFormInfo("1", "n2", info("n2", "Second", NotificationLevel.normal));
        NotificationClientCache.putNotificationFormInfo("2", "n3", info("n3", "For user 2", NotificationLevel.center));

        NotificationFormInfo read = NotificationClientCache.getNotificationFormInfo("n1");
        assertEquals("Import done", read.getTitle());
        assertEquals("content of n1", read.getContent());
        assertEquals(NotificationLevel.important, read.getLevel());
        assertNull(NotificationClientCache.getNotificationFormInfo("n3"), "only the current user's entries are read");
        // n1 and n2 are both stored for user 1.
        assertEquals(2, NotificationClientCache.getUserAllNotificationFormInfos(null).size());
        List<NotificationFormInfo> user2 = NotificationClientCache.getUserAllNotificationFormInfos("2");
        assertEquals(1, user2.size());
        assertEquals("n3", user2.get(0).getId());

        // Removing n1 leaves n2 in place for the same user.
        NotificationClientCache.removeNotification(null, "n1");
        assertNull(NotificationClientCache.getNotificationFormInfo("n1"));
        assertNotNull(NotificationClientCache.getNotificationFormInfo("n2"));

        // clearCache drops only the current user's per-user entries, as the last assertion shows.
        NotificationClientCache.clearCache();
        assertTrue(NotificationClientCache.getUserAllNotificationFormInfos(null).isEmpty());
        assertEquals(1, NotificationClientCache.getUserAllNotificationFormInfos("2").size(), "other users keep theirs");
    }

    @Test
    public void infoByIdIsSharedByTheAccountAndReadFirst() {
        NotificationClientCache.putNotificationFormInfo(null, "n1", info("n1", "Per user", NotificationLevel.normal));
        // The same id is stored both per user and by id; the by-id entry is returned.
        NotificationClientCache.putNotificationFormInfoById("n1", info("n1", "By id", NotificationLevel.normal));
        assertEquals("By id", NotificationClientCache.getNotificationFormInfo("n1").getTitle());

        // The by-id entry is not dropped by clearCache.
        NotificationClientCache.clearCache();
        // Same account but user 2: the by-id entry is still found.
        asUser(rc.getAccountId(), "2");
        assertEquals("By id", NotificationClientCache.getNotificationFormInfo("n1").getTitle());
        assertTrue(NotificationClientCache.getUserAllNotificationFormInfos(null).isEmpty(), "not listed per user");

        // A different account id: the entry is not found.
        asUser(rc.getAccountId() + "x", "1");
        assertNull(NotificationClientCache.getNotificationFormInfo("n1"), "another account");
    }
}
