/*
 * Cancel handler for the text-input dialog: marks it closed on the GameView and reports message
 * type 1 with empty text.
 */
package jp.ralrerel.homerunm;

import android.content.DialogInterface;

class TextInputCancelListener implements android.content.DialogInterface.OnClickListener {

    final GameView owner;

    TextInputCancelListener(GameView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialogShown = false;
        owner.msgType = 1;
        owner.msgText = "";
    }
}
