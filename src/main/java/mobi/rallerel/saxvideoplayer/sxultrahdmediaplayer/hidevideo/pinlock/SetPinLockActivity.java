/*
 * Lets the user type a new four-digit PIN on an on-screen keypad and passes it to
 * ConfirmPinLockActivity. When that screen returns RESULT_OK under request code 58, this screen
 * also finishes with RESULT_OK. If a PIN is already stored and the from_main extra is false, it
 * first opens PinLockActivity under the same request code, so a successful unlock ends the same
 * way. The enteredPin field is the shared state: digit handlers append to it, backspace and clear
 * shorten it, and each change goes through updatePinDots, which redraws four dot images and starts
 * confirmation at length four. initViews must run after setContentView because the listeners and
 * dot updates use the views it finds.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.pinlock;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class SetPinLockActivity extends AppCompatActivity {
    /**
     * Keypad cells looked up in initViews; each digit cell appends its digit, backspace removes
     * the last digit and clear empties the PIN.
     */
    RelativeLayout clearLayout, backspaceLayout, num0Layout, num1Layout, num2Layout, num3Layout, num4Layout, num5Layout, num6Layout, num7Layout, num8Layout, num9Layout;

    ImageView dot1, dot2, dot3, dot4;
    LinearLayout passcodeLayout;
    /**
     * Digits typed so far, held as text. It stays between zero and four characters because the
     * digit handlers append only while the length is not four, and it starts empty so every dot
     * starts open.
     */
    String enteredPin = "";
    /**
     * Player for the latest key click; each press releases the previous player before it may
     * create a new one.
     */
    MediaPlayer clickSound;
    /**
     * Read from the from_main extra in onCreate and forwarded to the confirm screen; when true,
     * the check for an existing PIN is skipped.
     */
    private boolean fromMain;

    /**
     * Attaches handlers to all twelve keypad cells. Each handler first plays the click sound when
     * the stored param_valid_sound int is 1 and then edits enteredPin. The ten digit handlers have
     * the same shape and differ only in the digit they append.
     */
    private void setClickListeners() {
        num1Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Releasing the earlier player before it is replaced keeps quick taps from piling
                // up one native player per press.
                if (clickSound != null) {
                    clickSound.release();
                }
                // The preference is read on every press, so a change to the sound setting applies
                // without reopening the screen.
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                // A fifth digit is ignored: with "1234" entered, pressing 1 leaves it unchanged.
                // Reaching four digits has already started confirmation in updatePinDots.
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "1";
                    updatePinDots(enteredPin);
                }
            }
        });
        num2Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "2";
                    updatePinDots(enteredPin);
                }
            }
        });
        num3Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "3";
                    updatePinDots(enteredPin);
                }
            }
        });
        num4Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "4";
                    updatePinDots(enteredPin);
                }
            }
        });
        num5Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "5";
                    updatePinDots(enteredPin);
                }
            }
        });
        num6Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "6";
                    updatePinDots(enteredPin);
                }
            }
        });
        num7Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "7";
                    updatePinDots(enteredPin);
                }
            }
        });
        num8Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "8";
                    updatePinDots(enteredPin);
                }
            }
        });
        num9Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "9";
                    updatePinDots(enteredPin);
                }
            }
        });
        num0Layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                if (enteredPin.length() != 4) {
                    enteredPin = enteredPin + "0";
                    updatePinDots(enteredPin);
                }
            }
        });
        backspaceLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                // Passes the current PIN; deleteLastDigit writes the shortened value back into the
                // field and redraws the dots.
                deleteLastDigit(enteredPin);
            }
        });

        clearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (clickSound != null) {
                    clickSound.release();
                }
                if (PinPrefs.getInt(SetPinLockActivity.this, "param_valid_sound") == 1) {
                    clickSound = MediaPlayer.create(SetPinLockActivity.this, R.raw.click);
                    clickSound.start();
                }
                // Empties the PIN and sets all four dots back to open.
                clearPin();
            }
        });
    }

    /**
     * Fills dots from the left according to the PIN length: a length of 2 gives filled, filled,
     * open, open. A length outside zero to four changes nothing. The parameter shadows the field,
     * so each catch block uses this.enteredPin to reset the stored PIN to empty and then redraws
     * all dots as open.
     */
    public void updatePinDots(String enteredPin) {
        if (enteredPin.length() == 0) {
            try {
                dot1.setImageResource(R.drawable.open_dot);
                dot2.setImageResource(R.drawable.open_dot);
                dot3.setImageResource(R.drawable.open_dot);
                dot4.setImageResource(R.drawable.open_dot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        if (enteredPin.length() == 1) {
            try {
                dot1.setImageResource(R.drawable.feel_dot);
                dot2.setImageResource(R.drawable.open_dot);
                dot3.setImageResource(R.drawable.open_dot);
                dot4.setImageResource(R.drawable.open_dot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        if (enteredPin.length() == 2) {
            try {
                dot1.setImageResource(R.drawable.feel_dot);
                dot2.setImageResource(R.drawable.feel_dot);
                dot3.setImageResource(R.drawable.open_dot);
                dot4.setImageResource(R.drawable.open_dot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
        }
        if (enteredPin.length() == 3) {
            try {
                dot1.setImageResource(R.drawable.feel_dot);
                dot2.setImageResource(R.drawable.feel_dot);
                dot3.setImageResource(R.drawable.feel_dot);
                dot4.setImageResource(R.drawable.open_dot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }

        }
        // Only the fourth digit moves the flow on. The confirm screen receives the PIN under "Pin"
        // and the from_main flag, and its result comes back to onActivityResult under request code
        // 58.
        if (enteredPin.length() == 4) {
            try {
                dot1.setImageResource(R.drawable.feel_dot);
                dot2.setImageResource(R.drawable.feel_dot);
                dot3.setImageResource(R.drawable.feel_dot);
                dot4.setImageResource(R.drawable.feel_dot);
            } catch (Exception ex) {
                this.enteredPin = "";
                updatePinDots(this.enteredPin);
            }
            Intent in = new Intent(SetPinLockActivity.this, ConfirmPinLockActivity.class);
            Bundle b = new Bundle();
            b.putString("Pin", enteredPin);
            b.putBoolean("from_main", fromMain);
            in.putExtras(b);
            startActivityForResult(in, 58);
        }
    }

    /**
     * Removes the final character with substring and redraws. For "123" the field becomes "12" and
     * two dots stay filled. An empty PIN returns with nothing changed.
     */
    public void deleteLastDigit(String current) {
        // Logs the length before deletion at error level under the tag clear.
        Log.e("clear", "" + current.length());
        if (current.length() == 0) {
            return;
        }
        if (current.length() == 1) {
            enteredPin = current.substring(0, current.length() - 1);
            updatePinDots(enteredPin);
            return;

        }
        if (current.length() == 2) {
            enteredPin = current.substring(0, current.length() - 1);
            updatePinDots(enteredPin);
            return;

        }
        if (current.length() == 3) {
            enteredPin = current.substring(0, current.length() - 1);
            updatePinDots(enteredPin);
            return;

        }
        // Going from four digits to three shows three filled dots. Confirmation was started when
        // the fourth digit arrived, so it is not started again here.
        if (current.length() == 4) {
            enteredPin = current.substring(0, current.length() - 1);
            updatePinDots(enteredPin);

        }
    }

    /**
     * Used by the clear key; redrawing from an empty string sets all four dots to open.
     */
    public void clearPin() {
        enteredPin = "";
        updatePinDots(enteredPin);
    }

    /**
     * Looks up every keypad cell, the passcode container and the four dots. It has to run after
     * setContentView, because until then findViewById cannot find these views.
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
        dot1 = (ImageView) findViewById(R.id.img_dot1);
        dot2 = (ImageView) findViewById(R.id.img_dot2);
        dot3 = (ImageView) findViewById(R.id.img_dot3);
        dot4 = (ImageView) findViewById(R.id.img_dot4);

        // Themes the digit cells before the listeners are attached, and both steps need every cell
        // field already assigned.
        setNumberButtonBackgrounds();
        setClickListeners();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The confirm screen and the existing-PIN check both use request code 58, so success from
        // either closes this screen with RESULT_OK. Any other result leaves this screen open.
        if (requestCode == 58 & resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back ends with RESULT_CANCELED, so the caller can tell it from a confirmed PIN.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The last click sound is released with the screen.
        if (clickSound != null) {
            clickSound.release();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-screen is set before any content view, so the keypad appears without the status
        // bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // Defaults to false when the extra is absent, so a caller that omits it gets the
        // existing-PIN check whenever a PIN is stored.
        fromMain = getIntent().getBooleanExtra("from_main", false);
        // A PIN already exists and we were not opened from the main screen: ask for it first
        if (!PinPrefs.getString(this, "pin").equals("") && !fromMain) {
            launchPinLock();
        } else {
            // No stored PIN, or opened from the main screen: the keypad is shown so a new PIN can
            // be entered.
            setContentView(R.layout.activity_set_confirm_pin_activity);

            initViews();

            // If the stored theme_type differs from this package name, the stored digit_bg
            // drawable is applied directly. If they match, a missing digit_bg falls back to
            // applock_0; otherwise the stored drawable is set through setBackgroundDrawable.
            if (!PinPrefs.getString(getApplicationContext(), "theme_type").equals(getPackageName())) {
                passcodeLayout.setBackground(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
            } else if (PinPrefs.getDrawable(getApplicationContext(), "digit_bg") == null) {
                passcodeLayout.setBackgroundResource(R.drawable.applock_0);
            } else {
                passcodeLayout.setBackgroundDrawable(PinPrefs.getDrawable(getApplicationContext(), "digit_bg"));
            }
        }
    }

    /**
     * Chooses the lock screen from the stored login_type. Values 0 and 1 both open
     * PinLockActivity, built from the activity or from the application context. Any other value
     * returns without launching anything.
     */
    public void launchPinLock() {
        Intent intent;
        if (PinPrefs.getInt(getApplicationContext(), "login_type") == 0) {
            intent = new Intent(this, PinLockActivity.class);
        } else if (PinPrefs.getInt(getApplicationContext(), "login_type") == 1) {
            intent = new Intent(getApplicationContext(), PinLockActivity.class);
        } else {
            return;
        }
        // Marks the request as coming from the app and passes this package name under Packagename.
        intent.putExtra("from_app", true);
        intent.putExtra("Packagename", getPackageName());
        // Uses the same request code 58 as confirmation, so a successful unlock reaches the same
        // RESULT_OK branch in onActivityResult and closes this screen.
        startActivityForResult(intent, 58);
    }

    /**
     * Only when the stored valid_teme int is 0 do the ten digit cells get the number_press
     * background; any other value leaves the layout's own backgrounds. This method never changes
     * backspace or clear.
     */
    public void setNumberButtonBackgrounds() {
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
