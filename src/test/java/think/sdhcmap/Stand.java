package think.sdhcmap;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.v4.content.FileProvider;

import com.cynezo.ssyxmap.util.MapConfig;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.Map;

import server.StubServer;
import think.sdhcmap.MapActivity.DatabaseHelper;
import think.sdhcmap.geotools.MapSourceConfig;
import think.sdhcmap.util.NetworkUtils;
import think.sdhcmap.util.PathConfig;

/** Test helper: starts the server stand-in and points every address setting of the app at it. */
public final class Stand {
    private Stand() {
    }

    public static StubServer start() throws Exception {
        StubServer server = StubServer.start(0);
        pointAt(server.base());
        storage();
        return server;
    }

    /**
     * One empty storage folder for each test, as on a device: the folders of PathConfig are fixed
     * when it loads, under the first test's storage root, and FileProvider caches its root.
     */
    public static void storage() throws Exception {
        File root = new File(PathConfig.mapRootDir).getParentFile().getParentFile();
        ShadowEnvironment.setExternalStorageDirectory(root.toPath());
        delete(new File(root, "dcjjctb"));
        delete(new File(root, "SpotInfo"));
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    private static void delete(File file) {
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        file.delete();
    }

    /** Replaces scheme and host of each static http(s) address setting with the given base. */
    public static void pointAt(String base) throws Exception {
        Class<?>[] holders = {PathConfig.class, MapConfig.class, MapSourceConfig.class, NetworkUtils.SoapRequestThread.class};
        for (Class<?> holder : holders) {
            for (Field field : holder.getDeclaredFields()) {
                if (!Modifier.isStatic(field.getModifiers()) || field.getType() != String.class) {
                    continue;
                }
                field.setAccessible(true);
                String value = (String) field.get(null);
                if (value != null && value.matches("(?s)https?://.*")) {
                    field.set(null, value.replaceFirst("^https?://[^/]+", base));
                }
            }
        }
    }

    /** One column of a spot row in the app's database. */
    public static String column(String table, String tbbh, String column) {
        SQLiteDatabase db = new DatabaseHelper(RuntimeEnvironment.getApplication(), "myDB", 1).getReadableDatabase();
        Cursor cursor = db.query(table, new String[]{column}, "TBBH=?", new String[]{tbbh}, null, null, null);
        cursor.moveToFirst();
        String value = cursor.getString(0);
        cursor.close();
        db.close();
        return value;
    }
}
