/*
 * Robolectric tests that check the game activity main through what it sends to and receives from
 * the Engine recorder. Each test starts main with StartGame.start, which clears Engine and waits
 * for the physics thread's first message. The test then acts as the GL thread by calling the
 * renderer, queues engine messages with Engine.post, and dispatches touches and menu items. It
 * asserts on Engine's recorded calls, on Robolectric shadows and on private fields read by
 * reflection. Engine's queue, call log and tracked position are static and shared, so calls are
 * counted from the last clear.
 */
package game;

import static example.StartGame.field;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.game.main;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.opengl.GLSurfaceView;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewGroup;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;

import engine.Engine;
import example.StartGame;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowSystemClock;

import stupidsheepfree.game.R;

@RunWith(RobolectricTestRunner.class)
public class GameTest {
    /**
     * The activity under test; start() rebuilds it before each test.
     */
    private main game;
    /**
     * The physics thread object, which holds the mode and ad-state fields and the constants that
     * state() compares them with.
     */
    private Object physics;
    /**
     * The renderer that main set on its GLSurfaceView. Tests call it directly, since no GL thread
     * runs here.
     */
    private GLSurfaceView.Renderer renderer;

    @Before
    public void start() throws Exception {
        // Clearing Engine here means the first cpp_SendMessage each test sees is main's own start
        // message.
        game = StartGame.start();
        physics = field(game, "mPhysicsThread");
        renderer = StartGame.renderer(game);
    }

    /** One frame as the GL thread runs it: one world step and at most one engine message. */
    private void frame() {
        // The GL thread never calls the renderer on its own here, so no world step or message
        // handling happens until a test calls this.
        renderer.onDrawFrame(null);
    }

    private void send(int id, float data0, float data1) {
        // The message only waits in Engine's queue; the frame() that follows is what dequeues and
        // handles it.
        Engine.post(id, data0, data1);
        frame();
    }

    /**
     * Values are read as boxed Integer fields, so a field of another type fails with a
     * ClassCastException.
     */
    private int state(String name) throws Exception {
        return (Integer) field(physics, name);
    }

    private void touch(int action, float x, float y) {
        // The arguments are downTime, eventTime, action, x, y and metaState; both times are 0
        // because the tests do not check timing.
        game.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
    }

    private static int zoneStatus() {
        // Uses the most recent report, so earlier 38 messages in the same test do not matter; this
        // throws if none was sent.
        List<Object[]> calls = Engine.calls("cpp_SetZoneStatus");
        return (Integer) calls.get(calls.size() - 1)[0];
    }

    @Test
    public void startShowsTheViewAndSendsTheGameSize() throws Exception {
        ViewGroup content = game.findViewById(android.R.id.content);
        // The GLSurfaceView must be the content root's first child for the touch and size tests to
        // hit it.
        assertSame(field(game, "view"), content.getChildAt(0));
        DisplayMetrics metrics = new DisplayMetrics();
        game.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Pixels divided by dpi gives inches, then times 16 and divided by 2.5. For example, 320
        // px at 160 dpi gives 2 × 16 / 2.5 = 12.8.
        float width = metrics.widthPixels / metrics.xdpi * 16 / 2.5f;
        float height = metrics.heightPixels / metrics.ydpi * 16 / 2.5f;
        assertArrayEquals(new Object[] {50, width, height}, Engine.calls("cpp_SendMessage").get(0));
        assertEquals(state("STATE_RUNNING"), state("mMode"));
    }

    @Test
    public void drawLoopUploadsImagesSizesTheViewAndStepsFollowingTheTrackedObject() throws Exception {
        renderer.onSurfaceCreated(null, null);
        List<Object[]> images = Engine.calls("LoadTexture");
        assertEquals(76, images.size());
        // id, type, then the sides padded to powers of two: 40x30, 24x32 and 120x40 images.
        assertArrayEquals(new Object[] {1, 1, 64, 32}, Arrays.copyOf(images.get(0), 4));
        assertArrayEquals(new Object[] {59, 59, 32, 32}, Arrays.copyOf(images.get(5), 4));
        assertArrayEquals(new Object[] {98, 98, 128, 64}, Arrays.copyOf(images.get(61), 4));
        // Each of the 30 rows of the solid 40-pixel image starts a 64-pixel texture row.
        int[] sheep = (int[]) images.get(0)[4];
        // sheep[29 * 64] is the first pixel of the last row, so it matches row 0 only if rows
        // start every 64 ints.
        assertEquals(sheep[0], sheep[29 * 64]);
        // Index 40 is the first padding column of row 0, which must stay 0.
        assertEquals(0, sheep[40]);

        renderer.onSurfaceChanged(null, 320, 470);
        assertArrayEquals(new Object[] {320, 470}, Engine.calls("init").get(0));

        Engine.clear();
        Engine.track(3, -2);
        frame();
        // The display update is expected to be the first call of a frame, before the world step
        // and the message dequeue.
        assertEquals("cpp_UpdateDisplay", Engine.calls().get(0)[0]);
        // Each frame is expected to advance the world by a fixed 0.01, not by elapsed time.
        assertArrayEquals(new Object[] {0.01f}, Engine.calls("cpp_AdvanceWorld").get(0));
        assertEquals(3f, field(renderer, "offsetx"));
        assertEquals(-2f, field(renderer, "offsety"));
    }

    @Test
    public void touchDownStartsADragInWorldUnitsWithTheScrollOffset() throws Exception {
        Engine.track(5, 0);
        frame();
        GLSurfaceView view = (GLSurfaceView) field(game, "view");
        Object[] size = Engine.calls("cpp_SendMessage").get(0);
        float width = (Float) size[1], height = (Float) size[2];
        // A quarter of the view maps to -width/2 across and height/2 up. The view spans 2 × width
        // world units centred on the scroll offset, with y running upward.
        touch(MotionEvent.ACTION_DOWN, view.getWidth() / 4f, view.getHeight() / 4f);
        assertArrayEquals(new Object[] {-width / 2 + 5, height / 2},
                Engine.calls("cpp_OnDragStart").get(0));
    }

    @Test
    public void touchMovesNeedTwoUnitsAndAnUpNearTheStartIsATap() throws Exception {
        GLSurfaceView view = (GLSurfaceView) field(game, "view");
        // This is pixels per world unit, since the view's width covers 2 × the width from message
        // 50.
        float unit = view.getWidth() / (2 * (Float) Engine.calls("cpp_SendMessage").get(0)[1]);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // A move of one unit is below the drag threshold, so no cpp_OnDragMove is expected.
        touch(MotionEvent.ACTION_MOVE, 100 + unit, 200);
        assertTrue(Engine.calls("cpp_OnDragMove").isEmpty());
        touch(MotionEvent.ACTION_MOVE, 100 + 3 * unit, 200);
        assertEquals(1, Engine.calls("cpp_OnDragMove").size());
        // Lifting three units from the start ends the drag at the last move's point and is not a
        // tap.
        touch(MotionEvent.ACTION_UP, 100 + 3 * unit, 200);
        assertTrue(Engine.calls("cpp_TapEvent").isEmpty());
        assertEquals(1, Engine.calls("cpp_OnDragEnd").size());
        assertArrayEquals(Engine.calls("cpp_OnDragMove").get(0), Engine.calls("cpp_OnDragEnd").get(0));

        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Lifting within half a unit of the down point counts as a tap.
        touch(MotionEvent.ACTION_UP, 100 + unit / 2, 200);
        assertEquals(1, Engine.calls("cpp_TapEvent").size());
    }

    @Test
    public void message10LoadsTheLevelFile() throws Exception {
        send(10, 1, 1);
        // The first frame only switches to loading; the following frame() does the load.
        assertEquals(state("STATE_LOADING"), state("mMode"));
        frame();
        List<Object[]> layers = Engine.calls("LoadTileBackground");
        assertEquals(2, layers.size());
        // Recorded fields are the tile ids, 32×32 tiles, a 4×3 map (12 ids), a 64×32 image, then
        // the foreground flag and background id.
        assertArrayEquals(new Object[] {new int[] {1, 1, 1, 1, 1, 2, 2, 1, 1, 1, 1, 1}, 32, 32, 4, 3, 64, 32, 1, 5},
                layers.get(0));
        assertArrayEquals(new Object[] {new int[] {0, 0, 0, 0, 2, 2, 2, 2, 0, 0, 0, 0}, 32, 32, 4, 3, 64, 32, 2, 5},
                layers.get(1));
        List<Object[]> objects = Engine.calls("LoadTileObject");
        assertArrayEquals(new Object[] {32f, 32f, 0f, 0f, 1}, objects.get(0));
        assertArrayEquals(new Object[] {88f, 68f, 0f, 0f, 2}, objects.get(1));
        assertArrayEquals(new Object[] {0f, 0f, 2}, Engine.calls("AddVehicle").get(0));
        assertArrayEquals(new Object[] {0f, 15f}, Engine.calls("AddVehicleAttributes").get(0));
        List<Object[]> waypoints = Engine.calls("LoadWayPoint");
        assertArrayEquals(new Object[] {0f, 48f, 0f, 0f, 0, 0f}, waypoints.get(0));
        assertArrayEquals(new Object[] {128f, 48f, 0f, 0f, 1, 90f}, waypoints.get(1));
        assertTrue(Engine.calls("SetWeather").isEmpty());
        List<Object[]> calls = Engine.calls();
        // The second-to-last call is checked because the frame still makes one more engine call
        // after Finialise.
        assertEquals("Finialise", calls.get(calls.size() - 2)[0]);
        assertEquals(state("STATE_RUNNING"), state("mMode"));
        assertEquals(state("KILL_ADDTIMER"), state("AddState"));

        // Data 2 is expected to load a 3×2 map and call SetWeather(1), unlike the first level.
        send(10, 2, 1);
        frame();
        assertArrayEquals(new Object[] {1}, Engine.calls("SetWeather").get(0));
        assertArrayEquals(new Object[] {new int[] {1, 2, 1, 2, 1, 2}, 32, 32, 3, 2, 64, 32, 2, 5},
                Engine.calls("LoadTileBackground").get(2));
    }

    private ShadowSoundPool soundPool() throws Exception {
        return shadowOf((SoundPool) field(field(renderer, "GestureSounds"), "mSoundPool"));
    }

    @Test
    public void message11PlaysTheSound() throws Exception {
        // sound 2 looped 3 times; left 51, right 102, pitch 125 (1.0)
        send(11, 0x030002, (125 << 16) | (102 << 8) | 51);
        List<ShadowSoundPool.Playback> played = soundPool().getResourcePlaybacks(R.raw.electricbuzz);
        assertEquals(1, played.size());
        // The volume bytes are divided by 255: 51 gives 0.2 and 102 gives 0.4. Pitch 125 gives
        // rate 1.0.
        assertEquals(0.2f, played.get(0).leftVolume, 1e-6);
        assertEquals(0.4f, played.get(0).rightVolume, 1e-6);
        assertEquals(3, played.get(0).loop);
        assertEquals(1.0f, played.get(0).rate, 1e-6);
    }

    @Test
    public void soundCapsTheTrackAndTheMuteToggle() throws Exception {
        // Both volumes are 255 (1.0) and the pitch is 255 (2.04), but the asserts expect caps of
        // 0.95 and 1.9. A loop count of 40 is expected to become -1, which SoundPool treats as
        // looping forever.
        send(11, (40 << 16) | 3, (255 << 16) | 0xffff);
        ShadowSoundPool.Playback capped = soundPool().getResourcePlaybacks(R.raw.crash).get(0);
        assertEquals(0.95f, capped.leftVolume, 1e-6);
        assertEquals(0.95f, capped.rightVolume, 1e-6);
        assertEquals(1.9f, capped.rate, 1e-6);
        assertEquals(-1, capped.loop);

        // The 300 ms duration lets the shadow MediaPlayer prepare and report playing.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        send(11, 1, (125 << 16) | 0xffff);
        MediaPlayer track = (MediaPlayer) field(field(renderer, "GestureSounds"), "mp");
        assertTrue(track.isPlaying());
        assertTrue(track.isLooping());
        assertFalse(soundPool().wasResourcePlayed(R.raw.birds));

        // Message 42 is expected to toggle mute. The first stops the track and silences sound 5;
        // the second restarts the track and lets sound 5 play.
        send(42, 0, 0);
        assertFalse(track.isPlaying());
        send(11, 5, 0xffff);
        assertFalse(soundPool().wasResourcePlayed(R.raw.bark));
        send(42, 0, 0);
        assertTrue(track.isPlaying());
        send(11, 5, 0xffff);
        assertTrue(soundPool().wasResourcePlayed(R.raw.bark));
    }

    @Test
    public void message46SavesProgressAnd38ReportsIt() throws Exception {
        // data0 is the progress value and data1 the difficulty; 38 reports that difficulty with
        // 0x09990000 set above the low 16 bits.
        send(46, 7, 1);
        send(38, 0, 1);
        assertEquals(7 | 0x09990000, zoneStatus());
        assertEquals(state("SHOW_ADD"), state("AddState"));
    }

    @Test
    public void progressIsCappedAndReportedPerDifficulty() throws Exception {
        game.openFileOutput("level_status_medium", Context.MODE_PRIVATE).close(); // empty: counts as 0
        send(38, 0, 0);
        assertEquals(0x09990000, zoneStatus());

        // A save of 5000 at difficulty 2 is expected to be written to level_status as the text
        // 2456.
        send(46, 5000, 2);
        assertEquals("2456", new String(java.nio.file.Files.readAllBytes(
                game.getFileStreamPath("level_status").toPath())));
        send(46, 9, 0);
        send(46, 3, 1);
        send(46, 1, 2);
        int[] best = new int[3];
        for (int difficulty = 0; difficulty < 3; difficulty++) {
            send(38, 0, difficulty);
            // Only the low 16 bits carry the stored value.
            best[difficulty] = zoneStatus() & 0xffff;
        }
        // Difficulty 2 reads 1, so a later lower save replaces the earlier higher one.
        assertArrayEquals(new int[] {9, 3, 1}, best);

        // A save at difficulty 2 is expected to change what difficulty 1 reports.
        send(46, 7, 2);
        send(38, 0, 1);
        assertEquals(7 | 0x09990000, zoneStatus());
    }

    @Test
    public void message48Vibrates() throws Exception {
        send(48, 0, 0);
        Vibrator vibrator = (Vibrator) game.getSystemService(Context.VIBRATOR_SERVICE);
        assertTrue(shadowOf(vibrator).isVibrating());
        assertEquals(100, shadowOf(vibrator).getMilliseconds());
    }

    @Test
    public void pauseStopsWorldStepsUntilMessage15OrTheMenuResumes() throws Exception {
        game.onOptionsItemSelected(new RoboMenuItem((Integer) field(game, "MENU_PAUSE")));
        Engine.clear();
        frame();
        frame();
        // While paused, frames still run but make no world step.
        assertTrue(Engine.calls("cpp_AdvanceWorld").isEmpty());
        send(15, 0, 0);
        frame();
        // Only one step is counted across the two frames, so the frame that handles message 15
        // does not step.
        assertEquals(1, Engine.calls("cpp_AdvanceWorld").size());

        game.onOptionsItemSelected(new RoboMenuItem((Integer) field(game, "MENU_PAUSE")));
        assertEquals(state("STATE_PAUSE"), state("mMode"));
        game.onOptionsItemSelected(new RoboMenuItem((Integer) field(game, "MENU_RESUME")));
        assertEquals(state("STATE_RUNNING"), state("mMode"));
    }

    @Test
    public void menuSends29AndBackSends49() {
        Engine.clear();
        game.onPrepareOptionsMenu(new RoboMenu());
        game.onBackPressed();
        // onPrepareOptionsMenu sends 29 and onBackPressed sends 49, and back does not finish the
        // activity.
        assertArrayEquals(new Object[] {29, 0f, 0f}, Engine.calls("cpp_SendMessage").get(0));
        assertArrayEquals(new Object[] {49, 0f, 0f}, Engine.calls("cpp_SendMessage").get(1));
        assertFalse(game.isFinishing());
    }

    @Test
    public void aTouchAfterAMinuteShowsTheAdThenPlays() throws Exception {
        // Message 38 is sent first, which the progress test shows puts AddState into SHOW_ADD.
        send(38, 0, 0);
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        ShadowSystemClock.advanceBy(Duration.ofMinutes(11));
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // Eleven minutes alone do not trigger an ad, and the touch still starts a drag.
        assertFalse((Boolean) field(game, "AddRequested"));
        assertEquals(2, Engine.calls("cpp_OnDragStart").size());

        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // After a further 61 seconds the touch requests an ad. The ad shows and closes at once, so
        // AddPresent is false again, and the drag still starts.
        assertTrue((Boolean) field(game, "AddRequested"));
        assertFalse((Boolean) field(game, "AddPresent"));
        assertEquals(3, Engine.calls("cpp_OnDragStart").size());

        // The next ad fails to load: the touch is not replayed again, and a later one asks anew.
        InterstitialAd ad = (InterstitialAd) field(game, "mInterstitialAd");
        java.lang.reflect.Field loaded = InterstitialAd.class.getDeclaredField("loaded");
        loaded.setAccessible(true);
        // Marks the ad as not loaded before the failure callback, as a failed load would leave it.
        loaded.set(ad, false);
        ((AdListener) field(ad, "listener")).onAdFailedToLoad(2);
        assertEquals(3, Engine.calls("cpp_OnDragStart").size());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(61));
        touch(MotionEvent.ACTION_DOWN, 100, 200);
        // A later touch is expected to call loadAd again, which marks the ad loaded.
        assertTrue(ad.isLoaded());
    }

    @Test
    public void theResumedFlagSurvivesARecreation() throws Exception {
        ActivityController<main> controller = Robolectric.buildActivity(main.class).setup();
        // A fresh activity starts with Resumed false, and recreate() must carry it over as true.
        assertFalse((Boolean) field(controller.get(), "Resumed"));
        controller.recreate();
        assertTrue((Boolean) field(controller.get(), "Resumed"));
    }
}
