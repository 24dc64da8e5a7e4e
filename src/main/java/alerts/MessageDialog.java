/*
 * Wraps an AlertDialog.Builder so callers set the title, message, button labels and click
 * listeners in a chain, then build and show the dialog with one call.
 */
package alerts;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * A message with a positive and a negative button.
 */
public class MessageDialog {
    public static class Builder {
        /**
         * Title and message go straight into the wrapped builder, but the button labels and
         * listeners are held in fields until show, so those setters can be called in any order.
         */
        private final AlertDialog.Builder builder;
        private String positiveText, negativeText;
        private DialogInterface.OnClickListener onPositive, onNegative;

        public Builder(Context context) {
            builder = new AlertDialog.Builder(context);
        }

        public Builder title(String title) {
            builder.setTitle(title);
            return this;
        }

        public Builder content(String content) {
            builder.setMessage(content);
            return this;
        }

        public Builder positiveText(String text) {
            positiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            negativeText = text;
            return this;
        }

        public Builder onPositive(DialogInterface.OnClickListener listener) {
            onPositive = listener;
            return this;
        }

        public Builder onNegative(DialogInterface.OnClickListener listener) {
            onNegative = listener;
            return this;
        }

        public AlertDialog show() {
            // Both buttons are set from the held fields only at show time. A button with a null
            // listener just dismisses the dialog.
            return builder.setPositiveButton(positiveText, onPositive).setNegativeButton(negativeText, onNegative).show();
        }
    }
}
