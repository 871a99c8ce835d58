/*
 * Builds an alert-style dialog from the dialog_normal_layout resource through a fluent builder.
 * The setters only store the title, the message, and the button texts and listeners. create()
 * inflates the layout, fills each view from those fields and returns a dialog that has not been
 * shown yet, so the caller must call show(). A button whose text was never set is hidden, and a
 * message takes precedence over a custom content view.
 */
package think.sdhcmap.util;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import think.sdhcmap.R;

/**
 * 描述：自定义dialog
 */
public class CustomDialog extends Dialog {

    /**
     * Passing a style resource here is how create() applies R.style.Dialog to every dialog it
     * builds.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }


    public static class AlertBuilder {

        private Context context;
        /**
         * create() places this view in the content area only when it is non-null and message is
         * null.
         */
        private View customView;
        private String positiveText;
        private String negativeText;
        /**
         * These are the DialogInterface.OnClickListener type that Dialog inherits, and they are
         * called with the built dialog and BUTTON_POSITIVE or BUTTON_NEGATIVE.
         */
        private OnClickListener positiveListener;
        private OnClickListener negativeListener;
        private String message, title;

        public AlertBuilder(Context context) {
            this.context = context;
        }

        public AlertBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public AlertBuilder setPositiveButton(String positiveText, OnClickListener positiveListener) {
            this.positiveText = positiveText;
            this.positiveListener = positiveListener;
            return this;
        }

        public CustomDialog create() {
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = null;
            // Final so that the anonymous click handlers below can hand this same instance to the
            // caller's listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.Dialog);

            // 加载自定义界面
            layout = inflater.inflate(R.layout.dialog_normal_layout, null);
            // The layout params make the content fill the dialog's width while its height follows
            // the content.
            dialog.addContentView(layout, new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            ((TextView) layout.findViewById(R.id.title)).setText(title);
            if (positiveText != null) {
                ((Button) layout.findViewById(R.id.positiveButton)).setText(positiveText);
                // With text but no listener, the button is visible but has no click handler. The
                // handler added here does not dismiss the dialog, so a listener that wants it
                // closed must call dismiss() itself.
                if (positiveListener != null) {
                    ((Button) layout.findViewById(R.id.positiveButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                }
                            });
                }
            } else {
                // GONE rather than INVISIBLE, so the hidden button takes no space in the row.
                layout.findViewById(R.id.positiveButton).setVisibility(View.GONE);
            }
            if (negativeText != null) {
                ((Button) layout.findViewById(R.id.negativeButton)).setText(negativeText);
                if (negativeListener != null) {
                    ((Button) layout.findViewById(R.id.negativeButton))
                            .setOnClickListener(new View.OnClickListener() {
                                public void onClick(View v) {
                                    negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                }
                            });
                }
            } else {
                layout.findViewById(R.id.negativeButton).setVisibility(View.GONE);
            }
            // The message wins: when both a message and a custom view are set, only the message is
            // shown and the content area keeps its default children.
            if (message != null) {
                ((TextView) layout.findViewById(R.id.message)).setText(message);

            } else if (customView != null) {
                ((LinearLayout) layout.findViewById(R.id.content)).removeAllViews();

                ((LinearLayout) layout.findViewById(R.id.content)).addView(customView,
                        new LinearLayout.LayoutParams(
                                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            }
            // Installs the filled layout as the dialog's content before the dialog is returned.
            dialog.setContentView(layout);
            return dialog;
        }

        public AlertBuilder setTitle(String title) {
            this.title = title;
            return this;
        }

        public AlertBuilder setNegativeButton(String negativeText, OnClickListener negativeListener) {
            this.negativeText = negativeText;
            this.negativeListener = negativeListener;
            return this;
        }

    }

}
