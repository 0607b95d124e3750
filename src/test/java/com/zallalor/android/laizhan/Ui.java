package com.zallalor.android.laizhan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import stubserver.BackendServer;

/** Taps, typing and waiting on Robolectric's phone. */
public class Ui {

    /** Lets the main looper run until the condition holds (background work included). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(30);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the phone run for a while (background work included). */
    public static void settle(long millis) throws Exception {
        long end = System.currentTimeMillis() + millis;
        waitFor(() -> System.currentTimeMillis() >= end);
    }

    public static <T extends Activity> T launch(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static <T extends Activity> T launch(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /** Starts, as the phone would, the screen that {@code from} asked for last. */
    public static <T extends Activity> T follow(Activity from, Class<T> type) {
        return following(from, type).get();
    }

    /** As follow, keeping the screen's controller to take it through its lifecycle. */
    public static <T extends Activity> ActivityController<T> following(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no screen was started", intent);
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup();
    }

    public static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the first row of the list whose item satisfies the test. */
    public static void tapRow(AdapterView<?> list, ItemTest test) {
        tapRowNow(list, test);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps that row, giving the phone no time to run what the tap started. */
    public static void tapRowNow(AdapterView<?> list, ItemTest test) {
        ListAdapter adapter = (ListAdapter) list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (test.matches(adapter.getItem(i))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    public interface ItemTest {
        boolean matches(Object item);
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Presses a button (DialogInterface.BUTTON_...) of the dialog fragment shown under the tag. */
    public static void pressDialog(FragmentActivity activity, String tag, int button) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        assertNotNull("no dialog " + tag, dialog);
        ((AlertDialog) dialog.getDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the view, picks "from the gallery" in the photo sheet and returns this picture. */
    public static File pickImage(FragmentActivity activity, int viewId, String name) throws Exception {
        click(activity, viewId);
        return pickFromSheet(activity, name);
    }

    /** With the photo sheet shown: picks "from the gallery" and returns this picture. */
    public static File pickFromSheet(FragmentActivity activity, String name) throws Exception {
        DialogFragment sheet = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("add-photo");
        ListView items = ((AlertDialog) sheet.getDialog()).getListView();
        items.performItemClick(null, 1, 1);
        shadowOf(Looper.getMainLooper()).idle();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        File image = new File(activity.getCacheDir(), name + ".png");
        try (FileOutputStream out = new FileOutputStream(image)) {
            out.write(BackendServer.placeholderPng(name));
        }
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        shadowOf(Looper.getMainLooper()).idle();
        return image;
    }

    /**
     * The user pulls the list down (refresh) or up (next page) far enough and lets go: the pull
     * is set as the gesture leaves it, then the release goes through the list's own handling.
     */
    public static void pull(PullToRefreshBase<?> list, boolean up) throws Exception {
        set(list, "mIsBeingDragged", true);
        set(list, "mCurrentMode", up ? PullToRefreshBase.Mode.PULL_FROM_END : PullToRefreshBase.Mode.PULL_FROM_START);
        set(list, "mState", PullToRefreshBase.State.RELEASE_TO_REFRESH);
        assertTrue(list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0)));
        waitFor(() -> !list.isRefreshing());
    }

    private static void set(PullToRefreshBase<?> list, String field, Object value) throws Exception {
        Field f = PullToRefreshBase.class.getDeclaredField(field);
        f.setAccessible(true);
        f.set(list, value);
    }

    /** Hands the finished screen's result back to the one that asked for it. */
    public static void back(Activity parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static boolean visible(Activity activity, int id) {
        View v = activity.findViewById(id);
        return v != null && v.isShown();
    }
}
