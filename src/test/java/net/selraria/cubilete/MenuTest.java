/*
 * Robolectric tests of the options menu: the sound items that replace each other, and the
 * dice-amount dialog with plus, minus, OK and Cancel. openDiceAmountDialog fires the menu action
 * and idles the main looper so the dialog is showing before the latest one is fetched. press idles
 * likewise after a dialog button. Stored values are checked through PreferencesHelper using the
 * application context.
 */
package net.selraria.cubilete;

import static net.selraria.cubilete.MainActivityTest.FACES;
import static net.selraria.cubilete.MainActivityTest.face;
import static net.selraria.cubilete.MainActivityTest.start;
import static net.selraria.cubilete.MainActivityTest.touch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuTest {

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void setUpMedia() {
        // The media info provider is set through a static call, so a throwaway MainActivityTest
        // instance is enough to register it before every test.
        new MainActivityTest().setUpMedia();
    }

    private static AlertDialog openDiceAmountDialog(MainActivity activity) {
        // Runs the item's action as if it had been selected, with no flags.
        activity.menu.performIdentifierAction(R.id.dice_amount, 0);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static void click(AlertDialog dialog, int viewId) {
        dialog.findViewById(viewId).performClick();
    }

    private static String amount(AlertDialog dialog) {
        // The dialog keeps its pending amount only as the text of amountTextView.
        return ((TextView) dialog.findViewById(R.id.amountTextView)).getText().toString();
    }

    private static void press(AlertDialog dialog, int which) {
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void soundItemsSwapAndStoreTheSetting() {
        MainActivity activity = start(5);
        assertTrue(activity.menu.findItem(R.id.disable_sound).isVisible());
        assertFalse(activity.menu.findItem(R.id.enable_sound).isVisible());
        // The roll button is held first so that disabling sound can be seen stopping a shake that
        // is playing.
        touch(activity.rollDiceButton, MotionEvent.ACTION_DOWN);

        activity.menu.performIdentifierAction(R.id.disable_sound, 0);

        assertFalse(PreferencesHelper.isSoundEnabled(context));
        assertFalse("disabling stops the shake", activity.shakeSound.isPlaying());
        assertTrue(activity.menu.findItem(R.id.enable_sound).isVisible());
        assertFalse(activity.menu.findItem(R.id.disable_sound).isVisible());
        // Releasing ends the roll before a second activity is built from the stored setting.
        touch(activity.rollDiceButton, MotionEvent.ACTION_UP);

        // The new activity reads the stored "sound off", so it offers the enable item.
        MainActivity restarted = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(restarted.menu.findItem(R.id.enable_sound).isVisible());
        restarted.menu.performIdentifierAction(R.id.enable_sound, 0);
        assertTrue(PreferencesHelper.isSoundEnabled(context));
        assertTrue(restarted.menu.findItem(R.id.disable_sound).isVisible());
        assertFalse(restarted.menu.findItem(R.id.enable_sound).isVisible());
    }

    @Test
    public void okStoresTheAmountAndRebuildsTheScreen() {
        MainActivity activity = start(5);
        // Holding all five disables the roll button. The checks below show that rebuilding clears
        // every hold and enables it again.
        for (int i = 0; i < 5; i++) {
            activity.layouts.get(i).performClick();
        }

        AlertDialog dialog = openDiceAmountDialog(activity);
        assertEquals("5", amount(dialog));
        // 5 + 1 = 6, and OK stores the 6 and rebuilds the screen with six dice.
        click(dialog, R.id.plusButton);
        press(dialog, DialogInterface.BUTTON_POSITIVE);

        assertEquals(6, PreferencesHelper.getDiceAmount(context));
        assertEquals(6, activity.dice.size());
        for (int i = 0; i < 6; i++) {
            assertEquals(View.VISIBLE, activity.layouts.get(i).getVisibility());
            assertEquals(FACES[i], face(activity.dice.get(i)));
            assertFalse(activity.selectedDice.get(i));
        }
        assertTrue(activity.rollDiceButton.isEnabled());
    }

    @Test
    public void plusAndMinusStayWithinOneToSix() {
        // At 6, plus starts disabled. One minus gives 5 and enables plus again.
        AlertDialog dialog = openDiceAmountDialog(start(6));
        Button plus = dialog.findViewById(R.id.plusButton);
        assertFalse(plus.isEnabled());
        click(dialog, R.id.minusButton);
        assertEquals("5", amount(dialog));
        assertTrue(plus.isEnabled());
        // Cancel closes this dialog before the next activity is started.
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        dialog = openDiceAmountDialog(start(1));
        plus = dialog.findViewById(R.id.plusButton);
        Button minus = dialog.findViewById(R.id.minusButton);
        assertFalse(minus.isEnabled());
        click(dialog, R.id.plusButton);
        assertTrue(minus.isEnabled());
        click(dialog, R.id.minusButton);
        assertEquals("1", amount(dialog));
        assertFalse(minus.isEnabled());
        // Five plus clicks take 1 to 6, and plus then disables.
        for (int i = 1; i < 6; i++) {
            click(dialog, R.id.plusButton);
        }
        assertEquals("6", amount(dialog));
        assertFalse(plus.isEnabled());
    }

    @Test
    public void cancelKeepsTheStoredAmountAndTheScreen() {
        MainActivity activity = start(5);
        activity.layout2.performClick();

        AlertDialog dialog = openDiceAmountDialog(activity);
        // Minus would make 4, but Cancel discards it: the stored 5 stays, and the hold on die 2
        // survives because the screen is not rebuilt.
        click(dialog, R.id.minusButton);
        press(dialog, DialogInterface.BUTTON_NEGATIVE);

        assertFalse(dialog.isShowing());
        assertEquals(5, PreferencesHelper.getDiceAmount(context));
        assertEquals(5, activity.dice.size());
        assertTrue(activity.selectedDice.get(1));
    }
}
