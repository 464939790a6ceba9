package cn.alvirex.fenqi.manage;

import android.app.Activity;

import java.util.Stack;

/**
 * Keeps the activities of a flow so that clean() can close them all at its end.
 */
public class ActivityManage {
    private static Stack<Activity> activityStack = new Stack<Activity>();

    public static void push(Activity activity) {
        activityStack.push(activity);
    }

    public static void pop(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * Finishes every pushed activity and empties the stack. The stack is emptied first, so a pop
     * from an onDestroy does not change the list being walked.
     */
    public static void clean() {
        Activity[] activities = activityStack.toArray(new Activity[activityStack.size()]);
        activityStack.clear();
        for (Activity activity : activities) {
            activity.finish();
        }
    }
}
