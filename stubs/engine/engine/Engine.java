// Stand-in for the native engine libjava_top (physics, game rules, GL drawing), which is not
// rebuilt here. Robolectric shadows take the place of the native methods that the Java side
// calls: they record each call with its arguments, hand out the messages that post() queues in
// the engine's place, and return the tracked object's position. No game rules, no drawing.
package engine;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

public final class Engine {
    private static final ArrayDeque<float[]> messages = new ArrayDeque<>();
    private static final List<Object[]> calls = new ArrayList<>();
    private static float[] message = new float[3];
    private static float trackX, trackY;

    /** Plays the engine's part: queues message id for the Java side, with its two data values. */
    public static synchronized void post(int id, float data0, float data1) {
        messages.add(new float[] {id, data0, data1});
    }

    /** Plays the engine's part: moves the object that the view follows. */
    public static synchronized void track(float x, float y) {
        trackX = x;
        trackY = y;
    }

    public static synchronized void clear() {
        messages.clear();
        calls.clear();
        message = new float[3];
        trackX = 0;
        trackY = 0;
    }

    /** Every call made into the engine so far, in order: the method's name, then its arguments. */
    public static synchronized List<Object[]> calls() {
        return new ArrayList<>(calls);
    }

    /** The arguments of each call of the named method, in order. */
    public static synchronized List<Object[]> calls(String name) {
        List<Object[]> found = new ArrayList<>();
        for (Object[] call : calls) {
            if (call[0].equals(name)) {
                found.add(Arrays.copyOfRange(call, 1, call.length));
            }
        }
        return found;
    }

    private static synchronized void record(String name, Object... args) {
        Object[] call = new Object[args.length + 1];
        call[0] = name;
        System.arraycopy(args, 0, call, 1, args.length);
        calls.add(call);
    }

    @Implements(className = "android.game.PhysicsInterface$PhysicsThread", isInAndroidSdk = false)
    public static class PhysicsThread {
        @Implementation
        protected void cpp_SendMessage(int id, float data0, float data1) {
            record("cpp_SendMessage", id, data0, data1);
        }

        @Implementation
        protected int cpp_AdvanceWorld(float step) {
            record("cpp_AdvanceWorld", step);
            return 0;
        }

        @Implementation
        protected void cpp_UpdateDisplay() {
            record("cpp_UpdateDisplay");
        }

        @Implementation
        protected int cpp_DequeueMessages() {
            synchronized (Engine.class) {
                record("cpp_DequeueMessages");
                float[] next = messages.poll();
                message = next == null ? new float[3] : next;
                return (int) message[0];
            }
        }

        @Implementation
        protected float cpp_DequeueMessageData0() {
            synchronized (Engine.class) {
                record("cpp_DequeueMessageData0");
                return message[1];
            }
        }

        @Implementation
        protected float cpp_DequeueMessageData1() {
            synchronized (Engine.class) {
                record("cpp_DequeueMessageData1");
                return message[2];
            }
        }

        @Implementation
        protected float cpp_GetTrackObjectX() {
            synchronized (Engine.class) {
                record("cpp_GetTrackObjectX");
                return trackX;
            }
        }

        @Implementation
        protected float cpp_GetTrackObjectY() {
            synchronized (Engine.class) {
                record("cpp_GetTrackObjectY");
                return trackY;
            }
        }

        @Implementation
        protected void cpp_SetZoneStatus(int status) {
            record("cpp_SetZoneStatus", status);
        }
    }

    @Implements(className = "android.game.OpenGLRenderer", isInAndroidSdk = false)
    public static class Renderer {
        @Implementation
        protected void init(int w, int h) {
            record("init", w, h);
        }

        /** Keeps the texture's id, type, padded size and pixels; the pixels are not drawn. */
        @Implementation
        protected void LoadTexture(int[] pixels, int type, int width, int height, int id) {
            record("LoadTexture", id, type, width, height, pixels);
        }
    }

    @Implements(className = "android.game.MyGestureDetector", isInAndroidSdk = false)
    public static class Gestures {
        @Implementation
        protected int cpp_OnDragStart(float x, float y) {
            record("cpp_OnDragStart", x, y);
            return 0;
        }

        @Implementation
        protected int cpp_OnDragMove(float x, float y) {
            record("cpp_OnDragMove", x, y);
            return 0;
        }

        @Implementation
        protected int cpp_OnDragEnd(float x, float y) {
            record("cpp_OnDragEnd", x, y);
            return 0;
        }

        @Implementation
        protected int cpp_TapEvent(float x, float y) {
            record("cpp_TapEvent", x, y);
            return 0;
        }
    }

    @Implements(className = "android.game.tilesetparser", isInAndroidSdk = false)
    public static class TileSetParser {
        /** Keeps a copy of the layer's tile ids, which the parser reuses for the next layer. */
        @Implementation
        protected void LoadTileBackground(int[] data, int[] imageData, int tileWidth, int tileHeight,
                int mapWidth, int mapHeight, int imageWidth, int imageHeight, int bForeground, int iBackGroundID) {
            record("LoadTileBackground", Arrays.copyOf(data, mapWidth * mapHeight), tileWidth, tileHeight,
                    mapWidth, mapHeight, imageWidth, imageHeight, bForeground, iBackGroundID);
        }

        @Implementation
        protected void LoadTileObject(float x, float y, float width, float height, int type) {
            record("LoadTileObject", x, y, width, height, type);
        }

        @Implementation
        protected void LoadWayPoint(float x, float y, float width, float height, int repeat, float rotation) {
            record("LoadWayPoint", x, y, width, height, repeat, rotation);
        }

        @Implementation
        protected void AddVehicle(float x, float y, int vehicleId) {
            record("AddVehicle", x, y, vehicleId);
        }

        @Implementation
        protected void AddVehicleAttributes(float steering, float speed) {
            record("AddVehicleAttributes", steering, speed);
        }

        @Implementation
        protected void SetWeather(int weather) {
            record("SetWeather", weather);
        }

        @Implementation
        protected void Finialise() {
            record("Finialise");
        }
    }
}
