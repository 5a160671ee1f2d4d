/*
 * OK handler for the text-input dialog: marks it closed and reports message type 2 with the text
 * from the GameView's input field.
 */
package jp.ralrerel.homerunm;

import android.content.DialogInterface;

class TextInputOkListener implements android.content.DialogInterface.OnClickListener {

    final GameView owner;

    TextInputOkListener(GameView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        owner.dialogShown = false;
        owner.msgType = 2;
        owner.msgText = owner.inputField.getText().toString();
    }
}
