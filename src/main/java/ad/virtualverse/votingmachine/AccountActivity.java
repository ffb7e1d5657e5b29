/*
 * Lets the user create, replace or delete the admin email and password kept in the local database,
 * and shows a banner ad. On creation it reads the "nacount" extra; when that is "1" the email
 * field is prefilled from the database. The save button runs its checks in a fixed order and stops
 * at the first failure. A positive result from mdb.setAdmin opens a success dialog and updates two
 * preference flags. The delete button opens a confirmation dialog only when an admin row exists.
 * The ad view is created in onCreate and destroyed in onDestroy.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.android.material.textfield.TextInputEditText;

public class AccountActivity extends BaseActivity {
    /**
     * Local database helper used by the prefill, save, count and delete steps.
     */
    MyDataBase mdb;
    String nacount;
    TextInputEditText et_email, et_password, et_cpassword;
    Button bt_save_account;
    AdView adView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account);
        mdb = new MyDataBase(this);

        nacount = getIntent().getExtras().getString("nacount");

        et_email = findViewById(R.id.etAccountEmail);
        et_password = findViewById(R.id.etPassword);
        et_cpassword = findViewById(R.id.etConfirmPassword);
        bt_save_account = findViewById(R.id.bt_account_save);

        // Only the exact value "1" prefills the email; any other value leaves the field empty.
        if (nacount.equals("1")) {
            et_email.setText(mdb.getEmail());
        }

        bt_save_account.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Checks run in order: email, then password lengths, then match. With password
                // "abcd" and confirm "abc" the length check fails first (3 < 4), so the mismatch
                // message is never shown.
                if (TextUtils.isEmpty(et_email.getText()) || !Utility.isValidGmail(et_email.getText()
                        .toString())) {

                    Utility.showToast("Email not valid!", false);

                } else if (et_cpassword.getText().toString().length() < 4 || et_password.getText()
                        .length() < 4) {

                    Utility.showToast("Password must be at least 4 character long", false);

                } else if (!et_cpassword.getText().toString()
                        .equals(et_password.getText().toString())) {

                    Utility.showToast("Password does not match", false);

                } else if (mdb.setAdmin(Utility.getDateTime(), et_email.getText()
                        .toString(), et_cpassword.getText().toString()) > 0) {

                    showSuccessfull();
                    // These run right after show() returns, before the user taps OK, because a
                    // Dialog does not block.
                    SP.setLocalAccountUpdated(AccountActivity.this, false);
                    SP.saveIsLostPasswordShown(AccountActivity.this,true);
                } else {

                    Utility.showToast("Something wrong, Account not set", false);
                }
            }
        });

        findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHelp();
            }
        });


        findViewById(R.id.bt_delete_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With no admin row the tap does nothing, so the confirmation dialog only appears
                // when there is something to delete.
                if (mdb.countAdmin() > 0) {
                    deleteAccountDialog();
                }
            }
        });

        FrameLayout fl_ad = findViewById(R.id.fl_ad);
        // Creates a 50dp-high banner, adds it to the fl_ad frame and starts loading it at once.
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        fl_ad.addView(adView);
        adView.loadAd();
    }


    /**
     * Full-screen, non-cancelable message dialog with only the positive button shown. OK closes
     * this screen and, if the "from" extra equals "controlled" ignoring case, opens
     * SetControlledActivity.
     */
    public void showSuccessfull() {


        final Dialog dialog = new Dialog(AccountActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView tv = dialog.findViewById(R.id.tv);
        tv.setText("it's protected by password");

        TextView tv_neutral = dialog.findViewById(R.id.v_positive);
        tv_neutral.setText("OK");
        tv_neutral.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // finish() only marks the activity to close, so the startActivity call below in
                // the same callback still runs.
                finish();
                if (getIntent().hasExtra("from") && getIntent().getStringExtra("from").equalsIgnoreCase("controlled")) {
                    Intent intent = new Intent(AccountActivity.this, SetControlledActivity.class);
                    startActivity(intent);
                }
            }
        });

        View tv_nu = dialog.findViewById(R.id.v_negative);
        tv_nu.setVisibility(View.GONE);

        dialog.show();
    }

    /**
     * Confirmation dialog that can only be closed with its buttons. Delete removes the admin
     * through mdb.deleteAdmin and closes the screen, while Cancel only dismisses the dialog.
     */
    public void deleteAccountDialog() {

        final Dialog dialog = new Dialog(AccountActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));

        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView tv = dialog.findViewById(R.id.tv);
        tv.setText("Delete account ?");

        TextView tv_positive = dialog.findViewById(R.id.v_positive);
        TextView tv_negative = dialog.findViewById(R.id.v_negative);
        tv_negative.setText("Cancel");

        tv_positive.setText("Delete");
        tv_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                mdb.deleteAdmin();
                dialog.dismiss();

                finish();
            }
        });

        tv_negative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }


    /**
     * Help dialog with bilingual text. It is left cancelable, and the scrolling movement method
     * lets long text scroll inside the TextView.
     */
    public void showHelp() {

        final Dialog dialog = new Dialog(AccountActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));

        dialog.setContentView(R.layout.dialog_info);

        TextView tv = dialog.findViewById(R.id.tv);
        tv.setMovementMethod(new ScrollingMovementMethod());
        tv.setText("If you want to organize election in school or organization then to protect voting" +
                " data you must set password, so that no one can delete candidate's or voting data.\n" +
                "Only you will have access to set or delete candidate, close voting, print result etc.\n\n" +
                "यदि आप स्कूल या संगठन में चुनाव का आयोजन करना चाहते हैं तो मतदान डेटा की सुरक्षा के लिए आपको पासवर्ड सेट करना होगा, ताकि कोई भी उम्मीदवार या मतदाता डेटा " +
                "को नष्ट न कर सके।\n" +
                "केवल आपके पास उम्मीदवार को सेट करने या हटाने, मतदान, प्रिंट परिणाम आदि की पहुंच होगी।");

        View Ok = dialog.findViewById(R.id.bt_ok);

        Ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    @Override
    protected void onDestroy() {
        // adView is null if onCreate did not reach the ad setup.
        if (adView != null)
            adView.destroy();

        super.onDestroy();
    }
}
