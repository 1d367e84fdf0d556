/*
 * Robolectric tests that drive MainActivity through its fields: it starts with the stored dice
 * amount, holding the roll button rerolls the free dice, and tapping a die holds or frees it. Each
 * test stores settings through PreferencesHelper and then builds the activity with start. Touches
 * are faked with touch, each die's face is read back with face, and facesWhileTicking samples the
 * faces over real time. setUpMedia runs before each test so the shadow media players have playback
 * info for the sounds. MenuTest reuses FACES and these static helpers.
 */
package net.selraria.cubilete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Entry i is the face showing i + 1 pips. A freshly built screen shows die i with FACES[i], so
     * five dice show 1 to 5 in order.
     */
    static final int[] FACES = {R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
            R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};

    /** The host's media set-up: every raw sound plays for a second. */
    @Before
    public void setUpMedia() {
        // Gives every data source a 1000 ms duration and no preparation delay. The roll test idles
        // 1100 ms against this length.
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static int face(ImageView die) {
        // Compares faces by the resource id the drawable was created from, not by pixels.
        return shadowOf(die.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheStoredAmountOfDice() {
        // Confirms that the launcher entry resolves to MainActivity. With no amount stored
        // beforehand, the screen it opens is expected to show five dice.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.selraria.cubilete");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, activity.layouts.get(i).getVisibility());
            assertEquals(FACES[i], face(activity.dice.get(i)));
        }
        assertEquals(5, activity.dice.size());
        // The sixth die is removed from the layout (GONE), not just hidden.
        assertEquals(View.GONE, activity.layout6.getVisibility());
        assertTrue(activity.rollDiceButton.isEnabled());
        assertEquals("Roll", activity.rollDiceButton.getText().toString());
        assertNotNull(activity.getSupportActionBar());
        // setup() runs the activity through menu creation, so the menu field is already set here.
        assertNotNull(activity.menu.findItem(R.id.dice_amount));
    }

    static MainActivity start(int diceAmount) {
        // The amount is written before the activity is built so that creation reads it.
        PreferencesHelper.setDiceAmount(RuntimeEnvironment.getApplication(), diceAmount);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    static void touch(View view, int action) {
        // Goes through dispatchTouchEvent rather than performClick, because the roll button reacts
        // to press and release, not to clicks. The event is at (0, 0) with both times 0.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Lets the background loop tick for a while and returns every face each die showed. */
    static List<Set<Integer>> facesWhileTicking(MainActivity activity) throws InterruptedException {
        // One set per die, in the same order as activity.dice.
        List<Set<Integer>> seen = new ArrayList<>();
        for (ImageView die : activity.dice) {
            seen.add(new HashSet<>());
        }
        // Twenty ticks of 60 ms of real sleep, about 1.2 s, let the rolling loop run off the main
        // thread. idle() then runs the main-thread work it queued before the faces are sampled. A
        // die that never changes yields a set of size 1.
        for (int tick = 0; tick < 20; tick++) {
            Thread.sleep(60);
            shadowOf(Looper.getMainLooper()).idle();
            for (int i = 0; i < activity.dice.size(); i++) {
                seen.get(i).add(face(activity.dice.get(i)));
            }
        }
        return seen;
    }

    @Test
    public void holdingTheRollButtonRerollsUntilReleased() throws InterruptedException {
        MainActivity activity = start(5);
        // Keeps the players created at start so the test can check that each is released once
        // replaced.
        MediaPlayer firstShake = activity.shakeSound;
        MediaPlayer firstRoll = activity.rollSound;

        touch(activity.rollDiceButton, MotionEvent.ACTION_DOWN);
        assertEquals("the replaced player is released", ShadowMediaPlayer.State.END, shadowOf(firstShake).getState());
        // 1100 ms is past the 1000 ms sound length, so a shake that is still playing must be
        // looping rather than playing once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
        assertEquals(0.9f, activity.rollDiceButton.getScaleX(), 0.001f);
        assertEquals(0.9f, activity.rollDiceButton.getScaleY(), 0.001f);
        assertTrue("the shake sound loops", activity.shakeSound.isPlaying());
        // The dice are locked while rolling, so tapping them cannot change which are held
        // mid-roll.
        for (RelativeLayout layout : activity.layouts) {
            assertFalse(layout.isEnabled());
        }
        // No die is held, so each one must have shown at least two faces.
        for (Set<Integer> faces : facesWhileTicking(activity)) {
            assertTrue(faces.size() > 1);
        }

        touch(activity.rollDiceButton, MotionEvent.ACTION_UP);
        // 200 ms lets the button scale back from 0.9 to 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(1f, activity.rollDiceButton.getScaleX(), 0.001f);
        assertEquals(1f, activity.rollDiceButton.getScaleY(), 0.001f);
        // Release starts a fresh roll player and ends the one created at start.
        assertTrue(activity.rollSound.isPlaying());
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(firstRoll).getState());
        assertRollingStopped(activity);
    }

    /** The end of a touch, released or cancelled, stops the shake, unlocks the dice and rolls no more. */
    static void assertRollingStopped(MainActivity activity) throws InterruptedException {
        assertFalse(activity.shakeSound.isPlaying());
        for (RelativeLayout layout : activity.layouts) {
            assertTrue(layout.isEnabled());
        }
        // A set of size 1 means the face stayed put for the whole 1.2 s sample.
        for (Set<Integer> faces : facesWhileTicking(activity)) {
            assertEquals("no roll after the touch ends", 1, faces.size());
        }
    }

    @Test
    public void aCancelledTouchStopsRollingLikeARelease() throws InterruptedException {
        MainActivity activity = start(5);

        touch(activity.rollDiceButton, MotionEvent.ACTION_DOWN);
        // The cancel comes straight after the down, with no idling in between.
        touch(activity.rollDiceButton, MotionEvent.ACTION_CANCEL);

        assertRollingStopped(activity);
    }

    @Test
    public void heldDiceKeepTheirFaceWhileTheSixthIsLocked() throws InterruptedException {
        MainActivity activity = start(6);
        // Holds dice 1 and 6 before rolling. Their start faces are 1 and 6.
        activity.layout1.performClick();
        activity.layout6.performClick();

        touch(activity.rollDiceButton, MotionEvent.ACTION_DOWN);
        // A held die is locked as well while rolling.
        assertFalse(activity.layout6.isEnabled());
        List<Set<Integer>> faces = facesWhileTicking(activity);
        touch(activity.rollDiceButton, MotionEvent.ACTION_UP);

        assertEquals(Collections.singleton(R.drawable.dice1), faces.get(0));
        assertEquals(Collections.singleton(R.drawable.dice6), faces.get(5));
        // Die 3 is free, so it must roll.
        assertTrue(faces.get(2).size() > 1);
        assertEquals(R.drawable.dice6, face(activity.image6));
        assertTrue(activity.layout6.isEnabled());
    }

    @Test
    public void rollingWithSoundOffStartsNoPlayer() {
        // Sound is switched off before creation. The players still exist, because isPlaying is
        // queried on them below.
        PreferencesHelper.setSoundEnabled(RuntimeEnvironment.getApplication(), false);
        MainActivity activity = start(5);

        touch(activity.rollDiceButton, MotionEvent.ACTION_DOWN);
        assertFalse(activity.shakeSound.isPlaying());
        touch(activity.rollDiceButton, MotionEvent.ACTION_UP);
        assertFalse(activity.shakeSound.isPlaying());
        assertFalse(activity.rollSound.isPlaying());
    }

    @Test
    public void tappingDiceHoldsAndFreesThem() {
        MainActivity activity = start(5);

        // Index 1 of selectedDice is the second die. The first click holds it and sets the
        // selected background, and the second frees it and restores a transparent ColorDrawable.
        activity.layout2.performClick();
        assertTrue(activity.selectedDice.get(1));
        assertEquals(R.drawable.dice_selected_background,
                shadowOf(activity.layout2.getBackground()).getCreatedFromResId());
        activity.layout2.performClick();
        assertFalse(activity.selectedDice.get(1));
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.layout2.getBackground()).getColor());

        // Die 2 is free again here, so this holds all five. With nothing left to roll, the button
        // is disabled, and freeing die 4 enables it again.
        for (int i = 0; i < 5; i++) {
            activity.layouts.get(i).performClick();
        }
        assertFalse("every die held", activity.rollDiceButton.isEnabled());
        activity.layout4.performClick();
        assertTrue(activity.rollDiceButton.isEnabled());
    }

    @Test
    public void tappingTheOnlyDieDoesNothing() {
        MainActivity activity = start(1);

        // With one die, the tap neither holds it nor changes its background.
        activity.layout1.performClick();

        assertFalse(activity.selectedDice.get(0));
        assertTrue(activity.rollDiceButton.isEnabled());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) activity.layout1.getBackground()).getColor());
    }
}
