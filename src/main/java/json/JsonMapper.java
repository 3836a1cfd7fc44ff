/*
 * Parses the text with org.json, builds the target through reflection (recursing into enclosing
 * classes for inner ones), then walks the class's own declared fields and copies matching members
 * by field type, recursing for nested objects.
 */
package json;

import org.json.JSONObject;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * Fills an object of a plain class from JSON text: each field takes the member of the same name
 * (text, numbers, booleans, or a nested object of the field's class). Inner classes get an
 * instance of their enclosing class made the same way.
 */
public final class JsonMapper {
    public Object parse(Class type, String text) throws Exception {
        // Throws JSONException if the text is not a JSON object, and a reflection exception if a
        // class lacks the constructor create needs.
        return fill(type, new JSONObject(text));
    }

    private static Object create(Class type) throws Exception {
        Class outer = type.getEnclosingClass();
        // A non-static inner class's constructor takes the enclosing instance as its first
        // parameter, so that instance is built first; this recurses outward until a top-level or
        // static class is reached.
        if (outer != null && !Modifier.isStatic(type.getModifiers())) {
            Constructor ctor = type.getDeclaredConstructor(outer);
            ctor.setAccessible(true);
            return ctor.newInstance(create(outer));
        }
        // Otherwise a no-argument constructor is required; setAccessible lets a private one be
        // used.
        Constructor ctor = type.getDeclaredConstructor();
        ctor.setAccessible(true);
        return ctor.newInstance();
    }

    private static Object fill(Class type, JSONObject json) throws Exception {
        Object target = create(type);
        for (Field field : type.getDeclaredFields()) {
            // Synthetic fields (such as an inner class's reference to its enclosing instance),
            // static fields and absent or null members keep the value the constructor gave;
            // inherited fields are never visited, as getDeclaredFields lists only this class's
            // own.
            if (field.isSynthetic() || Modifier.isStatic(field.getModifiers()) || !json.has(field.getName())
                    || json.isNull(field.getName())) {
                continue;
            }
            field.setAccessible(true);
            Class ft = field.getType();
            String name = field.getName();
            if (ft == String.class) {
                field.set(target, json.getString(name));
            } else if (ft == int.class || ft == Integer.class) {
                // org.json converts here, so 3.9 becomes 3 and "7" becomes 7; a member that cannot
                // be read as a number throws.
                field.set(target, json.getInt(name));
            } else if (ft == long.class || ft == Long.class) {
                field.set(target, json.getLong(name));
            } else if (ft == double.class || ft == Double.class) {
                field.set(target, json.getDouble(name));
            } else if (ft == boolean.class || ft == Boolean.class) {
                field.set(target, json.getBoolean(name));
            } else if (json.optJSONObject(name) != null) {
                field.set(target, fill(ft, json.getJSONObject(name)));
            }
        }
        return target;
    }
}
