package think.sdhcmap;

import com.cynezo.ssyxmap.util.MapConfig;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import server.StubServer;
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
        return server;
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
}
