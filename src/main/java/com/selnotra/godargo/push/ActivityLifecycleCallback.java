package com.selnotra.godargo.push;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the live activities in creation order and counts the started ones. The app is in the
 * foreground while at least one activity is started.
 */
public class ActivityLifecycleCallback implements Application.ActivityLifecycleCallbacks, ActivityState {

    private final List<Activity> activities = new ArrayList<>();
    private int started = 0;

    /**
     * A copy, so the caller may finish the activities while walking it.
     */
    public List<Activity> activities() {
        return new ArrayList<>(activities);
    }

    @Override
    public int count() {
        return activities.size();
    }

    @Override
    public Activity current() {
        return activities.isEmpty() ? null : activities.get(activities.size() - 1);
    }

    @Override
    public boolean isFront() {
        return started > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        activities.add(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        started++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        started--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        activities.remove(activity);
    }
}
