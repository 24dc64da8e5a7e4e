package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: the app on the phone Robolectric stands in for, with the videos
 * under -Dvideos, the user's steps in -Dsteps (separated by ';'), the screen printed and drawn
 * to -Dpng.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {
    @Test
    public void start() throws Exception {
        Phone phone = new Phone(new File(System.getProperty("videos", ".")));
        phone.launchLauncher();
        System.out.println(phone.screen());
        for (String step : System.getProperty("steps", "").split(";")) {
            if (!step.trim().isEmpty()) {
                System.out.println("> " + step.trim());
                phone.act(step.trim());
                System.out.println(phone.screen());
            }
        }
        File png = new File(System.getProperty("png", "target/screen.png"));
        phone.screenshot(png);
        System.out.println("screen drawn to " + png.getAbsolutePath());
    }
}
