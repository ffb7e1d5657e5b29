/*
 * Lets this device act as a remote ballot controller through Firebase Realtime Database. It
 * creates a random numeric key, stores it locally through SP and as a node under SP.DATAKEY, and
 * writes an FbVote(true) to that node to allow voting. setListener keeps one persistent listener
 * on the node and drives the ballot button from its isBallotEnable child: the button is disabled
 * while the flag is not false and re-enabled once it reads false. The saved key is the shared
 * state, and an empty string means no key; generate, show, delete and the ballot button all read
 * it from SP. The listener and the ad view are released in onDestroy.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.FbVote;
import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.app.Dialog;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.security.SecureRandom;

public class FbControllerActivity extends BaseActivity {
    FirebaseDatabase database;
    DatabaseReference myRef;
    /**
     * keyRef and keyListener hold the pair last attached by setListener, so that pair can be
     * removed later; both stay null until a key is listened to.
     */
    DatabaseReference keyRef;
    ValueEventListener keyListener;
    TextView tv_key;
    Button bt_generatekey, bt_ballot_controller;
    /**
     * Shared by showKey's delayed clears; the no-argument Handler is bound to the thread that
     * creates the activity.
     */
    Handler handler = new Handler();
    AdView adView;
    private final SecureRandom secureRandom = new SecureRandom();

    /**
     * Builds a 13-digit decimal string with no leading zero. The first digit is 1 + nextInt(9), so
     * 1 to 9, and the loop for i = 1..12 adds twelve digits from 0 to 9. A first draw of 4
     * followed by twelve zeros gives "5000000000000", and every key lies between 1000000000000 and
     * 9999999999999.
     */
    private String newControllerKey() {
        StringBuilder sb = new StringBuilder();
        sb.append(1 + secureRandom.nextInt(9));
        for (int i = 1; i < 13; i++) {
            sb.append(secureRandom.nextInt(10));
        }
        return sb.toString();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fb_controller);
        database = FirebaseDatabase.getInstance();
        myRef = database.getReference(SP.DATAKEY);

        tv_key = findViewById(R.id.tv_key);

        bt_generatekey = findViewById(R.id.bt_generate_key);
        bt_generatekey.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (Utility.isNetworkAvailable(FbControllerActivity.this)) {
                    try {
                        // The new node starts as FbVote(false) before the key is saved locally, so
                        // setListener below finds the key in SP and listens to the node just
                        // written.
                        String key = newControllerKey();

                        myRef.child(key).setValue(new FbVote(false));
                        SP.saveControllerKey(FbControllerActivity.this, key);
                        // The screen switches to the key-owning state at once and does not wait
                        // for the database write to finish.
                        bt_generatekey.setVisibility(View.INVISIBLE);
                        bt_ballot_controller.setEnabled(true);
                        bt_ballot_controller.setText("Ballot Controller.\nAllow voting");
                        setListener();
                        showKey();
                    } catch (Exception e) {
                        e.printStackTrace();
                        SP.saveControllerKey(FbControllerActivity.this, "");
                        bt_generatekey.setVisibility(View.VISIBLE);
                    }
                } else {
                    Toast.makeText(FbControllerActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });
        findViewById(R.id.bt_see_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showKey();
            }
        });
        findViewById(R.id.bt_delete_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // delete only opens the confirmation dialog, so the shown key is blanked right
                // away, whether the user then confirms or cancels.
                delete();
                tv_key.setText("");
            }
        });
        findViewById(R.id.bt_help_key).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showHelp();
            }
        });

        bt_ballot_controller = findViewById(R.id.bt_ballot_controller);
        bt_ballot_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String key = SP.getControllerKey(FbControllerActivity.this);
                if (Utility.isNetworkAvailable(FbControllerActivity.this)) {
                    // With an empty saved key the click does nothing, and no toast is shown.
                    if (!TextUtils.isEmpty(key)) {
                        // Writing FbVote(true) opens the ballot. The single-value read that
                        // follows disables the button and shows "wait", and the persistent
                        // listener from setListener sees the same write.
                        myRef.child(key).setValue(new FbVote(true));

                        myRef.child(key).addListenerForSingleValueEvent(new ValueEventListener() {
                            @Override
                            public void onDataChange(DataSnapshot snapshot) {
                                bt_ballot_controller.setEnabled(false);
                                bt_ballot_controller.setText("wait");
                                myRef.removeEventListener(this);
                            }

                            @Override
                            public void onCancelled(DatabaseError error) {
                                // If the read is cancelled, the button is re-enabled so the
                                // controller can try again.
                                bt_ballot_controller.setEnabled(true);
                                bt_ballot_controller.setText("Ballot Controller.\nAllow voting");
                            }
                        });
                    }
                } else {
                    Toast.makeText(FbControllerActivity.this, "No internet connection", Toast.LENGTH_SHORT).show();
                }
            }
        });

        FrameLayout ad_view_con = findViewById(R.id.fl_ad);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ad_view_con.addView(adView);
        adView.loadAd();

        // The button starts disabled until the persistent listener reports isBallotEnable as
        // false. With no saved key, setListener returns at once and the button stays disabled
        // while the generate button remains visible.
        bt_ballot_controller.setEnabled(false);
        bt_ballot_controller.setText("wait");
        setListener();
    }

    @Override
    protected void onDestroy() {
        // Detaching the persistent listener here stops its callbacks from touching this activity's
        // views after it is gone.
        if (keyRef != null) {
            keyRef.removeEventListener(keyListener);
        }
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

    }

    /**
     * Hides the generate button and attaches the persistent listener for the saved key. It changes
     * nothing when no key is saved. When offline it only shows a toast, and any earlier listener
     * stays in place.
     */
    public void setListener() {
        String key = SP.getControllerKey(FbControllerActivity.this);
        if (!TextUtils.isEmpty(key)) {
            bt_generatekey.setVisibility(View.INVISIBLE);
            if (Utility.isNetworkAvailable(FbControllerActivity.this)) {
                // One listener at a time: a new key's listener replaces the old key's.
                if (keyRef != null) {
                    keyRef.removeEventListener(keyListener);
                }
                keyRef = myRef.child(key);
                // addValueEventListener returns the listener it was given, so keyListener is the
                // exact object to remove later.
                keyListener = keyRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {

                        Log.e("data", snapshot.toString());
                        try {
                            // If the node or its isBallotEnable child is missing, getValue() gives
                            // null and the equals call throws into the catch below, leaving the
                            // button as it was. This is the case after delete removes the node.
                            if (snapshot.child("isBallotEnable").getValue().equals(false)) {

                                Handler handler = new Handler();
                                handler.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        handler.removeCallbacks(this);
                                        bt_ballot_controller.setEnabled(true);
                                        bt_ballot_controller.setText("Ballot Controller.\nAllow voting");
                                    }
                                }, 500);
                            } else {
                                // Any value other than false, true included, disables the button
                                // at once, while false re-enables it only after a 500 ms delay.
                                bt_ballot_controller.setEnabled(false);
                                bt_ballot_controller.setText("wait");
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError error) {

                    }
                });
            } else {
                Toast.makeText(this, "No internet connection", Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * The confirmation dialog is not cancelable, so only its two buttons close it.
     */
    public void delete() {
        Dialog delete_dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        delete_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        delete_dialog.setCancelable(false);
        delete_dialog.setContentView(R.layout.dialog);
        TextView textView = delete_dialog.findViewById(R.id.tv);
        textView.setText("If you delete this key then you can't control the ballot button of voting app which you controlling now.\n\nSure to delete?");

        Button bt_yes = delete_dialog.findViewById(R.id.v_positive);
        Button bt_No = delete_dialog.findViewById(R.id.v_negative);
        bt_No.setText("Cancel");
        bt_yes.setText("DELETE");

        bt_yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirming removes the node only when a key is saved, then clears the key
                // locally and returns the screen to the no-key state. The listener from
                // setListener stays attached to the removed node until it is replaced or detached
                // in onDestroy.
                if (!TextUtils.isEmpty(SP.getControllerKey(FbControllerActivity.this)))
                    myRef.child(SP.getControllerKey(FbControllerActivity.this)).removeValue();
                SP.saveControllerKey(FbControllerActivity.this, "");
                bt_generatekey.setVisibility(View.VISIBLE);
                bt_ballot_controller.setEnabled(false);
                bt_ballot_controller.setText("wait");
                delete_dialog.dismiss();
                Toast.makeText(FbControllerActivity.this, "Key deleted", Toast.LENGTH_SHORT).show();
            }
        });
        bt_No.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete_dialog.dismiss();
            }
        });
        delete_dialog.show();
    }

    /**
     * Shows the saved key for 10 seconds (10000 ms) and then blanks it. Each call posts its own
     * clear, so pressing at 0 s and again at 6 s blanks the text at 10 s, only 4 s after the
     * second press.
     */
    public void showKey() {
        if (!TextUtils.isEmpty(SP.getControllerKey(FbControllerActivity.this))) {
            tv_key.setText(SP.getControllerKey(FbControllerActivity.this));
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tv_key.setText("");
                    handler.removeCallbacks(this);
                }
            }, 10000);
        } else {
            Utility.showToast("You have not set any key yet", false);
        }
    }

    /**
     * The help dialog is cancelable, so Back closes it as well as its OK button.
     */
    public void showHelp() {
        Dialog helpDialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        helpDialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        helpDialog.setCancelable(true);
        helpDialog.setContentView(R.layout.dialog_controll_help);
        helpDialog.findViewById(R.id.bt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                helpDialog.dismiss();
            }
        });
        helpDialog.show();
    }
}
