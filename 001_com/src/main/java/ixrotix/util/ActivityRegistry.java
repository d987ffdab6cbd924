package ixrotix.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

/**
 * ActivityRegistry is a helper class to track groups of activities such that they can all be finished in one call (finishAll).
 */
public class ActivityRegistry {
    // Map of activities, keyed by group ID strings
    private static Map activityStacks = new HashMap();
    static{
        // Only these group names exist. For any other name, get returns null and addActivity,
        // removeActivity or finishAll throws NullPointerException.
        activityStacks.put("debug", new WeakHashSet());
        activityStacks.put("feedback", new WeakHashSet());
        activityStacks.put("files", new WeakHashSet());
        activityStacks.put("logout", new WeakHashSet());
        activityStacks.put("sms", new WeakHashSet());
        activityStacks.put("support", new WeakHashSet());
        activityStacks.put("task", new WeakHashSet());
        activityStacks.put("timecard", new WeakHashSet());
    }

    /**
     * Add an activity to the given group
     */
    public static void addActivity(String group, Activity activity) {
        ((WeakHashSet)activityStacks.get(group)).add(activity);
    }

    public static void removeActivity(String group, Activity activity) {
        ((WeakHashSet)activityStacks.get(group)).remove(activity);
    }

    /**
     * Finish all activities in the given group and then empty the group (so future calls won't repeat the finishes)
     */
    public static void finishAll(String group) {
        Set stack = (Set)activityStacks.get(group);
        // Finish every activity still in this group
        for (Object obj : stack) {
            // Null entries are skipped. The set is cleared only after the loop, so finishing never
            // modifies it during iteration.
            if (obj != null) ((Activity)obj).finish();
        }
        // Empty the group
        stack.clear();
    }
}
