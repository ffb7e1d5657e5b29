/*
 * Links this device, as a controlled voting machine, to a controller key stored in Firebase
 * Realtime Database under SP.DATAKEY. The OK handler first checks for network, a non-empty key and
 * a key that differs from this device's own controller key. It then reads that key's child once
 * and, if the child exists, saves it as the control key, hides the input and shows a confirmation
 * that leads to MainActivity. Remove Control clears the saved key and shows the input again, and
 * onStart hides the input whenever a control key is already saved; a banner ad is shown and
 * destroyed with the activity.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseException;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

public class SetControlledActivity extends BaseActivity {
    FirebaseDatabase database;
    /**
     * Root reference at SP.DATAKEY; each existing controller key is a child directly under it.
     */
    DatabaseReference myRef;
    EditText et_key;
    Button bt_okey;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_controlled);
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference(SP.DATAKEY);
        et_key = findViewById(R.id.et_key_controlled);
        bt_okey = findViewById(R.id.bt_okey_controlled);
        bt_okey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The key is read when the button is pressed, so the text is checked exactly as
                // typed.
                String skey = et_key.getText().toString();
                if (Utility.isNetworkAvailable(SetControlledActivity.this)) {
                    if (!TextUtils.isEmpty(skey)) {
                        // Compares against getControllerKey, this device's own controller key,
                        // which is a different stored value from the control key that
                        // getControlKey and saveControlKey handle.
                        if (!skey.equals(SP.getControllerKey(SetControlledActivity.this))) {
                            // Reads the key's child once to check whether that controller exists.
                            // Nothing is written to the database here. A key that is no valid
                            // database path (such as one with a '.') can't exist.
                            final DatabaseReference keyRef;
                            try {
                                keyRef = myRef.child(skey);
                            } catch (DatabaseException e) {
                                Utility.showToast("This key not exist.\nEnter correct controller key", false);
                                return;
                            }
                            keyRef.addListenerForSingleValueEvent(new ValueEventListener() {
                                @Override
                                public void onDataChange(DataSnapshot dataSnapshot) {
                                    Log.e("akm", "key exists: " + dataSnapshot.exists());
                                    if (dataSnapshot.exists()) {
                                        // Saving the key and hiding the input and button means a
                                        // key cannot be linked twice from this screen.
                                        SP.saveControlKey(SetControlledActivity.this, skey);
                                        et_key.setVisibility(View.INVISIBLE);
                                        bt_okey.setVisibility(View.INVISIBLE);
                                        showSuccessfullControlled();
                                    } else {
                                        Utility.showToast("This key not exist.\nEnter correct controller key", false);
                                    }
                                    myRef.removeEventListener(this);
                                }

                                @Override
                                public void onCancelled(DatabaseError databaseError) {
                                    // If the read is cancelled or denied, any saved control key is
                                    // cleared and the input is shown again, so the device is left
                                    // unlinked.
                                    SP.saveControlKey(SetControlledActivity.this, "");
                                    et_key.setVisibility(View.VISIBLE);
                                    bt_okey.setVisibility(View.VISIBLE);
                                }
                            });

                        } else {
                            Utility.showToast("This key exist in this device, controller and controlled voting machine must be different device", false);
                        }
                    } else {
                        Utility.showToast("Please Enter Controller key", false);
                    }
                } else {
                    Utility.showToast("No internet connection", false);
                }
            }
        });
        findViewById(R.id.bt_remove_control).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                removeControl();
            }
        });
        findViewById(R.id.bt_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });
        //ad
        adView = new AdView(this,
                "YOUR_BANNER_PLACEMENT_ID",
                AdSize.BANNER_HEIGHT_50);
        ((FrameLayout) findViewById(R.id.fl_ad)).addView(adView);
        // Request an ad
        adView.loadAd();
    }

    //    banner ad
    AdView adView;

    /**
     * Cancelable dialog showing the help layout; its OK button only closes it.
     */
    public void showHelp() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_controll_help);
        dialog.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * Not cancelable, so only OK or the negative button closes it. OK stores an empty control key,
     * which onStart treats as not linked, and shows the input again; nothing is changed in
     * Firebase.
     */
    public void removeControl() {
        final Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = dialog.findViewById(R.id.tv);
        tv.setText("Sure to remove control from this ?");
        TextView tvPositive = dialog.findViewById(R.id.v_positive);
        tvPositive.setText("OK");
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SP.saveControlKey(SetControlledActivity.this, "");
                et_key.setVisibility(View.VISIBLE);
                bt_okey.setVisibility(View.VISIBLE);
                dialog.dismiss();
                Utility.showToast("control removed.", false);
            }
        });
        dialog.findViewById(R.id.v_negative).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The negative button is hidden, so OK is the only way out. It finishes this screen before
     * starting MainActivity, so Back does not return here.
     */
    public void showSuccessfullControlled() {
        final Dialog dialog = new Dialog(SetControlledActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);
        TextView tv = dialog.findViewById(R.id.tv);
        tv.setText("Done. \nIts ballot button is controlled by other device!");
        TextView tvPositive = dialog.findViewById(R.id.v_positive);
        tvPositive.setText("OK");
        tvPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
                Intent toMain = new Intent(SetControlledActivity.this, MainActivity.class);
                startActivity(toMain);
            }
        });
        dialog.findViewById(R.id.v_negative).setVisibility(View.GONE);
        dialog.show();

    }

    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy so it does not outlive the activity.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();
        // onStart runs every time the screen becomes visible, so a saved control key keeps the
        // input hidden; an empty key leaves the views as they are.
        if (!TextUtils.isEmpty(SP.getControlKey(this))) {
            et_key.setVisibility(View.INVISIBLE);
            bt_okey.setVisibility(View.INVISIBLE);
        }
    }
}
