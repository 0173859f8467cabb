package com.welrovio.cloakme.start;

import java.io.File;

import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.notification.Failure;

/**
 * The app's start on its host, Robolectric: runs StartScreen in a Robolectric sandbox (the real
 * Application from the manifest, then the launcher activity or the one named), prints what the
 * screen shows and writes a PNG of it.
 * Arguments: [activity class, e.g. .presentation.home.HomeActivity] ; -Dstart.png=FILE.
 */
public final class AppStart {
    private AppStart() {
    }

    public static void main(String[] args) {
        if (args.length > 0 && !args[0].isEmpty()) {
            // An empty first argument counts as none, so the launcher activity starts.
            System.setProperty(StartScreen.ACTIVITY, args[0]);
        }
        File png = new File(System.getProperty(StartScreen.PNG, "target/start/screen.png"));
        // getAbsoluteFile gives a bare file name a parent folder; the folder must exist before the
        // PNG is written.
        png.getAbsoluteFile().getParentFile().mkdirs();
        // The absolute path goes into the sandbox, so the file lands where the printed path says.
        System.setProperty(StartScreen.PNG, png.getAbsolutePath());

        Result result = new JUnitCore().run(StartScreen.class);
        for (Failure failure : result.getFailures()) {
            System.out.println("The app did not start:");
            System.out.println(failure.getTrace());
        }
        // The app's own threads (e.g. Volley's dispatchers) would keep the JVM alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }
}
