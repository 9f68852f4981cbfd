package com.dratatix.ztv.utils;

import com.dorrarix.sdk.utils.ApplicationUtil;
import com.dorrarix.sdk.utils.Logger;

import java.lang.reflect.Field;
import java.util.WeakHashMap;

/**
 * 资源文件工具类
 */
public class ResourceUtils {
    /**
     * Keys are fresh strings from String.format, so an entry can be cleared at any GC. A miss just
     * repeats the reflective lookup.
     */
    private static final WeakHashMap<String, Integer> cache = new WeakHashMap<>();

    /**
     * 根据资源类型和名称获取资源Id
     *
     * @param name        资源名称
     * @param defType     资源类型
     * @return 资源值Id
     */
    private static int getResourceId(String name, String defType) {
        // For example, type "dimen" and name "dp_24" give the key "dimen_dp_24".
        String key = String.format("%s_%s", defType, name);
        if (cache.containsKey(key)) {
            Integer id = cache.get(key);
            // 0 means "not found", so only positive ids are cached or returned from the cache. A
            // GC can clear the entry after containsKey, and get then gives null.
            if (id != null && id > 0) {
                return id;
            }
        }
        int id = 0;
        try {
            // Reads the static field from the app's generated R class for this type.
            Class<?> clazz = Class.forName(ApplicationUtil.getPackageName() + ".R$" + defType);
            Field field;
            field = clazz.getField(name);
            id = field.getInt(clazz);
        } catch (Exception ex) {
            Logger.debug("ResourceUtils", "can not found" + key + "file!");
            ex.printStackTrace();
        }
        if (id > 0) {
            cache.put(key, id);
        }
        return id;
    }

    /**
     * 根据资源文件名称获取资源id
     *
     * @param name 资源文件名称
     * @return 资源值Id
     */
    public static int getDimenId(String name) {
        return getResourceId(name, "dimen");
    }

    private static int densityToPx(float dpValue) {
        final float scale = ApplicationUtil.getContext().getResources().getDisplayMetrics().density;
        // Adding 0.5 rounds to the nearest pixel. For example, 3 dp at density 1.5 gives 4.5 + 0.5
        // = 5 px.
        return (int) (dpValue * scale + 0.5f);
    }

    public static int dpToPx(int dp) {
        // A dimen resource named "dp_<n>" wins over the density calculation, which is used only
        // when no such resource exists.
        int dimenId = ResourceUtils.getDimenId("dp_"+dp);
        return dimenId == 0 ? densityToPx(dp)
                : ApplicationUtil.getContext().getResources().getDimensionPixelSize(dimenId);
    }
}
