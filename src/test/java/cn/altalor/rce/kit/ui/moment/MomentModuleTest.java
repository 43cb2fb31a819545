/*
 * Robolectric tests of the moments module's per-user storage, its relative time labels and the
 * picture viewer's index. The database test writes a version-1 database by hand and lets
 * RongMomentClient.init open it for that user. It then inspects the tables through a DbHelper for
 * the same user, while a second user gets a fresh database with every table. The time checks place
 * offsets just inside each label's range, and a ScanPicturesActivity built from an intent shows
 * the position of the current picture.
 */
package cn.altalor.rce.kit.ui.moment;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.GregorianCalendar;

import cn.altalor.rce.kit.R;
import io.rongcloud.moment.kit.activity.ScanPicturesActivity;
import io.rongcloud.moment.kit.utils.TimeUtils;
import io.rongcloud.moment.lib.RongMomentClient;
import io.rongcloud.moment.lib.db.DbHelper;

import static cn.altalor.rce.kit.ui.moment.Topics.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class MomentModuleTest {
    /**
     * One application context serves the databases, the client and the activity built here.
     */
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void eachUserHasADatabaseAndVersionOneGainsThePraiseTable() {
        // Named so that init for user u_old opens this same file instead of creating a new one.
        SQLiteDatabase old = app.openOrCreateDatabase("u_old_moments_db", 0, null);
        old.execSQL("CREATE TABLE t_feed (feed_id VARCHAR(36) PRIMARY KEY, create_dt INTEGER)");
        // f1 has create_dt 2 and f2 has 1; the expected f1 is the row with the higher create_dt.
        old.execSQL("INSERT INTO t_feed VALUES ('f1', 2), ('f2', 1)");
        // Version 1 makes the next open run the upgrade, which must add t_praise and keep the
        // existing feeds.
        old.setVersion(1);
        old.close();
        RongMomentClient client = RongMomentClient.getInstance();
        client.init(app, "key", "cookie", "u_old");
        assertEquals("f1", client.getLastFeedIdFromDb());
        DbHelper upgraded = new DbHelper(app, "u_old");
        // The name is passed padded with spaces, and the check must still find the table.
        assertTrue(upgraded.tableIsExist(" t_praise ", upgraded.getReadableDatabase()));

        client.init(app, "key", "cookie", "u_new");
        // A user without an existing database has no feeds, so there is no last feed id.
        assertNull(client.getLastFeedIdFromDb());
        DbHelper created = new DbHelper(app, "u_new");
        for (String table : new String[]{"t_timeline", "t_feed", "t_comment", "t_praise"}) {
            assertTrue(created.tableIsExist(table, created.getReadableDatabase()));
        }
    }

    @Test
    public void momentTimesAndPicturePosition() {
        long now = System.currentTimeMillis();
        // Midnight of the previous day; seconds and milliseconds are left as they are, which still
        // prints as 00:00.
        Calendar yesterday = new GregorianCalendar();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);
        yesterday.set(Calendar.HOUR_OF_DAY, 0);
        yesterday.set(Calendar.MINUTE, 0);
        // 5 s back is just now; 301 s is five whole minutes; three hours and one second is 3 h;
        // yesterday shows its clock time; an older date shows the full date.
        assertEquals("Just now", TimeUtils.getMomentTimeFormat(now - 5000, app));
        assertEquals("5 min ago", TimeUtils.getMomentTimeFormat(now - 301000, app));
        assertEquals("3 h ago", TimeUtils.getMomentTimeFormat(now - 3 * 3600000 - 1000, app));
        assertEquals("Yesterday 00:00", TimeUtils.getMomentTimeFormat(yesterday.getTimeInMillis(), app));
        // Calendar months start at zero, so 4 is May.
        assertEquals("2001-05-06", TimeUtils.getMomentTimeFormat(new GregorianCalendar(2001, 4, 6).getTimeInMillis(), app));

        Intent intent = new Intent(app, ScanPicturesActivity.class).putExtra("image_uri_current", "file:///none/2.png")
                .putStringArrayListExtra("image_uri_all", new ArrayList<>(Arrays.asList("file:///none/1.png", "file:///none/2.png", "file:///none/3.png")));
        ScanPicturesActivity scan = Robolectric.buildActivity(ScanPicturesActivity.class, intent).setup().get();
        // The index is one-based: the current uri is the second of three, so 2/3. The files need
        // not exist for the index to show.
        assertEquals("2/3", text(scan.getWindow().getDecorView(), R.id.rcm_pictures_index));
    }
}
