package com.welrovio.cloakme.start;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import static org.robolectric.Shadows.shadowOf;

/**
 * What AppStart runs inside the sandbox: starts the launcher activity (or the one named), follows
 * the activities it starts in turn, lets the main looper and background work settle, then shows
 * the screen as text and as a PNG. Not a test: surefire's patterns do not name it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-hdpi")
public class StartScreen {
    static final String ACTIVITY = "start.activity";
    static final String PNG = "start.png";

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("Application: " + app.getClass().getName());
        installProviders(app);
        Intent intent = startIntent(app);

        Activity activity = launch(app, intent);
        Intent next;
        // Only explicit intents into this app's package are followed; an implicit intent or
        // another app's activity ends the chain.
        while ((next = shadowOf(activity).getNextStartedActivity()) != null && isOwn(app, next)) {
            activity = launch(app, next);
        }

        List<Dialog> dialogs = new ArrayList<>();
        // getShownDialogs keeps every dialog ever shown; only those still showing are printed and
        // drawn.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialogs.add(dialog);
            }
        }
        System.out.println("Activity: " + activity.getClass().getName()
                + (activity.isFinishing() ? " (finishing)" : ""));
        System.out.println("Window:");
        printTexts(activity.getWindow().getDecorView(), "  ");
        for (Dialog dialog : dialogs) {
            System.out.println("Dialog:");
            printTexts(dialog.getWindow().getDecorView(), "  ");
        }
        String png = System.getProperty(PNG);
        writePng(activity, dialogs, png);
        System.out.println("Screen written to " + png);
    }

    /**
     * A device installs the manifest's content providers when the process starts (the libraries
     * start their crash handler and process lifecycle there); Robolectric does not, so this does,
     * highest initOrder first.
     */
    @SuppressWarnings("unchecked")
    private static void installProviders(Application app) throws Exception {
        ProviderInfo[] providers = app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PROVIDERS).providers;
        // null when the manifest declares no provider.
        if (providers == null) {
            return;
        }
        // b before a sorts by descending initOrder, so higher values are installed first, as on a
        // device.
        Arrays.sort(providers, (a, b) -> Integer.compare(b.initOrder, a.initOrder));
        for (ProviderInfo provider : providers) {
            // initialize true runs the provider's static initializers, using the app's class
            // loader.
            Robolectric.setupContentProvider((Class<? extends ContentProvider>) Class.forName(provider.name,
                    true, app.getClassLoader()), provider.authority);
        }
    }

    private static Intent startIntent(Application app) {
        String name = System.getProperty(ACTIVITY, "");
        if (!name.isEmpty()) {
            // A leading dot is relative to the package, as in the manifest:
            // ".presentation.home.HomeActivity" becomes the package name plus that.
            String className = name.startsWith(".") ? app.getPackageName() + name : name;
            return new Intent().setClassName(app, className);
        }
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(launcher, 0);
        if (found.isEmpty()) {
            throw new IllegalStateException("The manifest names no launcher activity");
        }
        // If several activities match, the first one is started.
        return launcher.setClassName(app, found.get(0).activityInfo.name);
    }

    private static boolean isOwn(Application app, Intent intent) {
        ComponentName component = intent.getComponent();
        return component != null && component.getPackageName().equals(app.getPackageName());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Application app, Intent intent) throws ClassNotFoundException, InterruptedException {
        // The component is never null here: startIntent always sets a class, and isOwn checks
        // follow-ups.
        String className = intent.getComponent().getClassName();
        System.out.println("Starting " + className);
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(className, true,
                app.getClassLoader());
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        settle();
        return activity;
    }

    /** Runs what is due on the main looper while background threads (e.g. Volley) post to it. */
    private static void settle() throws InterruptedException {
        // 30 rounds give 3 s of looper clock and about 1.5 s of real time in which other threads
        // can post.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    private static void printTexts(View view, String indent) {
        // isShown is false for a hidden view or one under a hidden parent, so neither it nor its
        // children print.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (text != null && text.length() > 0) {
                // Each line of a multi-line text keeps the indent.
                System.out.println(indent + text.toString().replace("\n", "\n" + indent));
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i), indent);
            }
        }
    }

    private static void writePng(Activity activity, List<Dialog> dialogs, String path) throws IOException {
        View decor = activity.getWindow().getDecorView();
        int width = decor.getWidth();
        int height = decor.getHeight();
        // The decor needs a size from layout; w360dp-h640dp at hdpi (1.5x) gives 540 x 960 px.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        decor.draw(canvas);
        for (Dialog dialog : dialogs) {
            View dialogView = dialog.getWindow().getDecorView();
            // A dialog never laid out has width 0; it is measured at most screen size and laid out
            // at its measured size.
            if (dialogView.getWidth() == 0) {
                dialogView.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.AT_MOST));
                dialogView.layout(0, 0, dialogView.getMeasuredWidth(), dialogView.getMeasuredHeight());
            }
            // Alpha 0x99 is about 60% black over what is drawn so far; each dialog darkens it
            // again.
            canvas.drawColor(Color.argb(0x99, 0, 0, 0));
            canvas.save();
            // Centres the dialog, e.g. a 480 px dialog on a 540 px screen shifts 30 px right.
            canvas.translate((width - dialogView.getWidth()) / 2f, (height - dialogView.getHeight()) / 2f);
            dialogView.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(path)) {
            // PNG is lossless, so the quality value of 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
