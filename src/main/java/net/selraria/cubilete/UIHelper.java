/*
 * Shows a dialog with plus and minus buttons for choosing how many dice to show, starting from the
 * stored amount. OK saves the chosen count and then runs the caller's callback, while Cancel
 * discards it. The working count is a static field shared by the click listeners, and it is loaded
 * again from preferences each time the dialog opens.
 */
package net.selraria.cubilete;

import android.app.Activity;
import android.content.DialogInterface;
import android.support.v7.app.AlertDialog;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

public class UIHelper {

    private static int diceAmount;

    public static void showDiceAmountDialog(final Activity activity, final Runnable runnable){
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
        LayoutInflater inflater = activity.getLayoutInflater();
        View dialogView = inflater.inflate(R.layout.dice_amount_dialog, null);
        dialogBuilder.setView(dialogView);

        final Button plusButton = dialogView.findViewById(R.id.plusButton);
        final Button minusButton = dialogView.findViewById(R.id.minusButton);
        final TextView amountTextView = dialogView.findViewById(R.id.amountTextView);

        diceAmount = PreferencesHelper.getDiceAmount(activity);
        amountTextView.setText(String.valueOf(diceAmount));

        // Each button disables itself on reaching an end and re-enables the other on leaving one,
        // which keeps the count between 1 and 6. For example, plus at 5 disables itself and moves
        // to 6, and minus at 6 re-enables plus and moves to 5.
        plusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diceAmount == 5) {
                    plusButton.setEnabled(false);
                } else if (diceAmount == 1) {
                    minusButton.setEnabled(true);
                }
                diceAmount++;
                amountTextView.setText(String.valueOf(diceAmount));
            }
        });

        // At the low end, minus at 2 disables itself and reaches 1, and plus at 1 re-enables minus
        // before reaching 2.
        minusButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (diceAmount == 6) {
                    plusButton.setEnabled(true);
                } else if (diceAmount == 2) {
                    minusButton.setEnabled(false);
                }
                diceAmount--;
                amountTextView.setText(String.valueOf(diceAmount));
            }
        });

        dialogBuilder.setPositiveButton(activity.getResources().getString(R.string.ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                PreferencesHelper.setDiceAmount(activity, diceAmount);
                runnable.run();
            }
        });

        // Sets the starting button state when the stored count is already at an end, so a stored 6
        // or 1 can't be stepped past.
        if (diceAmount == 6) {
            plusButton.setEnabled(false);
        } else if (diceAmount == 1) {
            minusButton.setEnabled(false);
        }
        dialogBuilder.setNegativeButton(activity.getResources().getString(R.string.cancel), null);
        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }
}
