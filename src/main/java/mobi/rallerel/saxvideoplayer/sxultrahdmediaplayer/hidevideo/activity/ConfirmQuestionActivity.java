/*
 * Collects a security question and answer once a PIN has been chosen, stores them through
 * PinPrefs, and then opens VideoLockFragment for result under request code 1010. Done needs a
 * non-empty answer. On API 21 and above it also needs usage access, unless the device name
 * contains "lg" but not "nexus". If access is missing, a dialog points to the system settings and
 * the flow stops. The question and answer are saved before that check, but the PIN and login type
 * are saved only on a path that goes on to open the lock screen. Back or the back image ends this
 * screen with RESULT_CANCELED.
 */
package mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.activity;

import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Process;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.R;
import mobi.rallerel.saxvideoplayer.sxultrahdmediaplayer.hidevideo.utils.PinPrefs;

public class ConfirmQuestionActivity extends AppCompatActivity {

    /**
     * Bound in onCreate; the Done handler reads the typed answer and the selected question text
     * from these.
     */
    EditText answerEditText;
    ImageView doneImage;
    Spinner questionSpinner;

    // True when the app has been granted usage access.
    public static boolean checkUsageStatsPermission(Context context) {
        // checkOpNoThrow returns a mode instead of throwing, and only MODE_ALLOWED counts as
        // granted, so MODE_DEFAULT and MODE_IGNORED both read as false.
        return ((AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE)).checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName()) == AppOpsManager.MODE_ALLOWED;
    }

    /**
     * The turn-on view opens the system usage access settings and the cancel view only closes the
     * dialog. Nothing here checks the permission again afterwards, so the user has to press Done
     * once more after granting access.
     */
    public void showPermissionDialog() {
        View dialogView = LayoutInflater.from(this).inflate(R.layout.layout_permission, null);
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(this);
        builder.setView(dialogView);
        final androidx.appcompat.app.AlertDialog dialog = builder.create();
        TextView textView = (TextView) dialogView.findViewById(R.id.tvcancel);
        dialogView.findViewById(R.id.ivTurnOn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
                dialog.dismiss();
            }
        });
        textView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The lock screen reports RESULT_OK when backed out of, so returning from it also closes this
     * screen with the same result.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1010 is the request code used below to open VideoLockFragment. Any other code or result
        // leaves this screen open.
        if ((requestCode == 1010) & (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
    }

    /**
     * Back reports RESULT_CANCELED, so the caller can tell an abandoned setup from a finished one.
     */
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.activity_confirm_question);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The back image goes through the same back path as the hardware key, so both report
        // RESULT_CANCELED.
        findViewById(R.id.imgBack).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });
        this.questionSpinner = (Spinner) findViewById(R.id.spinner_question);
        this.answerEditText = (EditText) findViewById(R.id.etAnswer);
        this.doneImage = (ImageView) findViewById(R.id.tvDone);
        // The questions come from the array_question resource. The text of the selected item is
        // stored later, not its index.
        String[] stringArray = getResources().getStringArray(R.array.array_question);
        ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, stringArray);
        arrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        this.questionSpinner.setAdapter(arrayAdapter);
        // Selections are ignored here; the current choice is read only when Done is pressed.
        this.questionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
            }

            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        this.doneImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Only the exact empty string is rejected, so an answer made only of spaces is
                // accepted and stored as typed.
                if (ConfirmQuestionActivity.this.answerEditText.getText().toString().equals("")) {
                    Toast.makeText(ConfirmQuestionActivity.this.getApplicationContext(), "Please enter security question answer..", Toast.LENGTH_SHORT).show();
                } else if (Build.VERSION.SDK_INT >= 21) {
                    // Manufacturer and model are joined and lowercased for the substring tests
                    // that follow. For example, "LGE Nexus 5" contains both "lg" and "nexus", so
                    // it reaches the branch that still checks usage access.
                    String device = Build.MANUFACTURER + " " + Build.MODEL;
                    // Saved before the permission test, so the question and answer stay stored
                    // even when the dialog stops the flow.
                    PinPrefs.save(ConfirmQuestionActivity.this.getApplicationContext(), "security_answer", ConfirmQuestionActivity.this.answerEditText.getText().toString());
                    PinPrefs.save(ConfirmQuestionActivity.this.getApplicationContext(), "security_question", ConfirmQuestionActivity.this.questionSpinner.getSelectedItem().toString());
                    // LG devices other than Nexus skip the usage access check
                    if (!device.toLowerCase().contains("LG".toLowerCase())) {
                        if (!ConfirmQuestionActivity.checkUsageStatsPermission(ConfirmQuestionActivity.this.getApplicationContext())) {
                            ConfirmQuestionActivity.this.showPermissionDialog();
                        } else {
                            // The PIN is taken from the "Pin" extra of the launching intent and
                            // stored with login_type 0 just before the lock screen opens.
                            PinPrefs.save(ConfirmQuestionActivity.this, "pin", ConfirmQuestionActivity.this.getIntent().getExtras().getString("Pin"));
                            PinPrefs.save(ConfirmQuestionActivity.this, "login_type", 0);
                            ConfirmQuestionActivity.this.startActivityForResult(new Intent(ConfirmQuestionActivity.this, VideoLockFragment.class), 1010);
                        }
                    } else if (!device.toLowerCase().contains("Nexus".toLowerCase())) {
                        PinPrefs.save(ConfirmQuestionActivity.this, "pin", ConfirmQuestionActivity.this.getIntent().getExtras().getString("Pin"));
                        PinPrefs.save(ConfirmQuestionActivity.this, "login_type", 0);
                        ConfirmQuestionActivity.this.startActivityForResult(new Intent(ConfirmQuestionActivity.this, VideoLockFragment.class), 1010);
                    } else if (!ConfirmQuestionActivity.checkUsageStatsPermission(ConfirmQuestionActivity.this.getApplicationContext())) {
                        ConfirmQuestionActivity.this.showPermissionDialog();
                    } else {
                        PinPrefs.save(ConfirmQuestionActivity.this, "pin", ConfirmQuestionActivity.this.getIntent().getExtras().getString("Pin"));
                        PinPrefs.save(ConfirmQuestionActivity.this, "login_type", 0);
                        ConfirmQuestionActivity.this.startActivityForResult(new Intent(ConfirmQuestionActivity.this, VideoLockFragment.class), 1010);
                    }
                } else {
                    PinPrefs.save(ConfirmQuestionActivity.this, "pin", ConfirmQuestionActivity.this.getIntent().getExtras().getString("Pin"));
                    PinPrefs.save(ConfirmQuestionActivity.this, "login_type", 0);
                    ConfirmQuestionActivity.this.startActivityForResult(new Intent(ConfirmQuestionActivity.this, VideoLockFragment.class), 1010);
                }
            }
        });
    }

    /**
     * Request code 124 is consumed with no action. Every other code is passed on to the
     * superclass.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != 124) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
