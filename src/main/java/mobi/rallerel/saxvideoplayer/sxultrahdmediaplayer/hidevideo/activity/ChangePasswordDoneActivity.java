/*
 * Has no layout. It does all its work in onCreate and finishes at once, so the user sees only the
 * toast and the caller gets the result.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity;

import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

/**
 * Saves the PIN chosen after a reset (extras "pin" and "type"), says so and answers RESULT_OK.
 */
public class ChangePasswordDoneActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PinPrefs.save(this, "pin", getIntent().getStringExtra("pin"));
        // The "type" extra arrives as a string and is stored as an int under "login_type". A
        // missing or non-numeric value makes parseInt throw.
        PinPrefs.save(this, "login_type", Integer.parseInt(getIntent().getStringExtra("type")));
        Toast.makeText(this, R.string.pin_changed, Toast.LENGTH_SHORT).show();
        setResult(RESULT_OK);
        finish();
    }
}
