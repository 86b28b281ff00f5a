/*
 * Drives one scripted run of the app under Robolectric and prints what it shows. run builds the
 * start intent from the launcher entry or the activity property, and launch turns it into the
 * shared current activity. settle advances the main looper, grants each permission request, and
 * replaces current whenever the screen starts another activity. After each settle, printScreen
 * dumps current and any showing dialog, perform applies the next click to the top view, and
 * saveScreenshot renders the final state. Every step reads current, so settle must follow each
 * launch or click before output reflects the screen now shown.
 */
package com.garrorix.smstar;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import startup.LaunchState;

/**
 * One run of the app for AppLauncher: launches the launcher activity (or -Dactivity), follows the
 * activities it starts, waits, prints the visible view tree, performs the clicks and saves a
 * screenshot.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LaunchSession {

    /**
     * The activity being driven, replaced by launch each time settle follows a started intent;
     * printing, clicks and the screenshot all read it.
     */
    private Activity current;
    /**
     * The permission request already answered; it is compared by identity, so a request that
     * getLastRequestedPermission keeps returning is granted only once.
     */
    private ShadowActivity.PermissionsRequest answered;

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestEnv.notificationSound();
        System.out.println("application: " + app.getClass().getName() + " package=" + app.getPackageName());
        Intent intent;
        // An empty value means the launcher entry; a name without a dot is taken under the app's
        // Activity package, so "LoginActivity" becomes com.garrorix.smstar.Activity.LoginActivity.
        String name = System.getProperty("activity", "");
        if (name.isEmpty()) {
            Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            // Takes the first launcher match; get(0) throws when the package declares none.
            ResolveInfo info = app.getPackageManager().queryIntentActivities(main, 0).get(0);
            intent = main.setClassName(app, info.activityInfo.name);
        } else {
            intent = new Intent().setClassName(app, name.contains(".") ? name : "com.garrorix.smstar.Activity." + name);
            // As if the app had been started through its splash, which other screens require.
            LaunchState.getInstance().setStage(1);
        }
        launch(intent);
        // Seconds of app time to let pass, default 8, used after the launch and again after every
        // click.
        int waitSeconds = Integer.getInteger("wait", 8);
        settle(waitSeconds);
        printScreen();
        // A value such as "username=demo,text=OK" gives two clicks; blank entries are skipped, so
        // the default empty string gives none.
        for (String click : System.getProperty("clicks", "").split(",")) {
            if (!click.trim().isEmpty()) {
                System.out.println("click " + click + " -> " + perform(click.trim()));
                settle(waitSeconds);
                printScreen();
            }
        }
        String screenshot = System.getProperty("screenshot", "");
        if (!screenshot.isEmpty()) {
            saveScreenshot(screenshot);
        }
    }

    private void launch(Intent intent) throws ClassNotFoundException {
        // The component must name a class on the test classpath that extends Activity, else
        // ClassNotFoundException or ClassCastException ends the run.
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("launching: " + cls.getName());
        current = Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Lets time pass in steps, starting each activity that the current one starts and allowing
     * each permission it asks for, as the user would.
     */
    private void settle(int seconds) throws Exception {
        // Four steps per second, each 250 ms of looper time, so 8 seconds gives 32 steps; the 50
        // ms real sleep lets background threads advance between them.
        for (int i = 0; i < seconds * 4; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
            ShadowActivity.PermissionsRequest request = shadowOf(current).getLastRequestedPermission();
            if (request != null && request != answered) {
                answered = request;
                shadowOf(current.getApplication()).grantPermissions(request.requestedPermissions);
                // A new int array holds zeros, the value of PERMISSION_GRANTED, so the activity
                // sees every requested permission granted.
                int[] granted = new int[request.requestedPermissions.length];
                current.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
            }
            // getNextStartedActivity consumes the intent; intents without a component are dropped,
            // and at most one started screen is followed per step.
            Intent next = shadowOf(current).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                launch(next);
            }
        }
    }

    private Dialog showingDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private View topView() {
        Dialog dialog = showingDialog();
        // A showing dialog wins, so clicks reach it rather than the screen it covers.
        return dialog != null ? dialog.getWindow().getDecorView() : current.getWindow().getDecorView();
    }

    private void printScreen() {
        System.out.println("screen: " + current.getClass().getName());
        // Runs before printing so that views removed during an animation do not appear in the
        // dump.
        endExitAnimations(current.getWindow().getDecorView());
        print(current.getWindow().getDecorView(), "");
        Dialog dialog = showingDialog();
        if (dialog != null) {
            System.out.println("dialog:");
            endExitAnimations(dialog.getWindow().getDecorView());
            print(dialog.getWindow().getDecorView(), "");
        }
    }

    /**
     * Ends the exit animations that a display's frames would have finished: no frame is drawn here,
     * so a view removed while it animates would stay a disappearing child, drawn over the screen.
     */
    private void endExitAnimations(View view) {
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            group.clearDisappearingChildren();
            for (int i = 0; i < group.getChildCount(); i++) {
                endExitAnimations(group.getChildAt(i));
            }
        }
    }

    private void print(View view, String indent) {
        // Invisible and gone views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                // Only ids with a nonzero top byte are looked up as resource names; generated ids
                // such as those from View.generateViewId have a zero top byte and print without a
                // name.
                if ((view.getId() >>> 24) != 0) {
                    line.append(" @").append(view.getResources().getResourceEntryName(view.getId()));
                }
            } catch (Exception ignored) {
                // generated id
            }
        }
        // Bounds are relative to the parent, for example "[0,48 1080x120]".
        line.append(" [").append(view.getLeft()).append(',').append(view.getTop()).append(' ')
                .append(view.getWidth()).append('x').append(view.getHeight()).append(']');
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" text=\"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }

    /** "id" clicks a view, "text=Label" clicks the view showing Label, "id=value" types into an EditText. */
    private boolean perform(String click) {
        View root = topView();
        if (click.startsWith("text=")) {
            View view = findText(root, click.substring(5));
            if (view == null) {
                return false;
            }
            // A row of a list view is clicked through the list, so the list's item click handling
            // gets the row's position and id.
            if (view.getParent() instanceof AbsListView) {
                AbsListView list = (AbsListView) view.getParent();
                int position = list.getPositionForView(view);
                return list.performItemClick(view, position, list.getItemIdAtPosition(position));
            }
            return view.performClick();
        }
        // The limit of 2 keeps later '=' signs in the value: "psw=a=b" gives the id "psw" and the
        // text "a=b".
        String[] parts = click.split("=", 2);
        // getIdentifier returns 0 for an unknown name, which is treated as not found below.
        int id = current.getResources().getIdentifier(parts[0], "id", current.getPackageName());
        // Only the top view is searched, so screen views under a showing dialog cannot be clicked
        // by id.
        View view = id == 0 ? null : root.findViewById(id);
        if (view == null) {
            return false;
        }
        // A value given for a view that is not an EditText is ignored, and the view is clicked.
        if (parts.length == 2 && view instanceof EditText) {
            ((EditText) view).setText(parts[1]);
            return true;
        }
        return view.performClick();
    }

    private View findText(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        // An exact text match; the first hit in depth-first order wins.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = findText(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The screen, with a showing dialog drawn centred over it. */
    private void saveScreenshot(String file) throws Exception {
        View screen = current.getWindow().getDecorView();
        endExitAnimations(screen);
        // Sizes are clamped to 1 because Bitmap.createBitmap rejects a zero width or height, as a
        // view not yet laid out would give.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, screen.getWidth()), Math.max(1, screen.getHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        Dialog dialog = showingDialog();
        if (dialog != null) {
            View dialogView = dialog.getWindow().getDecorView();
            endExitAnimations(dialogView);
            canvas.save();
            // Centres the dialog: a 900x600 dialog over a 1080x1920 screen is shifted by (90,
            // 660).
            canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file);
    }
}
