/*
 * Shows up to six dice and rolls them while the roll button is held down. onCreate binds the six
 * layouts and images, adds tap listeners that mark a die as held, and adds a touch listener on the
 * button; customizeDiceAmount then fills the dice and selectedDice lists from the stored amount.
 * Pressing the button starts a RollDiceAsyncTask whose loop posts rollDice to the UI thread every
 * 50 ms while changeDice is true. Releasing clears the flag, cancels the task and does one final
 * roll. Held dice keep their face because setValueToDice skips them, and alternateSound plays
 * audio only when the sound preference is on.
 */
package net.selraria.cubilete;

import android.content.Context;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.Random;

public class MainActivity extends AppCompatActivity {

    RelativeLayout layout1;
    RelativeLayout layout2;
    RelativeLayout layout3;
    RelativeLayout layout4;
    RelativeLayout layout5;
    RelativeLayout layout6;
    /**
     * layouts, dice and selectedDice share indices, so index i in each refers to the same die.
     * dice and selectedDice hold only the first diceAmount entries, while layouts always holds
     * all six.
     */
    ArrayList<RelativeLayout> layouts;
    ImageView image1;
    ImageView image2;
    ImageView image3;
    ImageView image4;
    ImageView image5;
    ImageView image6;
    ArrayList<ImageView> dice;
    Button rollDiceButton;
    Menu menu;
    ArrayList<Boolean> selectedDice;
    /**
     * True only between the button's press and its release. Posted roll tasks check it on the UI
     * thread, so clearing it stops rolls that were posted but have not yet run.
     */
    boolean changeDice;
    /**
     * alternateSound releases and recreates both players, so these references change while the
     * activity lives.
     */
    MediaPlayer rollSound;
    MediaPlayer shakeSound;
    /**
     * Set on each press by castDice; the release handler calls cancel on it, so it relies on a
     * press having assigned it first.
     */
    RollDiceAsyncTask rollDiceAsyncTask;
    /**
     * Number of faces; rollDice draws values from 1 to DICE_MAX.
     */
    private static final int DICE_MAX = 6;
    /**
     * Count of dice shown; after customizeDiceAmount it is also the size of dice and selectedDice
     * for any amount up to six.
     */
    private int diceAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        diceAmount = PreferencesHelper.getDiceAmount(getApplicationContext());

        image1 = findViewById(R.id.image1);
        image2 = findViewById(R.id.image2);
        image3 = findViewById(R.id.image3);
        image4 = findViewById(R.id.image4);
        image5 = findViewById(R.id.image5);
        image6 = findViewById(R.id.image6);

        dice = new ArrayList<>();

        layout1 = findViewById(R.id.layout1);
        layout2 = findViewById(R.id.layout2);
        layout3 = findViewById(R.id.layout3);
        layout4 = findViewById(R.id.layout4);
        layout5 = findViewById(R.id.layout5);
        layout6 = findViewById(R.id.layout6);

        layouts = new ArrayList<>();
        layouts.add(layout1);
        layouts.add(layout2);
        layouts.add(layout3);
        layouts.add(layout4);
        layouts.add(layout5);
        layouts.add(layout6);

        // Left empty here; customizeDiceAmount adds one false per shown die, and it must run
        // before any tap listener reads this list.
        selectedDice = new ArrayList<>();

        shakeSound = MediaPlayer.create(this, R.raw.shake);
        rollSound = MediaPlayer.create(this, R.raw.roll);

        // Each layout tap toggles whether its die is held. Held dice get the selected background
        // and are skipped by rolls. Releasing a hold always re-enables the roll button, while
        // adding one disables it only when every shown die is held.
        layout1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For the first die the toggle only works when more than one die is shown, so a
                // lone die can never be held.
                if (diceAmount > 1) {
                    if (selectedDice.get(0)) {
                        selectedDice.set(0, false);
                        layout1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                        rollDiceButton.setEnabled(true);
                    } else {
                        selectedDice.set(0, true);
                        layout1.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                        disableRollButton();
                    }
                }
            }
        });

        // Same toggle for index 1. The layout is GONE when fewer than two dice are shown, so it
        // gets no taps and selectedDice has this index whenever the listener runs.
        layout2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDice.get(1)) {
                    selectedDice.set(1, false);
                    layout2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    rollDiceButton.setEnabled(true);
                } else {
                    selectedDice.set(1, true);
                    layout2.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                    disableRollButton();
                }
            }
        });

        layout3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDice.get(2)) {
                    selectedDice.set(2, false);
                    layout3.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    rollDiceButton.setEnabled(true);
                } else {
                    selectedDice.set(2, true);
                    layout3.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                    disableRollButton();
                }
            }
        });

        layout4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDice.get(3)) {
                    selectedDice.set(3, false);
                    layout4.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    rollDiceButton.setEnabled(true);
                } else {
                    selectedDice.set(3, true);
                    layout4.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                    disableRollButton();
                }
            }
        });

        layout5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDice.get(4)) {
                    selectedDice.set(4, false);
                    layout5.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    rollDiceButton.setEnabled(true);
                } else {
                    selectedDice.set(4, true);
                    layout5.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                    disableRollButton();
                }
            }
        });

        layout6.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selectedDice.get(5)) {
                    selectedDice.set(5, false);
                    layout6.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                    rollDiceButton.setEnabled(true);
                } else {
                    selectedDice.set(5, true);
                    layout6.setBackground(getResources().getDrawable(R.drawable.dice_selected_background));
                    disableRollButton();
                }
            }
        });

        // Nothing rolls until the button is pressed.
        changeDice = false;

        // This must be found before customizeDiceAmount runs at the end of onCreate, because that
        // method enables the button.
        rollDiceButton = findViewById(R.id.button);

        // A touch listener is used instead of a click listener because the press starts continuous
        // rolling and the release, or a cancelled gesture, ends it. These events are consumed here.
        rollDiceButton.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Press: shrink the button by 0.1 on each axis over 100 ms, start the looping
                    // shake sound and launch the roll loop. changeDice is set first so that the
                    // loop's first tick already rolls.
                    case MotionEvent.ACTION_DOWN:
                        changeDice = true;
                        rollDiceButton.animate().scaleXBy(-0.1f).setDuration(100).start();
                        rollDiceButton.animate().scaleYBy(-0.1f).setDuration(100).start();
                        alternateSound(true);
                        castDice(null);
                        return true;
                    case MotionEvent.ACTION_CANCEL:
                    // Release or cancel: restore the scale, switch to the roll sound, stop the
                    // loop and unlock the layouts, then roll once more so the faces left on screen
                    // are the result. changeDice is cleared before cancel, so any tick still
                    // queued does nothing.
                    case MotionEvent.ACTION_UP:
                        changeDice = false;
                        rollDiceButton.animate().cancel();
                        rollDiceButton.animate().scaleX(1f).setDuration(100).start();
                        rollDiceButton.animate().scaleY(1f).setDuration(100).start();
                        alternateSound(false);
                        rollDiceAsyncTask.cancel(true);
                        enableButtons();
                        rollDice();
                        return true;
                }

                // Other actions, such as moves, are not consumed.
                return false;
            }
        });

        customizeDiceAmount();
    }

    /**
     * Disables the button only when every entry in selectedDice is true. For example, with three
     * dice held as true, true, false it stays enabled. It never enables the button; the tap
     * listeners do that.
     */
    private void disableRollButton() {
        boolean shouldBeDisabled = true;
        for (Boolean isSelected : selectedDice) {
            if (!isSelected) {
                shouldBeDisabled = false;
            }
        }
        if (shouldBeDisabled) {
            rollDiceButton.setEnabled(false);
        }
    }

    /**
     * With isShake true it loops the shake sound, otherwise it plays the roll sound once. It does
     * nothing when sound is off in preferences. Each branch stops and resets the other player so
     * the two sounds never overlap.
     */
    private void alternateSound(boolean isShake) {
        if (PreferencesHelper.isSoundEnabled(getApplicationContext())) {
            if (isShake) {
                rollSound.stop();
                rollSound.reset();
                // A fresh player is created each time; the previous one is released first.
                shakeSound.release();
                shakeSound = MediaPlayer.create(this, R.raw.shake);
                shakeSound.start();
                // Restarting the player on completion makes the shake loop until the release
                // branch removes this listener.
                shakeSound.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    public void onCompletion(MediaPlayer mp) {
                        shakeSound.start();
                    }
                });
            } else {
                shakeSound.stop();
                // The listener is cleared so a completion cannot start the shake again after the
                // button is released.
                shakeSound.setOnCompletionListener(null);
                shakeSound.reset();
                rollSound.release();
                rollSound = MediaPlayer.create(this, R.raw.roll);
                rollSound.start();
            }
        }
    }

    /**
     * Keeps the menu so that onOptionsItemSelected can swap the two sound items. Only the item
     * that would change the stored setting is left visible.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main_menu, menu);
        this.menu = menu;
        if (PreferencesHelper.isSoundEnabled(getApplicationContext())) {
            menu.findItem(R.id.enable_sound).setVisible(false);
            menu.findItem(R.id.disable_sound).setVisible(true);
        } else {
            menu.findItem(R.id.enable_sound).setVisible(true);
            menu.findItem(R.id.disable_sound).setVisible(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.enable_sound:
                PreferencesHelper.setSoundEnabled(getApplicationContext(), true);
                this.menu.findItem(R.id.enable_sound).setVisible(false);
                this.menu.findItem(R.id.disable_sound).setVisible(true);
                break;
            // Turning sound off also stops and resets both players straight away; alternateSound
            // will not replay them while the preference is false.
            case R.id.disable_sound:
                PreferencesHelper.setSoundEnabled(getApplicationContext(), false);
                this.menu.findItem(R.id.enable_sound).setVisible(true);
                this.menu.findItem(R.id.disable_sound).setVisible(false);
                rollSound.stop();
                rollSound.reset();
                shakeSound.stop();
                shakeSound.reset();
                break;
            // The dialog calls customizeDiceAmount only after its OK button saves the new amount;
            // Cancel leaves the dice as they are.
            case R.id.dice_amount:
                UIHelper.showDiceAmountDialog(MainActivity.this, new Runnable() {
                    @Override
                    public void run() {
                        customizeDiceAmount();
                    }
                });
                break;
            default:
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds the visible dice from the stored amount. It hides all six layouts and clears
     * selections, then shows the first diceAmount dice with faces 1, 2, 3… in order. For example,
     * an amount of 3 shows layouts 1–3 with faces 1, 2 and 3. Amounts above six show six dice, and
     * zero or less shows none.
     */
    private void customizeDiceAmount() {
        diceAmount = PreferencesHelper.getDiceAmount(getApplicationContext());
        // Clearing and refilling the two lists together keeps them the same length and in layout
        // order, which setValueToDice relies on. Any held dice are released.
        selectedDice.clear();
        dice.clear();
        // Enabled again because all holds were just cleared.
        rollDiceButton.setEnabled(true);
        for (RelativeLayout rlayout : layouts) {
            rlayout.setBackgroundColor(getResources().getColor(android.R.color.transparent));
            rlayout.setVisibility(View.GONE);
        }
        for (int i = 0; i < diceAmount; i++) {
            switch (i) {
                case 0:
                    layout1.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image1);
                    image1.setImageResource(R.drawable.dice1);
                    break;
                case 1:
                    layout2.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image2);
                    image2.setImageResource(R.drawable.dice2);
                    break;
                case 2:
                    layout3.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image3);
                    image3.setImageResource(R.drawable.dice3);
                    break;
                case 3:
                    layout4.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image4);
                    image4.setImageResource(R.drawable.dice4);
                    break;
                case 4:
                    layout5.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image5);
                    image5.setImageResource(R.drawable.dice5);
                    break;
                case 5:
                    layout6.setVisibility(View.VISIBLE);
                    selectedDice.add(false);
                    dice.add(image6);
                    image6.setImageResource(R.drawable.dice6);
                    break;
            }
        }
    }

    /**
     * Locks the dice layouts so holds can't change during a roll, then builds a new background
     * loop. An AsyncTask can only be executed once, so every press needs a fresh instance.
     */
    public void castDice(View v) {
        disableButtons();
        rollDiceAsyncTask = new RollDiceAsyncTask(getApplicationContext());
        if (rollDiceAsyncTask.getStatus() != AsyncTask.Status.RUNNING || rollDiceAsyncTask.getStatus() != AsyncTask.Status.PENDING) {
            rollDiceAsyncTask.execute();
        }
    }

    /**
     * Sets the face drawable for a value from 1 to 6 unless that die is held; any other value
     * leaves the image unchanged. The hold flag is found through dice.indexOf, so imageView has to
     * be one of the shown dice.
     */
    private void setValueToDice(ImageView imageView, int numberToSet) {
        if (!selectedDice.get(dice.indexOf(imageView))) {
            switch (numberToSet) {
                case 1:
                    imageView.setImageResource(R.drawable.dice1);
                    break;
                case 2:
                    imageView.setImageResource(R.drawable.dice2);
                    break;
                case 3:
                    imageView.setImageResource(R.drawable.dice3);
                    break;
                case 4:
                    imageView.setImageResource(R.drawable.dice4);
                    break;
                case 5:
                    imageView.setImageResource(R.drawable.dice5);
                    break;
                case 6:
                    imageView.setImageResource(R.drawable.dice6);
                    break;
            }
        }
    }

    /**
     * Wakes every 50 ms and posts a roll to the UI thread; the posted task rolls only while
     * changeDice is true. The loop ends when cancel(true) interrupts the sleep, or when
     * isCancelled is seen after a tick. It publishes no progress, and both callbacks are empty.
     */
    public class RollDiceAsyncTask extends AsyncTask<Void, String, Void> {

        Context mContext;

        public RollDiceAsyncTask(Context context) {
            mContext = context;
        }

        @Override
        protected Void doInBackground(Void... params) {
            while (true) {
                try {
                    Thread.sleep(50);
                    // rollDice changes views, so it has to run on the UI thread rather than on
                    // this background thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (changeDice) {
                                rollDice();
                            }
                        }
                    });
                } catch (InterruptedException e) {
                    // cancel(true) interrupts the sleep, which ends the loop at once.
                    return null;
                }
                if (isCancelled()) return null;
            }
        }

        @Override
        protected void onProgressUpdate(String... item) {

        }

        @Override
        protected void onPostExecute(Void result) {

        }

    }

    /**
     * Gives each shown die a new random face from 1 to 6, and held dice are skipped through
     * setValueToDice. It runs on the UI thread, from the loop's posted tasks and once more on
     * release.
     */
    private void rollDice() {
        Random rn = new Random();
        for (int i = 0; i < dice.size(); i++) {
            // nextInt yields 0..5, so the +1 gives faces 1..6.
            int value = rn.nextInt(DICE_MAX) + 1;
            setValueToDice(dice.get(i), value);
        }
    }

    /**
     * Allows hold taps on all six layouts again; layouts that are GONE still get no clicks.
     */
    private void enableButtons() {
        layout1.setEnabled(true);
        layout2.setEnabled(true);
        layout3.setEnabled(true);
        layout4.setEnabled(true);
        layout5.setEnabled(true);
        layout6.setEnabled(true);
    }

    /**
     * Blocks hold toggles while a roll runs. castDice calls this on every press, and enableButtons
     * undoes it on release.
     */
    private void disableButtons() {
        layout1.setEnabled(false);
        layout2.setEnabled(false);
        layout3.setEnabled(false);
        layout4.setEnabled(false);
        layout5.setEnabled(false);
        layout6.setEnabled(false);
    }
}
