/*
 * A four-digit PIN keypad screen that guards hidden videos. Each digit key appends to enteredPin
 * and calls updateDots, which fills one dot per digit and, at the fourth digit, checks the PIN
 * against the stored "pin" value. A wrong PIN shakes the keypad and clears it. A right PIN either
 * opens VideoLockFragment (when launched with "from_app") or records the unlock and returns
 * RESULT_OK. A popup menu leads to a security-question dialog that opens SetPinLockActivity.
 * onStart and onStop together keep the "Lock" preference at "False" unless this visit ended in an
 * unlock.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.VideoLockFragment;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.service.UnlockPrefs;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class PinLockActivity extends AppCompatActivity {
    /**
     * Holds at most one click-sound player at a time; each key press releases the previous one
     * before making a new one, and onDestroy releases the last.
     */
    MediaPlayer clickPlayer;
    ImageView dotImage1;
    ImageView dotImage2;
    ImageView dotImage3;
    ImageView dotImage4;
    /**
     * Digits typed so far, from 0 to 4 characters long; the keypad appends only while the length
     * is 3 or less.
     */
    String enteredPin = "";
    /**
     * Read from the "from_app" extra in onCreate; it decides whether a correct PIN opens
     * VideoLockFragment or returns straight to the caller.
     */
    boolean fromApp;
    int openDot, feelDot;
    ImageView popupImage;
    RelativeLayout num1Layout, num2Layout, num3Layout, num4Layout, num5Layout,
            num6Layout, num7Layout, num8Layout, num9Layout, num0Layout, clearLayout;
    LinearLayout mainPasscodeLayout;
    /**
     * Set true by a correct PIN on the non-LOLLIPOP_MR1 branch and cleared again in onStart;
     * onStop reads it to decide whether to write "Lock"="False".
     */
    Boolean unlocked = false;

    /**
     * Writes one string to the private "pref" file with commit(), which writes synchronously, so
     * the value is stored before the call returns.
     */
    private void savePreference(String key, String value) {
        SharedPreferences setPreference = this.getSharedPreferences("pref", Context.MODE_PRIVATE);
        SharedPreferences.Editor setEdit = setPreference.edit();
        setEdit.putString(key, value);
        setEdit.commit();
    }

    /**
     * Attaches click handlers to the popup icon, the ten digit keys and the clear key; each digit
     * handler follows the same steps with only the appended digit changed.
     */
    private void setupKeypad() {
        popupImage.setOnClickListener(v -> {
            showFilterPopup(v);
        });

        num1Layout.setOnClickListener(view -> {
            // Releasing the old player before creating a new one means rapid taps never leave more
            // than one MediaPlayer alive.
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            // The click sound plays only when the stored "param_valid_sound" int equals 1; any
            // other value skips the sound, but the digit is still added.
            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            // The length check caps entry at four digits: "123" plus a press gives "1234", and any
            // later press is ignored until the PIN is cleared or shortened.
            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "1";
                this.updateDots(this.enteredPin);
            }
        });

        num2Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "2";
                this.updateDots(this.enteredPin);
            }
        });

        num3Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "3";
                this.updateDots(this.enteredPin);
            }
        });

        num4Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "4";
                this.updateDots(this.enteredPin);
            }
        });

        num5Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "5";
                this.updateDots(this.enteredPin);
            }
        });

        num6Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "6";
                this.updateDots(this.enteredPin);
            }
        });

        num7Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "7";
                this.updateDots(this.enteredPin);
            }
        });

        num8Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "8";
                this.updateDots(this.enteredPin);
            }
        });

        num9Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "9";
                this.updateDots(this.enteredPin);
            }
        });

        num0Layout.setOnClickListener(view -> {
            if (this.clickPlayer != null)
                this.clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }

            if (this.enteredPin.length() <= 3) {
                this.enteredPin += "0";
                this.updateDots(this.enteredPin);
            }
        });

        // The clear key plays the same optional click, then removes the last digit through
        // deleteDigit.
        clearLayout.setOnClickListener(view -> {
            if (clickPlayer != null)
                clickPlayer.release();

            if (PinPrefs.getInt(this, "param_valid_sound") == 1) {
                clickPlayer = MediaPlayer.create(this,
                        R.raw.click);
                clickPlayer.start();
            }
            this.deleteDigit(this.enteredPin);
        });
    }


    /**
     * For a PIN of length n, fills the first n of the four dots and leaves the rest open, so "12"
     * shows two filled dots and two open ones. Only length 4 goes on to check the PIN.
     */
    public void updateDots(String pin) {

        openDot = R.drawable.open_dot;

        feelDot = R.drawable.feel_dot;

        // Every branch is wrapped in a try; if setting an image throws, the PIN is reset to empty
        // and the dots are redrawn from scratch.
        if (pin.length() == 0) {
            try {
                dotImage1.setImageResource(openDot);
                dotImage2.setImageResource(openDot);
                dotImage3.setImageResource(openDot);
                dotImage4.setImageResource(openDot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updateDots(this.enteredPin);
            }

        }

        if (pin.length() == 1) {
            try {
                dotImage1.setImageResource(feelDot);
                dotImage2.setImageResource(openDot);
                dotImage3.setImageResource(openDot);
                dotImage4.setImageResource(openDot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updateDots(this.enteredPin);
            }


        }
        if (pin.length() == 2) {
            try {
                dotImage1.setImageResource(feelDot);
                dotImage2.setImageResource(feelDot);
                dotImage3.setImageResource(openDot);
                dotImage4.setImageResource(openDot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updateDots(this.enteredPin);
            }


        }
        if (pin.length() == 3) {
            try {
                dotImage1.setImageResource(feelDot);
                dotImage2.setImageResource(feelDot);
                dotImage3.setImageResource(feelDot);
                dotImage4.setImageResource(openDot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updateDots(this.enteredPin);
            }

        }
        // Reaching four digits is the only point where the typed PIN is compared with the stored
        // one.
        if (pin.length() == 4) {
            try {
                dotImage1.setImageResource(feelDot);
                dotImage2.setImageResource(feelDot);
                dotImage3.setImageResource(feelDot);
                dotImage4.setImageResource(feelDot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updateDots(this.enteredPin);
            }


            // Compares with the "pin" string from PinPrefs. Since enteredPin holds only digits,
            // ignoring case makes no difference to the result.
            if (!this.enteredPin.equalsIgnoreCase(PinPrefs.getString(this, "pin"))) {
                try {
                    // On a mismatch, plays the shake animation on the shakelayout view, then
                    // empties the PIN so all four dots show open again.
                    findViewById(R.id.shakelayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    this.enteredPin = "";
                    updateDots(this.enteredPin);
                } catch (Exception ex) {
                    this.enteredPin = "";
                    updateDots(this.enteredPin);
                }

            } else {
                // When launched from the app, opens VideoLockFragment under request code 58.
                // enteredPin stays at four digits meanwhile, so the keypad ignores presses until
                // onActivityResult finishes this screen.
                if (fromApp) {
                    Intent intent = new Intent(PinLockActivity.this, VideoLockFragment.class);
                    startActivityForResult(intent, 58);
                } else {
                    // On API 22 the unlock is recorded through UnlockPrefs, and unlocked stays
                    // false there. On other levels "Lock" is set to "True" and unlocked is set so
                    // that onStop will not write "False" over it.
                    if (Build.VERSION.SDK_INT == Build.VERSION_CODES.LOLLIPOP_MR1) {
                        UnlockPrefs unlockPrefs = new UnlockPrefs(getApplicationContext());
                        unlockPrefs.setUnlocked(true);
                    } else {
                        this.savePreference("Lock", "True");
                        unlocked = true;
                    }

                    // Reports success to whichever activity started this screen and closes it.
                    setResult(RESULT_OK);
                    finish();
                }
            }
        }
    }


    /**
     * Drops the last typed digit and redraws the dots, so "123" becomes "12". An empty PIN is left
     * as it is.
     */
    public void deleteDigit(String text) {

        Log.e("clear", "" + text.length());
        if (text.length() == 0) {
            return;
        }
        // Only lengths 1 to 4 can occur, because the keypad never builds a longer PIN.
        if (text.length() == 1 || text.length() == 2 || text.length() == 3 || text.length() == 4) {
            this.enteredPin = text.substring(0, text.length() - 1);
            updateDots(this.enteredPin);
        }
    }

    /**
     * If the stored "theme_type" differs from this package name, the stored "digit_bg" drawable is
     * used as it is. Otherwise that drawable is used when present, and applock_0 is the fallback
     * when it is null.
     */
    public void applyBackground() {
        if (!PinPrefs.getString(getApplicationContext(), "theme_type").equals(this.getPackageName())) {
            mainPasscodeLayout.setBackground(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
        } else {
            if (PinPrefs.getDrawable(getApplicationContext(), "digit_bg") == null) {
                mainPasscodeLayout.setBackgroundResource(R.drawable.applock_0);
            } else {
                mainPasscodeLayout.setBackgroundDrawable(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
            }
        }
    }


    /**
     * Shows a dialog that cannot be dismissed by tapping outside it. The dialog shows the stored
     * security question and checks the typed answer against the stored "security_answer".
     */
    public void showForgotPasswordDialog() {
        View view = LayoutInflater.from(this).inflate(R.layout.forgot_password_dialog_layout, null);
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setView(view);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();

        // A transparent window background lets only the inflated layout's own background show
        // around the dialog content.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        EditText answerInput = view.findViewById(R.id.editAnswer);

        TextView txtQuestion = view.findViewById(R.id.textQuestion);
        txtQuestion.setText(PinPrefs.getString(getApplicationContext(), "security_question")); //question getting from share preference..

        Button btnCancel = view.findViewById(R.id.btnCancel);
        Button btnOK = view.findViewById(R.id.btnOK);

        btnOK.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty answer only shows a toast. Otherwise the answer must match the stored
                // answer exactly, case included, before the PIN can be reset.
                if (answerInput.getText().toString().equals("")) {
                    Toast.makeText(getApplicationContext(), "Enter Question", Toast.LENGTH_SHORT).show();
                } else if (answerInput.getText().toString().equals(PinPrefs.getString(getApplicationContext(), "security_answer"))) {
                    // A correct answer opens SetPinLockActivity with "from_main" true under
                    // request code 58, so a successful reset also closes this screen through
                    // onActivityResult.
                    Intent intent = new Intent(getBaseContext(), SetPinLockActivity.class);
                    intent.putExtra("from_main", true);
                    startActivityForResult(intent, 58);
                    dialog.dismiss();

                } else {
                    Toast.makeText(getApplicationContext(), "Wrong Answer...", Toast.LENGTH_SHORT).show();
                }
            }
        });
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; the keypad and any digits already typed stay as
                // they were.
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Request code 58 is used both for VideoLockFragment and for SetPinLockActivity. A RESULT_OK
     * from either one is passed on to this screen's caller and closes the keypad; any other result
     * leaves the keypad open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The non-short-circuit & evaluates both comparisons, which gives the same result as &&
        // here because neither side has side effects.
        if (requestCode == 58 & resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Backing out reports RESULT_CANCELED, so the caller can tell an abandoned unlock from a
     * successful one.
     */
    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last click sound is released with the screen.
        if (clickPlayer != null)
            clickPlayer.release();
    }

    /**
     * All views must be bound before applyBackground and setupKeypad run, because both use these
     * fields directly.
     */
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Hides the status bar while the keypad is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_pin_lock);
        popupImage = findViewById(R.id.ivpopup);
        num1Layout = findViewById(R.id.lout_num1);
        num2Layout = findViewById(R.id.lout_num2);
        num3Layout = findViewById(R.id.lout_num3);
        num4Layout = findViewById(R.id.lout_num4);
        num5Layout = findViewById(R.id.lout_num5);
        num6Layout = findViewById(R.id.lout_num6);
        num7Layout = findViewById(R.id.lout_num7);
        num8Layout = findViewById(R.id.lout_num8);
        num9Layout = findViewById(R.id.lout_num9);
        num0Layout = findViewById(R.id.lout_num0);
        clearLayout = findViewById(R.id.lout_clear);
        mainPasscodeLayout = findViewById(R.id.lout_main_passcode);
        dotImage1 = findViewById(R.id.img_dot1);
        dotImage2 = findViewById(R.id.img_dot2);
        dotImage3 = findViewById(R.id.img_dot3);
        dotImage4 = findViewById(R.id.img_dot4);
        applyBackground();
        // fromApp keeps its default false when the intent has no extras or lacks "from_app".
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            fromApp = getIntent().getBooleanExtra("from_app", false);
        }
        this.setupKeypad();
    }


    /**
     * Resetting unlocked on every start means each visit must end with a correct PIN before onStop
     * counts it as an unlock.
     */
    @Override
    public void onStart() {
        super.onStart();
        unlocked = false;
    }

    /**
     * Leaving the screen without an unlock in this visit writes "Lock"="False" to the "pref" file.
     */
    @Override
    public void onStop() {
        super.onStop();
        if (!unlocked)
            savePreference("Lock", "False");
    }

    /**
     * Opens the menu_popup_forgot_pin menu next to the tapped view. Only the forgot-PIN item is
     * handled: it shows the security-question dialog and returns true, while any other item
     * returns false.
     */
    public void showFilterPopup(View v) {
        PopupMenu popup = new PopupMenu(PinLockActivity.this, v);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.menu_popup_forgot_pin, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {

                if (item.getItemId() == R.id.menu_forgot_pin) {
                    showForgotPasswordDialog();
                    return true;
                }

                return false;
            }
        });

        popup.show();
    }
}
