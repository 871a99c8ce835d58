package json;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.lang.reflect.Array;

import org.json.JSONArray;

/**
 * Turns objects into JSON and back with Gson. Keys are the Java field names, and null fields are
 * written too, so a saved object can be read back column by column.
 */
public class JsonUtils {
    private static final Gson gson = new GsonBuilder().serializeNulls().create();

    public static String toJson(Object o) throws IOException {
        return gson.toJson(o);
    }

    @SuppressWarnings("unchecked")
    public static <T> T[] fromJsonArray(JSONArray array, Class<T> type) {
        return gson.fromJson(array.toString(), (Class<T[]>) Array.newInstance(type, 0).getClass());
    }
}
