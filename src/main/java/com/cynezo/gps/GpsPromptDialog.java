/*
 * Shows a message with confirm and cancel buttons, reports the choice to ResultCallback as "1" for
 * the confirm button and "0" for any other button, and then dismisses itself. The message and
 * callback come from the constructor; onCreate binds them to the views when the dialog is first
 * shown.
 */
package com.cynezo.gps;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import think.sdhcmap.R;

public class GpsPromptDialog extends AlertDialog {
    private ResultCallback callback;
    private String message, positiveText = "", negativeText = "";
    private TextView titleView;

    public GpsPromptDialog(Context context, String message, ResultCallback callback, int style) {
        super(context, style);
        this.message = message;
        this.callback = callback;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_dialog);
        titleView = (TextView) findViewById(R.id.dilog_title);
        final Button sure = (Button) findViewById(R.id.dialog_sure);
        final Button cancle = (Button) findViewById(R.id.dialog_cancle);
        sure.setOnClickListener(buttonClickListener);
        cancle.setOnClickListener(buttonClickListener);
        titleView.setText(message);
        // The button labels are replaced only when positiveText is non-empty; both texts start
        // empty, so the layout's own labels stay.
        if (positiveText.length() > 0) {
            sure.setText(positiveText);
            cancle.setText(negativeText);
        }
    }

    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The callback runs before dismiss, so the caller gets the result while the dialog is
            // still on screen.
            if (view.getId() == R.id.dialog_sure){
                callback.back(String.valueOf(1));} else {
                callback.back(String.valueOf(0));}
            dismiss();
        }
    };

    public interface ResultCallback {
        public void back(String result);
    }

}
