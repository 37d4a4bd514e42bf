/*
 * The app's start under its host, Robolectric: launches the launcher activity on the phone and,
 * through the watch host stand-in, the watch control; saves each screen shown as a PNG under
 * target/app-start and prints its text. Run with
 * mvn -B test -Dtest=AppStart -Dsurefire.failIfNoSpecifiedTests=false
 */
package com.velnenor.swr30.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velnenor.smartwear.swr30.Control;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * Starts the app as Android and the watch host would, and shows what it shows.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {WatchMicrophone.class, WatchHeadset.class, WatchHeadset.Adapter.class})
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    private final File mOut = new File("target/app-start");

    /**
     * Launches the launcher activity, then the watch control.
     */
    @Test
    public void start() throws Exception {
        mOut.mkdirs();
        Application app = RuntimeEnvironment.getApplication();
        PhonePermissions.register(app);

        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Activity phone = Robolectric.buildActivity(Class.forName(launch.getComponent()
                .getClassName()).asSubclass(Activity.class), launch).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        View window = phone.getWindow().getDecorView();
        Bitmap screen = Bitmap.createBitmap(window.getWidth(), window.getHeight(),
                Bitmap.Config.ARGB_8888);
        window.draw(new Canvas(screen));
        show("phone-" + phone.getClass().getSimpleName(), screen, window);

        WatchHost watch = new WatchHost();
        watch.start();
        Control control = watch.getControlManager().getCurrentControl();
        show("watch-" + control.getClass().getSimpleName(), watch.getLastImage(), layoutOf(control));
        watch.stop();
    }

    /**
     * Saves the screen as PNG and prints the text on it.
     */
    private void show(String name, Bitmap screen, View view) throws Exception {
        File png = new File(mOut, name + ".png");
        try (OutputStream out = new FileOutputStream(png)) {
            screen.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        List<String> texts = new ArrayList<>();
        collectText(view, texts);
        System.out.println("Screen " + name + " (" + png.getPath() + "): "
                + (texts.isEmpty() ? "no text" : String.join(" | ", texts)));
    }

    private static void collectText(View view, List<String> texts) {
        if (view == null || view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Text scrolled out of sight (a gallery's next page) is not on the screen.
        if (view instanceof TextView && ((TextView)view).getText().length() > 0
                && (view.getWindowToken() == null || view.getGlobalVisibleRect(new Rect()))) {
            texts.add(((TextView)view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup)view).getChildCount(); i++) {
                collectText(((ViewGroup)view).getChildAt(i), texts);
            }
        }
    }

    /**
     * @return The view the control draws for the watch, read from its first View field.
     */
    private static View layoutOf(Control control) throws IllegalAccessException {
        for (Class<?> type = control.getClass(); type != null; type = type.getSuperclass()) {
            for (Field field : type.getDeclaredFields()) {
                if (View.class.isAssignableFrom(field.getType())) {
                    field.setAccessible(true);
                    return (View)field.get(control);
                }
            }
        }
        return null;
    }
}
