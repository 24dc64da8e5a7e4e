/*
 * Asks the user to type a four-digit PIN a second time and checks it against the PIN passed in the
 * launching intent's "Pin" extra. Taps on the digit keys add to the shared enteredPin string. Each
 * change goes through updatePinDisplay, which redraws four dots and compares the PIN once four
 * digits are present. A mismatch shakes the layout and clears the entry. A match starts the next
 * screen for result with request code 58, chosen by the "from_main" extra, and when that screen
 * reports success this activity reports RESULT_OK and closes. onCreate must call setContentView
 * before initViews, because every view field is looked up there.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.ChangePasswordDoneActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity.ConfirmQuestionActivity;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class ConfirmPinLockActivity extends AppCompatActivity {
    RelativeLayout backspaceLayout;
    ImageView pinDot1;
    ImageView pinDot2;
    ImageView pinDot3;
    ImageView pinDot4;

    TextView enterPasswordText;
    TextView confirmPasswordText;

    RelativeLayout num9Layout;
    RelativeLayout num1Layout;
    RelativeLayout num2Layout;
    RelativeLayout num3Layout;
    RelativeLayout num4Layout;
    RelativeLayout num5Layout;
    RelativeLayout num6Layout;
    RelativeLayout num7Layout;
    RelativeLayout num8Layout;
    RelativeLayout num0Layout;
    RelativeLayout clearLayout;
    /**
     * Holds the player for the most recent click sound; each key handler releases it before a new
     * one may be created, and onDestroy releases the last one.
     */
    MediaPlayer clickPlayer;
    /**
     * Digits typed so far, from zero to four characters. The digit handlers, deleteLastDigit,
     * clearPin and updatePinDisplay's reset paths all write it.
     */
    String enteredPin = "";
    /**
     * Set once in onCreate from the "Pin" extra and compared only when four digits have been
     * entered.
     */
    String expectedPin;

    LinearLayout passcodeLayout;
    /**
     * Chooses which screen follows a correct PIN; false when the launching intent has no
     * "from_main" extra.
     */
    private boolean fromMain;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK from the screen started with request code 58 is passed on: this
        // activity then returns RESULT_OK to its own caller and finishes, so a finished flow
        // closes both screens. Any other result leaves this keypad open.
        if (requestCode == 58 & resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Wires every key. Each digit key appends its own digit unless four are already entered and
     * then redraws. Backspace and clear delegate to deleteLastDigit and clearPin. All twelve
     * handlers first free the previous click player and, when the int preference
     * "param_valid_sound" equals 1, create and start a fresh click sound.
     */
    private void bindKeypadListeners() {
        num1Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Frees the previous click's player before a new one may be created, so taps in
                // quick succession do not pile up players.
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                // Caps the entry at four digits. For example, with "1234" entered, tapping 1 still
                // plays the sound but leaves enteredPin and the dots unchanged. With "12", tapping
                // 1 gives "121" and three filled dots.
                if (enteredPin.length() != 4) {
                    enteredPin += "1";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num2Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "2";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num3Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "3";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num4Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "4";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num5Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "5";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num6Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "6";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num7Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "7";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num8Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "8";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num9Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "9";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        num0Layout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin += "0";
                    updatePinDisplay(enteredPin);
                }
            }
        });
        // Passes the current entry to deleteLastDigit, which stores the shortened string back in
        // enteredPin.
        backspaceLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                deleteLastDigit(enteredPin);
            }
        });
        clearLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (clickPlayer != null) {
                    clickPlayer.release();
                }
                if (PinPrefs.getInt(ConfirmPinLockActivity.this, "param_valid_sound") == 1) {
                    clickPlayer = MediaPlayer.create(ConfirmPinLockActivity.this, R.raw.click);
                    clickPlayer.start();
                }
                clearPin();
            }
        });
    }

    /**
     * Fills as many dots as the pin has characters, from zero to four, and leaves the rest open.
     * At exactly four it also checks the PIN. A length outside zero to four changes nothing. Any
     * exception while setting a dot image resets enteredPin and redraws the empty state.
     */
    public void updatePinDisplay(String pin) {
        if (pin.length() == 0) {
            try {
                this.pinDot1.setImageResource(R.drawable.open_dot);
                this.pinDot2.setImageResource(R.drawable.open_dot);
                this.pinDot3.setImageResource(R.drawable.open_dot);
                this.pinDot4.setImageResource(R.drawable.open_dot);
            } catch (Exception e) {
                enteredPin = "";
                updatePinDisplay("");
            }
        }
        if (pin.length() == 1) {
            try {
                this.pinDot1.setImageResource(R.drawable.feel_dot);
                this.pinDot2.setImageResource(R.drawable.open_dot);
                this.pinDot3.setImageResource(R.drawable.open_dot);
                this.pinDot4.setImageResource(R.drawable.open_dot);
            } catch (Exception e) {
                enteredPin = "";
                updatePinDisplay("");
            }
        }
        if (pin.length() == 2) {
            try {
                this.pinDot1.setImageResource(R.drawable.feel_dot);
                this.pinDot2.setImageResource(R.drawable.feel_dot);
                this.pinDot3.setImageResource(R.drawable.open_dot);
                this.pinDot4.setImageResource(R.drawable.open_dot);
            } catch (Exception e) {
                enteredPin = "";
                updatePinDisplay("");
            }
        }
        if (pin.length() == 3) {
            try {
                this.pinDot1.setImageResource(R.drawable.feel_dot);
                this.pinDot2.setImageResource(R.drawable.feel_dot);
                this.pinDot3.setImageResource(R.drawable.feel_dot);
                this.pinDot4.setImageResource(R.drawable.open_dot);
            } catch (Exception e) {
                enteredPin = "";
                updatePinDisplay("");
            }
        }
        if (pin.length() == 4) {
            try {
                this.pinDot1.setImageResource(R.drawable.feel_dot);
                this.pinDot2.setImageResource(R.drawable.feel_dot);
                this.pinDot3.setImageResource(R.drawable.feel_dot);
                this.pinDot4.setImageResource(R.drawable.feel_dot);
            } catch (Exception e) {
                enteredPin = "";
                updatePinDisplay("");
            }
            // On a mismatch the view with id shakelayout plays the shake animation and the entry
            // is emptied, so all four digits must be typed again. For example, if "1234" is
            // expected and "1243" is typed, the layout shakes and every dot reopens.
            if (!this.expectedPin.equals(pin)) {
                try {
                    findViewById(R.id.shakelayout).startAnimation(AnimationUtils.loadAnimation(this, R.anim.shake));
                    enteredPin = "";
                    updatePinDisplay("");
                } catch (Exception e) {
                    enteredPin = "";
                    updatePinDisplay("");
                }
            } else if (fromMain) {
                // The confirmed PIN travels under the lower-case key "pin" together with a "type"
                // of "0". Request code 58 lets onActivityResult recognise this screen's answer.
                Intent intent = new Intent(this, ChangePasswordDoneActivity.class);
                intent.putExtra("pin", pin);
                intent.putExtra("type", "0");
                startActivityForResult(intent, 58);
            } else {
                // On this path the PIN is passed in a Bundle under the key "Pin", with a capital
                // P, again with request code 58.
                Intent intent = new Intent(this, ConfirmQuestionActivity.class);
                Bundle data = new Bundle();
                data.putString("Pin", pin);
                intent.putExtras(data);
                startActivityForResult(intent, 58);
            }
        }
    }

    /**
     * Removes the final character of input and redraws. The four length branches do the same
     * thing, so for example "123" becomes "12" with two dots filled. Empty input returns with no
     * redraw, and input longer than four characters is left as it is.
     */
    public void deleteLastDigit(String input) {
        // Logs the length before deletion under the tag "clear".
        Log.e("clear", "" + input.length());
        if (input.length() == 0) {
            return;
        }
        if (input.length() == 1) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDisplay(enteredPin);
        } else if (input.length() == 2) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDisplay(enteredPin);
        } else if (input.length() == 3) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDisplay(enteredPin);
        } else if (input.length() == 4) {
            enteredPin = input.substring(0, input.length() - 1);
            updatePinDisplay(enteredPin);
        }
    }

    /**
     * Empties the entry and reopens all four dots with a single redraw.
     */
    public void clearPin() {
        enteredPin = "";
        updatePinDisplay("");
    }

    /**
     * Looks up every view this activity uses, so it must run after setContentView.
     * applyKeyBackgrounds and bindKeypadListeners are called last because both need the key
     * layouts assigned here.
     */
    public void initViews() {
        num1Layout = (RelativeLayout) findViewById(R.id.lout_num1);
        num2Layout = (RelativeLayout) findViewById(R.id.lout_num2);
        num3Layout = (RelativeLayout) findViewById(R.id.lout_num3);
        num4Layout = (RelativeLayout) findViewById(R.id.lout_num4);
        num5Layout = (RelativeLayout) findViewById(R.id.lout_num5);
        num6Layout = (RelativeLayout) findViewById(R.id.lout_num6);
        num7Layout = (RelativeLayout) findViewById(R.id.lout_num7);
        num8Layout = (RelativeLayout) findViewById(R.id.lout_num8);
        num9Layout = (RelativeLayout) findViewById(R.id.lout_num9);
        num0Layout = (RelativeLayout) findViewById(R.id.lout_num0);
        backspaceLayout = (RelativeLayout) findViewById(R.id.lout_numback);
        clearLayout = (RelativeLayout) findViewById(R.id.lout_clear);
        passcodeLayout = (LinearLayout) findViewById(R.id.lout_main_passcode);
        pinDot1 = (ImageView) findViewById(R.id.img_dot1);
        pinDot2 = (ImageView) findViewById(R.id.img_dot2);
        pinDot3 = (ImageView) findViewById(R.id.img_dot3);
        pinDot4 = (ImageView) findViewById(R.id.img_dot4);
        enterPasswordText = (TextView) findViewById(R.id.txt_enter_password);
        confirmPasswordText = (TextView) findViewById(R.id.txt_Confirm_password);

        // Of the two prompts in the layout, only the confirm prompt is visible on this screen.
        enterPasswordText.setVisibility(View.GONE);
        confirmPasswordText.setVisibility(View.VISIBLE);

        applyKeyBackgrounds();
        bindKeypadListeners();
    }

    @Override
    public void onBackPressed() {
        // Back reports RESULT_CANCELED, so the caller can tell it from a completed confirmation.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last click player is released with the screen.
        if (clickPlayer != null) {
            clickPlayer.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The status bar is hidden while the keypad is shown.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

        setContentView(R.layout.activity_set_confirm_pin_activity);

        fromMain = getIntent().getBooleanExtra("from_main", false);
        // The launching intent must carry an extras bundle; the PIN to match is read from it under
        // the key "Pin".
        expectedPin = getIntent().getExtras().getString("Pin");

        // Views are bound and listeners attached before the background is chosen, because
        // passcodeLayout is assigned in initViews.
        initViews();

        // When the stored "theme_type" differs from the package name, the stored "digit_bg"
        // drawable becomes the background as it is. Otherwise the stored drawable is used if one
        // exists, and applock_0 is the fallback when it is null.
        if (!PinPrefs.getString(getApplicationContext(), "theme_type").equals(getPackageName())) {
            passcodeLayout.setBackground(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
        } else if (PinPrefs.getDrawable(getApplicationContext(), "digit_bg") == null) {
            passcodeLayout.setBackgroundResource(R.drawable.applock_0);
        } else {
            passcodeLayout.setBackgroundDrawable(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
        }
    }

    /**
     * Gives the ten digit keys the number_press background only when the int preference
     * "valid_teme" is 0. Any other value leaves the backgrounds from the layout, and backspace and
     * clear are never touched here.
     */
    public void applyKeyBackgrounds() {
        if (PinPrefs.getInt(this, "valid_teme") == 0) {
            num1Layout.setBackgroundResource(R.drawable.number_press);
            num2Layout.setBackgroundResource(R.drawable.number_press);
            num3Layout.setBackgroundResource(R.drawable.number_press);
            num4Layout.setBackgroundResource(R.drawable.number_press);
            num5Layout.setBackgroundResource(R.drawable.number_press);
            num6Layout.setBackgroundResource(R.drawable.number_press);
            num7Layout.setBackgroundResource(R.drawable.number_press);
            num8Layout.setBackgroundResource(R.drawable.number_press);
            num9Layout.setBackgroundResource(R.drawable.number_press);
            num0Layout.setBackgroundResource(R.drawable.number_press);
        }
    }
}
