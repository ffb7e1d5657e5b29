/*
 * Home screen that routes to the voting, account, remote-controller, controlled-by-other and info
 * screens, gating some of them. Voting needs every runtime permission in a list built for the
 * device's API level. Once an admin exists, the account and controlled-by-other screens first ask
 * for the admin password stored in MyDataBase. SP flags make the welcome dialog and the
 * stored-credentials note appear once, and record whether a one-shot Volley login has synced the
 * local account. onStart tints the buttons from the stored control key each time the screen
 * starts.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.model.UserModel;
import ad.virtualverse.votingmachine.other.C;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.json.JSONObject;

public class HomeActivity extends BaseActivity {
    TextView bt_evm;
    TextView bt_contolled_by_other;

    /**
     * Runtime permissions that must be granted before voting; onCreate fills this list by API
     * level before any click can read it.
     */
    ArrayList<String> permissions = new ArrayList<>();
    /**
     * Request code sent with the permission request so that a result can be matched to it.
     */
    public static final int REQUEST_ID_MULTIPLE_PERMISSIONS = 100;

    private AdView adView;
    /**
     * Built once by setPopUpWindow in onCreate and reused for every menu tap.
     */
    PopupWindow mypopupWindow;
    MyDataBase mdb;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        bt_evm = findViewById(R.id.bt_evm);

        permissions.add(Manifest.permission.ACCESS_NETWORK_STATE);
        permissions.add(Manifest.permission.CAMERA);
        // Storage permissions differ by API level: WRITE_EXTERNAL_STORAGE up to P (28),
        // READ_MEDIA_IMAGES plus POST_NOTIFICATIONS from TIRAMISU (33), and READ_EXTERNAL_STORAGE
        // below 33. On API 30 the list ends as network state, camera and read external storage,
        // while on API 28 or 34 it has four entries.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            permissions.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissions.add(Manifest.permission.READ_MEDIA_IMAGES);
            permissions.add(Manifest.permission.POST_NOTIFICATIONS);
        } else {
            permissions.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }

        mdb = new MyDataBase(this);

        bt_evm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // When a permission is missing, the check requests the whole list and this click
                // returns without opening MainActivity, so the user taps again after granting.
                if (checkAndRequestPermissions()) {
                    Intent intent = new Intent(HomeActivity.this, MainActivity.class);
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.bt_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With an admin account present, the account screen sits behind the password
                // dialog; with none, it opens directly with "nacount" set to "0".
                if (mdb.countAdmin() > 0) {
                    Dialog pass_dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
                    pass_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.parseColor("#33000000")));
                    pass_dialog.setContentView(R.layout.dialog_account_password);
                    EditText et = pass_dialog.findViewById(R.id.et_account_old_pass);

                    // Asks for the keyboard to show with the dialog; any exception is only logged
                    // and the dialog still opens.
                    try {
                        pass_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pass_dialog.findViewById(R.id.bt_acount_pass_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String entered_pass = et.getText().toString();

                            // The entered text must equal the stored password exactly, with no
                            // trimming. A match opens AccountActivity with "nacount" set to "1". A
                            // mismatch shows a toast and closes the dialog, so the user must tap
                            // the button again.
                            if (mdb.getPassword().equals(entered_pass)) {
                                pass_dialog.dismiss();

                                Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
                                intent.putExtra("nacount", "1");
                                startActivity(intent);
                            } else {
                                Utility.showToast("Wrong password", false);
                                pass_dialog.dismiss();
                            }
                        }
                    });
                    pass_dialog.show();
                } else {
                    Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
                    intent.putExtra("nacount", "0");
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.bt_controller).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The remote controller screen has no password gate.
                Intent intent = new Intent(HomeActivity.this, FbControllerActivity.class);
                startActivity(intent);
            }
        });

        bt_contolled_by_other = findViewById(R.id.bt_online_controlled);
        bt_contolled_by_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Same password gate as the account button. Without an admin, it sends the user to
                // create one and tags the intent with "from" set to "controlled".
                if (mdb.countAdmin() > 0) {
                    Dialog pass_dialog = new Dialog(HomeActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
                    pass_dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                    pass_dialog.setContentView(R.layout.dialog_account_password);
                    EditText et = pass_dialog.findViewById(R.id.et_account_old_pass);
                    TextInputLayout til = pass_dialog.findViewById(R.id.til_password_dialog);

                    try {
                        pass_dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // The hint of the shared layout is overridden only here; the account button's
                    // dialog keeps the layout's own hint.
                    til.setHint("Enter Password");

                    pass_dialog.findViewById(R.id.bt_acount_pass_dialog_ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String entered_pass = et.getText().toString();

                            if (mdb.getPassword().equals(entered_pass)) {
                                pass_dialog.dismiss();

                                Intent intent = new Intent(HomeActivity.this, SetControlledActivity.class);
                                startActivity(intent);
                            } else {
                                Utility.showToast("Wrong password", false);
                                pass_dialog.dismiss();
                            }
                        }
                    });
                    pass_dialog.show();
                } else {
                    Utility.showToast("Set admin account and password first\nfor security of this page", false);
                    Intent intent = new Intent(HomeActivity.this, AccountActivity.class);
                    intent.putExtra("nacount", "0");
                    intent.putExtra("from", "controlled");
                    startActivity(intent);
                }
            }
        });

        findViewById(R.id.bt_info).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(HomeActivity.this, InfoActivity.class);
                startActivity(intent);
            }
        });

        // The ad SDK is initialized before the banner below is created and loaded.
        AudienceNetworkAds.initialize(this);
        FrameLayout ad_view_con = findViewById(R.id.fl_ad);
        adView = new AdView(this, "YOUR_PLACEMENT_ID", AdSize.BANNER_HEIGHT_50);
        ad_view_con.addView(adView);
        adView.loadAd();

        findViewById(R.id.iv_menues).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // mypopupWindow is set by the time this runs, because setPopUpWindow is called
                // later in this same onCreate, before any tap can be handled.
                mypopupWindow.showAsDropDown(view, 0, 0);
            }
        });

        setPopUpWindow();

        // The first-run flag is saved right after the dialog is shown, not when OK is pressed, so
        // the dialog appears at most once even if the app closes with it open.
        if (SP.getIsFirst(this)) {
            showFirstDialog();
            SP.saveIsFirst(this, false);
        }

        // The login sync runs only while the account is unsynced, an admin exists, and both email
        // and password are non-empty. The lost-password note shares those conditions and keeps
        // appearing until its OK is pressed once.
        if (!SP.getLocalAccountUpdated(this) && mdb.countAdmin() > 0) {
            if (!TextUtils.isEmpty(mdb.getEmail()) && !TextUtils.isEmpty(mdb.getPassword())) {
                login();

                if (!SP.getIsLostPasswordShown(this)) {
                    showLostPasswordDialog();
                }
            }
        }
    }

    /**
     * Posts the stored email and password as a JSON body to C.base_url + C.login. It marks the
     * account synced only when the response parses to a UserModel with success true. Network
     * errors, parse failures and unsuccessful responses are only logged, so onCreate tries again
     * on the next launch.
     */
    private void login() {
        JSONObject jsonBody = new JSONObject();
        // A failure while filling the JSON is logged, and whatever the object holds is still sent.
        try {
            jsonBody.put("email", mdb.getEmail());
            jsonBody.put("password", mdb.getPassword());
        } catch (Exception e) {
            e.printStackTrace();
        }
        final String requestBody = jsonBody.toString();

        StringRequest loginRequest = new StringRequest(Request.Method.POST, C.base_url + C.login, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.e("response", response);

                try {
                    UserModel userModel = new Gson().fromJson(response, UserModel.class);

                    if (userModel != null && userModel.success) {
                        SP.setLocalAccountUpdated(HomeActivity.this, true);
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                error.printStackTrace();
            }
        }) {
            @Override
            public byte[] getBody() throws AuthFailureError {
                try {
                    return requestBody == null ? null : requestBody.getBytes("utf-8");
                } catch (UnsupportedEncodingException uee) {
                    return null;
                }
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }
        };
        // The queue's threads stop once this one request has finished.
        final RequestQueue queue = Volley.newRequestQueue(getApplicationContext());
        queue.addRequestEventListener(new RequestQueue.RequestEventListener() {
            @Override
            public void onRequestEvent(Request<?> request, int event) {
                if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                    queue.stop();
                }
            }
        });
        // Adding the request starts it on the queue's worker threads; Volley delivers the response
        // callbacks on the main thread.
        queue.add(loginRequest);
    }

    @Override
    protected void onDestroy() {
        // Releases the banner before the activity is torn down.
        if (adView != null) {
            adView.destroy();
        }
        super.onDestroy();
    }

    /**
     * Returns true only when every listed permission is granted, and an empty list also returns
     * true. At the first missing permission it logs it, requests the whole list at once and
     * returns false without checking the rest.
     */
    private boolean checkAndRequestPermissions() {
        for (int i = 0; i < permissions.size(); i++) {
            if (ActivityCompat.checkSelfPermission(this, permissions.get(i)) != PackageManager.PERMISSION_GRANTED) {
                Log.e("akm", "" + permissions.get(i));
                String[] param = new String[permissions.size()];
                ActivityCompat.requestPermissions(this, permissions.toArray(param), REQUEST_ID_MULTIPLE_PERMISSIONS);
                return false;
            }
        }
        return true;
    }

    /**
     * Non-cancelable welcome notice with only the OK button visible. OK just dismisses it, since
     * onCreate has already saved the first-run flag.
     */
    public void showFirstDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView textView = dialog.findViewById(R.id.tv);
        textView.setTextSize(16);
        textView.setText("By this app you can understand " +
                "procedure of real EVM.\nYou can use this app for " +
                "secure election in your school, college or organization.\n" +
                "This app does not ask for your actual voter id or data, " +
                "neither use these data.\n" +
                "This app only use virtual id which you create in this app, " +
                "and taken picture and data of candidate are used within your device only " +
                "and does not share anyone.\n" +
                "This app does not interfare in any actual voting " +
                "and does not use actual voting data.\n" +
                "Thank You.");

        TextView positive = dialog.findViewById(R.id.v_positive);
        positive.setText("OK");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.v_negative).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Shows the stored email and password. The shown flag is saved only on OK, so closing the app
     * first makes the note appear again on the next launch that meets onCreate's conditions.
     */
    public void showLostPasswordDialog() {
        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.dialog);

        TextView textView = dialog.findViewById(R.id.tv);
        textView.setText("Note: your account is ( " + mdb.getEmail() + " ) and password is ( " +
                mdb.getPassword() + " ). please remember it because it will not be shown again!");

        TextView positive = dialog.findViewById(R.id.v_positive);
        positive.setText("OK");
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SP.saveIsLostPasswordShown(HomeActivity.this, true);
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.v_negative).setVisibility(View.GONE);
        dialog.show();
    }

    /**
     * Inflates the overflow menu with rate, share and privacy-policy entries, and each entry
     * dismisses the popup before acting. The popup is WRAP_CONTENT in both directions and
     * focusable, so it takes input while shown.
     */
    public void setPopUpWindow() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.popup_menu, null);
        popupView.findViewById(R.id.menu_rate_us).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();

                // Opens the store listing in whatever app handles this URI.
                Intent goToMarket = new Intent(Intent.ACTION_VIEW);
                goToMarket.setData(Uri.parse("https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine"));
                startActivity(goToMarket);
            }
        });
        popupView.findViewById(R.id.menu_share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                // Shares the store listing link as plain text through a chooser.
                Intent share = new Intent(Intent.ACTION_SEND);
                share.setType("text/plain");
                share.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine");
                startActivity(Intent.createChooser(share, "Share"));
            }
        });
        popupView.findViewById(R.id.menu_pp).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mypopupWindow.dismiss();
                // The privacy policy screen opens only when a network is available; otherwise a
                // toast explains why.
                if (Utility.isNetworkAvailable(HomeActivity.this)) {
                    Intent intent = new Intent(HomeActivity.this, PrivacyPolicyActivity.class);
                    startActivity(intent);
                } else {
                    Utility.showToast("Internet connection not available", false);
                }
            }
        });

        mypopupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, true);
    }

    /**
     * Returns true when the check result of each given permission equals grantResult, and stops at
     * the first one that differs. With no permissions it returns true. Passing PERMISSION_GRANTED
     * checks that all of them are granted.
     */
    public static boolean hasPermissions(Context context, int grantResult, String... permissions) {
        boolean hasAllPermissions = true;
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != grantResult) {
                hasAllPermissions = false;
                break;
            }
        }
        return hasAllPermissions;
    }

    @Override
    public void onStart() {
        super.onStart();

        // Runs on every start, so the buttons follow the stored control key whenever the screen
        // returns. A non-empty key tints both buttons green and relabels the controlled one, while
        // an empty key clears the tints back to the default.
        if (!TextUtils.isEmpty(SP.getControlKey(HomeActivity.this))) {
            bt_contolled_by_other.setBackgroundTintList(getResources().getColorStateList(R.color.colorGreen));
            bt_contolled_by_other.setText("Controlled by other");
            bt_evm.setBackgroundTintList(getResources().getColorStateList(R.color.colorGreen));
        } else {
            bt_contolled_by_other.setBackgroundTintList(null);
            bt_evm.setBackgroundTintList(null);
            bt_contolled_by_other.setText("Control this by other");
        }
    }
}
