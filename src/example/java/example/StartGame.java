// The start: creates the game's activity under Robolectric, plays the GL thread's part on the
// renderer that main set on its view, and prints what the engine stand-in (stubs/engine)
// received. Run it with the README's start command.
package example;

import android.game.main;
import android.opengl.GLSurfaceView;

import engine.Engine;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartGame {
    /** Creates main as Android would and waits until its physics thread has sent its first message. */
    public static main start() throws Exception {
        Engine.clear();
        main game = Robolectric.buildActivity(main.class).setup().get();
        ((Thread) field(game, "mPhysicsThread")).join();
        return game;
    }

    /** The renderer that main set on its view, which the GL thread would call. */
    public static GLSurfaceView.Renderer renderer(main game) throws Exception {
        return (GLSurfaceView.Renderer) field(field(game, "view"), "mRenderer");
    }

    /** Reads a field that the game keeps to itself. */
    public static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }

    @Test
    public void run() throws Exception {
        main game = start();
        GLSurfaceView view = (GLSurfaceView) field(game, "view");
        GLSurfaceView.Renderer renderer = renderer(game);
        renderer.onSurfaceCreated(null, null);
        renderer.onSurfaceChanged(null, view.getWidth(), view.getHeight());
        for (int frame = 0; frame < 5; frame++) {
            renderer.onDrawFrame(null);
        }
        Object[] size = Engine.calls("cpp_SendMessage").get(0);
        System.out.println("message " + size[0] + ": game size " + size[1] + " x " + size[2]);
        Object[] init = Engine.calls("init").get(0);
        System.out.println("init: " + init[0] + " x " + init[1] + " pixels");
        List<Object[]> images = Engine.calls("LoadTexture");
        System.out.println("images uploaded: " + images.size());
        for (Object[] image : images.subList(0, 4)) {
            System.out.println("  image " + image[0] + ": padded to " + image[2] + " x " + image[3]);
        }
        System.out.println("world steps: " + Engine.calls("cpp_AdvanceWorld").size());
    }
}
