/*
 * Launches the app on AppHost's device, waits until the home page container shows more than three
 * texts, prints the server address and every text in the window, and saves a PNG of the window.
 */
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.cyrero.app.MainActivity;
import com.cyrero.app.R;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's start in its host here (README: mvn -B -ntp test -Dtest=AppStart): the stand-in server with its seed
 * data, the permissions granted, MainActivity launched and the splash run to its end; then it prints the texts of
 * the home screen and writes a screenshot to target/home.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppHost {

    @Test
    public void start() throws Exception {
        MainActivity main = launch();
        View home = main.findViewById(R.id.pageContainer);
        until(() -> texts(home).size() > 3);
        settle();
        System.out.println("Server: " + System.getProperty("api.base.url"));
        for (String text : texts(main.getWindow().getDecorView())) {
            System.out.println("  " + text);
        }
        View root = main.getWindow().getDecorView();
        // NATIVE graphics mode makes draw produce real pixels; the bitmap takes the decor view's
        // laid-out size.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(shot));
        // The path is relative to the working directory, and the stream is closed even if compress
        // throws.
        try (FileOutputStream out = new FileOutputStream(new File("target/home.png"))) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/home.png");
    }
}
