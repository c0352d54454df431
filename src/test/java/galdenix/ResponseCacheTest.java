/*
 * Tests the response cache LockedCache as a store of CacheEntry values keyed by request URL. An
 * enabled cache returns the stored body, status, repeated headers and local expiry time, and
 * misses on any other URL. A cache disabled through setEnabled neither stores nor returns entries.
 * The second test opens the SQLite file directly to show that a repeated put leaves one row and
 * that key, head, data and expiry are not held in readable form.
 */
package galdenix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Base64;

import com.milero.sdk.cache.CacheEntry;
import com.milero.sdk.cache.LockedCache;
import com.milero.sdk.util.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

/** The response cache: LockedCache over SqliteCache, encrypted at rest. */
@RunWith(RobolectricTestRunner.class)
public class ResponseCacheTest {
    private static final String URL = "http://127.0.0.1:1/sdk/conf.php?app_id=game1001";
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void enabledCacheRoundTripsAndDisabledCacheReturnsNull() {
        LockedCache cache = new LockedCache(app);
        // The expiry value is stored as given and must come back unchanged.
        cache.put(URL, entry("{\"ret\":0,\"msg\":\"first-body\"}", 1700000000123L));
        CacheEntry got = cache.get(URL);
        assertEquals("{\"ret\":0,\"msg\":\"first-body\"}", new String(got.getData(), StandardCharsets.UTF_8));
        assertEquals(200, got.getHead().getResponseCode());
        // Both Set-Cookie values added by entry come back in order under the lowercase name.
        assertEquals(Arrays.asList("a=1", "b=2"), got.getHead().getValues("set-cookie"));
        assertEquals(1700000000123L, got.getLocalExpires());
        // A URL that differs only by an extra parameter misses.
        assertNull(cache.get(URL + "&other=1"));

        // setEnabled returns the cache itself, so the call can be chained.
        Store<CacheEntry> off = new LockedCache(app).setEnabled(false);
        assertNull(off.get(URL));
        CacheEntry unsaved = entry("unsaved", 1);
        // A disabled put returns its argument and writes nothing, shown by the enabled cache's
        // miss on the same key below.
        assertSame(unsaved, off.put(URL + "&x=1", unsaved));
        assertNull(cache.get(URL + "&x=1"));
    }

    @Test
    public void aSecondPutReplacesTheRowAndNothingIsStoredInPlainText() {
        LockedCache cache = new LockedCache(app);
        cache.put(URL, entry("{\"msg\":\"first-body\"}", 5));
        cache.put(URL, entry("{\"msg\":\"second-body\"}", 1700000000999L));
        assertEquals("{\"msg\":\"second-body\"}", new String(cache.get(URL).getData(), StandardCharsets.UTF_8));

        // Reads the database file directly, read-only, to see what is stored at rest.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("milero_sdk_cache.db").getPath(),
                null, SQLiteDatabase.OPEN_READONLY);
        try (Cursor c = db.rawQuery("SELECT key, head, data, local_expires FROM cache_table", null)) {
            // One row: the second put replaced the first under the same key.
            assertEquals(1, c.getCount());
            c.moveToFirst();
            assertFalse(c.getString(0).contains("conf.php"));
            // The Base64 form of the body is checked as well, so data that was only Base64-encoded
            // would still fail; trim removes the newline Base64.DEFAULT appends.
            String plainData = Base64.encodeToString("{\"msg\":\"second-body\"}".getBytes(StandardCharsets.UTF_8), Base64.DEFAULT);
            // Columns 1 to 3 are head, data and local_expires.
            for (int i = 1; i < 4; i++) {
                String stored = c.getString(i);
                assertFalse(stored, stored.contains("cookie") || stored.contains("Cookie") || stored.contains("second")
                        || stored.contains(plainData.trim()) || stored.contains("1700000000999"));
            }
        } finally {
            db.close();
        }
    }

    private static CacheEntry entry(String body, long expires) {
        CacheEntry e = new CacheEntry();
        e.getHead().setResponseCode(200);
        e.getHead().add("Set-Cookie", "a=1");
        e.getHead().add("Set-Cookie", "b=2");
        e.setData(body.getBytes(StandardCharsets.UTF_8));
        e.setLocalExpires(expires);
        return e;
    }
}
