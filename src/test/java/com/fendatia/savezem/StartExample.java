/*
 * Every picture goes through save, which forces an exact measure and layout before drawing. That
 * way each file has the size asked for, whether or not the view was laid out before.
 */
package com.fendatia.savezem;

import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.fendatia.rapidswitchoff.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Not a test: starts the app as a home screen would (mvn test -Dtest=StartExample). It places
 * both widgets, opens ConfigActivity for the big one, and writes pictures of the config screen
 * and of the drawn widgets under target/.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp")
public class StartExample {

    /**
     * Marked as a test only so that the Robolectric runner can start it. It asserts nothing and
     * passes unless a file cannot be written.
     */
    @Test
    public void start() throws IOException {
        ShadowAppWidgetManager host = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
        int big = host.createWidget(bigMyWidget.class, R.layout.widget_big);
        int small = host.createWidget(smallMyWidget.class, R.layout.widget_small);

        ConfigActivity config = ConfigActivityTest.open(big).get();
        View screen = config.getWindow().getDecorView();
        // The decor view keeps the size the activity gave it, which comes from the w360dp-h720dp
        // qualifier.
        save(screen, screen.getWidth(), screen.getHeight(), "target/config.png");
        // The widget views are drawn at fixed pixel sizes, 220 and 80 square, set here rather than
        // read from the widget's own metadata.
        save(host.getViewFor(big), 220, 220, "target/widget_big.png");
        save(host.getViewFor(small), 80, 80, "target/widget_small.png");
    }

    private static void save(View view, int width, int height, String file) throws IOException {
        view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // Relative paths resolve against the working directory, and the target folder must already
        // exist or FileOutputStream throws.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + file);
    }
}
