package com.telrovan.newsapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.telrovan.newsapp.models.AdPost;
import com.telrovan.newsapp.models.Post;

import org.robolectric.Robolectric;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the tests share: running the main looper, where the app's network answers arrive, until a
 * condition holds, and a user's gestures on the screens.
 */
final class Host {
    private Host() {}

    static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            if (condition.getAsBoolean()) return;
            Thread.sleep(30);
        }
        throw new AssertionError("timed out waiting");
    }

    /** Starts the app and waits for the list on screen to show its first page. */
    static MainActivity start() throws InterruptedException {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        until(() -> !ids(list(activity)).isEmpty());
        return activity;
    }

    static ArticleListDisplayFragment list(FragmentActivity activity) {
        return (ArticleListDisplayFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /** The ids of the posts a list shows, ads left out. */
    static List<Integer> ids(ArticleListDisplayFragment list) {
        List<Integer> ids = new ArrayList<>();
        if (list != null && list.mDataArray != null) {
            for (Post post : list.mDataArray) {
                if (!(post instanceof AdPost)) ids.add(post.getId());
            }
        }
        return ids;
    }

    /** Opens the article screen with an intent and waits until it shows a post or closes. */
    static ArticleDisplayActivity article(Intent intent) throws InterruptedException {
        ArticleDisplayActivity activity = Robolectric.buildActivity(ArticleDisplayActivity.class, intent).setup().get();
        until(() -> activity.isFinishing() || activity.findViewById(R.id.title1) != null);
        return activity;
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Taps a drawer row, or with child 0 or more, one of its children. */
    static void drawer(MainActivity activity, int group, int child) {
        ExpandableListView drawer = (ExpandableListView) activity.getSupportFragmentManager()
                .findFragmentById(R.id.navigation_drawer).getView();
        if (child >= 0) drawer.expandGroup(group);
        long packed = child < 0 ? ExpandableListView.getPackedPositionForGroup(group)
                : ExpandableListView.getPackedPositionForChild(group, child);
        drawer.performItemClick(null, drawer.getFlatListPosition(packed), 0);
    }

    /** Drags a list up a long way and lets go, as a finger does. */
    static void swipeUp(View list) throws InterruptedException {
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        for (int y = 390; y > 0; y -= 10) {
            t += 100;
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 0, 0));
    }

    static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = find(((ViewGroup) view).getChildAt(i), type);
            if (found != null) return found;
        }
        return null;
    }
}
