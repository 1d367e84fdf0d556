package net.selraria.cubilete;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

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

    static final int[] FACES = {R.drawable.dice1, R.drawable.dice2, R.drawable.dice3,
            R.drawable.dice4, R.drawable.dice5, R.drawable.dice6};

    /** The host's media set-up: every raw sound plays for a second. */
    @Before
    public void setUpMedia() {
        ShadowMediaPlayer.setMediaInfoProvider((DataSource source) -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    static int face(ImageView die) {
        return shadowOf(die.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void startShowsTheStoredAmountOfDice() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("net.selraria.cubilete");
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();

        for (int i = 0; i < 5; i++) {
            assertEquals(View.VISIBLE, activity.layouts.get(i).getVisibility());
            assertEquals(FACES[i], face(activity.dice.get(i)));
        }
        assertEquals(5, activity.dice.size());
        assertEquals(View.GONE, activity.layout6.getVisibility());
        assertTrue(activity.rollDiceButton.isEnabled());
        assertEquals("Roll", activity.rollDiceButton.getText().toString());
        assertNotNull(activity.getSupportActionBar());
        assertNotNull(activity.menu.findItem(R.id.dice_amount));
    }
}
