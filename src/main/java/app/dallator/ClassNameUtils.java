/*
 * Checks whether a class name string names a given class or one of its subclasses, loading the
 * named class through this class's loader and caching each lookup in the shared static map.
 */
package app.dallator;

import android.text.TextUtils;

import java.util.HashMap;

/**
 * 类名工具
 */
public abstract class ClassNameUtils {
    /**
     * Maps class names to loaded Class objects. Names that failed to load map to null, so they are
     * not tried again.
     */
    public static final HashMap classCache = new HashMap();

    /**
     * 判断类名是否相同
     *
     * @param clzName 带有类名的字符串
     * @param src     源类
     * @return true：相同
     */
    public static boolean matches(CharSequence clzName, Class src) {
        if (clzName == null || src == null) {
            return false;
        }
        // An exact name match returns before any class loading.
        if (TextUtils.equals(clzName, src.getName())) {
            return true;
        }
        String s = clzName.toString();
        Class clz;
        if (TextUtils.isEmpty(s)) {
            clz = null;
        } else {
            HashMap map = classCache;
            if (map.containsKey(s)) {
                clz = (Class) map.get(s);
            } else {
                try {
                    clz = ClassNameUtils.class.getClassLoader().loadClass(s);
                } catch (ClassNotFoundException e) {
                    clz = null;
                }
                map.put(s, clz);
            }
        }
        // Example: the name android.widget.Button checked against TextView loads Button, and
        // TextView.isAssignableFrom(Button) gives true.
        if (clz != null && src.isAssignableFrom(clz)) {
            return true;
        }
        return false;
    }
}
