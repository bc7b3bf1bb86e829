/*
 * Tracks the app's activities in a static stack, so the app knows which activity is current and a
 * recreated activity can find its earlier state. An activity gets its manager from newIntance,
 * calls activated when it comes to the front, saveState when its state is saved, and destroyed
 * when it is torn down. The ID written to the Bundle lets a recreated activity reattach to its old
 * manager. Each manager is registered on the event bus and passes CloseForm events to a
 * BaseActivity. lock and unlock count nested requests to block touch and focus on the window.
 */
package com.norsarex.passwordmanagerxp;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ActivityManager {
    /**
     * Ordered from oldest to newest; the last entry supplies the new current activity when the
     * current one is destroyed.
     */
    private static final List<ActivityManager> mStack = new ArrayList<ActivityManager>();
    /**
     * Seeded from the current time in milliseconds cut to int, so IDs from an earlier process are
     * unlikely to collide with new ones; isAppRestarted depends on a saved ID not being found.
     */
    private static int mIdCounter = (int) new Date().getTime();
    /**
     * Kept even while no Activity is attached, so newIntance can reapply a disabled state to the
     * window of a recreated activity.
     */
    private boolean mEnabled = true;
    /**
     * True from saveState until the next newIntance or activated call; while set, destroyed leaves
     * the manager on the stack and on the bus so the recreated activity can reuse it.
     */
    private boolean saved;
    private int mId;
    private Class<?> mClass;
    private Activity mActivity;
    private int mLockCount;

    interface Interface {
        ActivityManager getManager();
    }

    private static class ActInfo {
        Class<?> actClass;
        Activity activity;
        boolean enabled = true;
    }

    ActivityManager() {
    }

    private static ActivityManager findById(int activityId) {
        for (ActivityManager act: mStack) {
            if (act.mId == activityId)
                return act;
        }
        return null;
    }

    /**
     * The first call also makes the activity current and initializes the application. If the
     * Bundle holds an activityId still on the stack, that manager is reused with its lock count
     * and enabled flag; otherwise a new manager gets the next ID and is registered on the bus.
     */
    public static ActivityManager newIntance(Activity activity, Bundle savedInstanceState) {
        if (g.curActivity == null) {
            g.curActivity = activity;
            g.initApplication();
        }

        int activityId = savedInstanceState != null ? savedInstanceState.getInt("activityId", 0) : 0;
        ActivityManager act = activityId != 0 ? findById(activityId) : null;
        if (act == null) {
            act = new ActivityManager();
            act.mId = ++mIdCounter;
            g.bus.register(act);
        }
        act.mActivity = activity;
        act.mClass = activity.getClass();
        act.saved = false;
        // The flag is flipped to true and then setEnabled(false) is called, because setEnabled
        // returns early when the value is unchanged; this forces the touch-blocking flags onto the
        // new window.
        if (!act.mEnabled) {
            act.mEnabled = true;
            act.setEnabled(false);
        }

        return act;
    }

    /**
     * Moves this manager to the top by dropping it and everything above it, then appending it;
     * with stack [A,B,C] and B activated, the stack becomes [A,B].
     */
    public void activated() {
        g.curActivity = mActivity;
        int index = mStack.indexOf(this);
        if (index >= 0) {
            for (int i = mStack.size() - 1; i >= index; i--) {
                mStack.remove(i);
            }
        }
        mStack.add(this);
        saved = false;
    }

    public void destroyed() {
        if (!saved) {
            g.bus.unregister(this);
            mStack.remove(this);
        }

        // When the destroyed activity was current, the new top of the stack becomes current, or
        // null when the stack is empty.
        if (g.curActivity == mActivity) {
            g.curActivity = !mStack.isEmpty() ? mStack.get(mStack.size() - 1).mActivity : null;
        }

        // A saved manager lets go of its destroyed Activity while it waits for newIntance to
        // attach the recreated one.
        if (saved) {
            mActivity = null;
        }
    }

    public void saveState(Bundle outState) {
        outState.putInt("activityId", mId);
        saved = true;
    }

    public void setEnabled(boolean enabled) {
        if (mEnabled == enabled)
            return;
        mEnabled = enabled;

        // With no attached Activity only the flag is stored; newIntance applies it to the next
        // window.
        if (mActivity == null)
            return;
        if (enabled)
            mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        else
            mActivity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /**
     * Nested calls: only the first lock disables the window, and only the unlock that brings the
     * count back to zero re-enables it; unlock returns the remaining count.
     */
    public void lock() {
        mLockCount++;
        if (mLockCount == 1) {
            setEnabled(false);
        }
    }

    public int unlock() {
        g.ASSERT(mLockCount > 0);
        mLockCount--;
        if (mLockCount == 0) {
            setEnabled(true);
        }
        return mLockCount;
    }

    public static boolean isAppRestarted(Activity activity, Bundle savedInstanceState) {
        // Check for restart application
        if (savedInstanceState != null) {
            int activityId = savedInstanceState.getInt("activityId", 0);
            // A nonzero saved ID that no manager on the stack has means the static stack was lost,
            // which happens when the process restarted.
            if (activityId != 0 && findById(activityId) == null) {
                return true;
            }
        }
        return false;
    }

    public View getRootView() {
        return mActivity.getWindow().getDecorView().findViewById(android.R.id.content);
    }

    @Subscribe
    public void onCloseForm(Events.CloseForm event) {
        // Simulate finish() for BaseActivity
        if (mActivity instanceof BaseActivity) {
            ((BaseActivity) mActivity).needCloseForm();
        }
    }
}
