/*
 * Stores the two app settings, sound on or off and the number of dice, in one private
 * SharedPreferences file. Each setter saves with commit, which blocks until the value is written.
 * The getters return true for sound and 5 for dice when nothing has been stored yet.
 */
package net.selraria.cubilete;

import android.content.Context;
import android.content.SharedPreferences;

public class PreferencesHelper {

    private final static String SHARED_PREFS_NAME = "cubilete.prefs";
    private final static String SOUND_PREF = "sound.pref";
    private final static String DICE_AMOUNT_PREF = "dice.amount.pref";

    public static void setSoundEnabled(Context context, boolean soundEnabled) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SOUND_PREF, soundEnabled);
        editor.commit();
    }

    public static boolean isSoundEnabled(Context context) {
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getBoolean(SOUND_PREF, true);
    }

    public static void setDiceAmount (Context context, int amount) {
        SharedPreferences settings = context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putInt(DICE_AMOUNT_PREF, amount);
        editor.commit();
    }

    public static int getDiceAmount(Context context) {
        // No range check is done here; the dice amount dialog keeps stored values between 1 and 6.
        return context.getSharedPreferences(SHARED_PREFS_NAME, Context.MODE_PRIVATE).getInt(DICE_AMOUNT_PREF, 5);
    }
}
