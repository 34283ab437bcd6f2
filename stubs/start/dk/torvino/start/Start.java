/*
 * The start: runs the app in its host here, Robolectric (users run it on a phone). It starts the
 * back-end stand-in, installs the dongle stand-in, points Config.SERVER_URL at the back end, builds
 * and starts MainActivity, runs the looper until the first screen (the login) is up, prints the texts
 * that screen shows and writes a PNG screenshot of it to target/start.png. It does the host's part
 * and no more.
 */
package dk.torvino.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.FileOutputStream;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import dk.torvino.configapp.Config;
import dk.torvino.configapp.MainActivity;
import dk.torvino.configapp.gpsservice.GpsService;
import dk.torvino.service.DongleService;
import dk.torvino.stub.dongle.Dongle;
import dk.torvino.stub.server.BackEnd;

public class Start {

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Host.class);
        for (Failure failure : result.getFailures())
            System.err.println(failure.getTrace());
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The host's part of a start: the back end's address, the dongle in range, the app's services
     * created and bound as Android would, then MainActivity started and its splash run out.
     */
    public static ActivityController<MainActivity> launch(BackEnd backEnd) {
        Config.SERVER_URL = backEnd.url();
        Dongle.install();
        bind(DongleService.class);
        bind(GpsService.class);
        ActivityController<MainActivity> activity = Robolectric.buildActivity(MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(2, TimeUnit.SECONDS);
        return activity;
    }

    private static void bind(Class<? extends Service> type) {
        Application app = RuntimeEnvironment.getApplication();
        Service service = Robolectric.setupService(type);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(app, type),
                new ComponentName(app, type), service.onBind(new Intent(app, type)));
    }

    /** Robolectric runs the app inside its sandbox; JUnit is only the way into it. */
    @RunWith(RobolectricTestRunner.class)
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public static class Host {

        @Test
        public void run() throws Exception {
            BackEnd backEnd = BackEnd.start();
            try {
                MainActivity activity = launch(backEnd).get();

                View root = activity.getWindow().getDecorView();
                printTexts(root);
                Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
                root.draw(new Canvas(bitmap));
                try (FileOutputStream out = new FileOutputStream("target/start.png")) {
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                }
                System.out.println("Screenshot: target/start.png");
            } finally {
                backEnd.stop();
            }
        }

        private static void printTexts(View view) {
            if (view.getVisibility() != View.VISIBLE)
                return;
            if (view instanceof TextView && ((TextView) view).getText().length() > 0)
                System.out.println(((TextView) view).getText());
            if (view instanceof ViewGroup)
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                    printTexts(((ViewGroup) view).getChildAt(i));
        }
    }
}
