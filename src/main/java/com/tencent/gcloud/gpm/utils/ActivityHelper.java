/*
 * Finds the resumed activity by reflection over the framework's activity-thread record map, so no
 * Activity reference is needed from the caller.
 */
package com.tencent.gcloud.gpm.utils;

import java.lang.reflect.Field;
import java.util.Map;

public final class ActivityHelper {
    private ActivityHelper() {
    }

    /**
     * Class name of the activity in front, read from the process's ActivityThread; "" when none.
     */
    public static String getCurrentActivityName() {
        try {
            Class<?> threadClass = Class.forName("android.app.ActivityThread");
            // currentActivityThread is a static method, hence the invoke with a null receiver.
            Object thread = threadClass.getMethod("currentActivityThread").invoke(null);
            Field activitiesField = threadClass.getDeclaredField("mActivities");
            activitiesField.setAccessible(true);
            Map<?, ?> activities = (Map<?, ?>) activitiesField.get(thread);
            // Takes the first record whose paused flag is false and that still holds an activity;
            // when several records are unpaused, the map's iteration order decides.
            for (Object record : activities.values()) {
                Field pausedField = record.getClass().getDeclaredField("paused");
                pausedField.setAccessible(true);
                if (!pausedField.getBoolean(record)) {
                    Field activityField = record.getClass().getDeclaredField("activity");
                    activityField.setAccessible(true);
                    Object activity = activityField.get(record);
                    if (activity != null) {
                        return activity.getClass().getName();
                    }
                }
            }
        } catch (Throwable e) {
            GPMLogger.d("getCurrentActivityName: " + e);
        }
        return "";
    }
}
