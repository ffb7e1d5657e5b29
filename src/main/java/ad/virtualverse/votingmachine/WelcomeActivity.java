/*
 * Runs the app's start screen: it asks for storage and camera permissions, opens the local
 * database and wires each button to another screen. The voting-machine button needs both storage
 * permissions, while the account and remote-control buttons are gated by the admin password from
 * MyDataBase, checked in a dialog. onStart tints two buttons according to whether a control key is
 * saved in preferences. A banner ad is loaded into the screen and released with the activity.
 */
package ad.virtualverse.votingmachine;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;
import com.facebook.ads.AudienceNetworkAds;
import com.google.android.material.textfield.TextInputLayout;

public class WelcomeActivity extends AppCompatActivity {
    Button bt_evm, bt_contolled_by_other;
    /**
     * Permissions asked for together, with PERMISSION_ALL as the request code passed alongside
     * them.
     */
    public static String[] PERMISSIONS = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
                                           Manifest.permission.READ_EXTERNAL_STORAGE,
                                           Manifest.permission.CAMERA};
    public static int PERMISSION_ALL = 101;
    MyDataBase mdb;
    /**
     * Kept as a field so onDestroy can release the banner.
     */
    private AdView adView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);
        bt_evm = findViewById(R.id.bt_evm);



        // Asks only when at least one of the three is not yet granted. The answer arrives
        // asynchronously, so the rest of onCreate runs without waiting.
        if (!hasPermissions(this, PERMISSION_ALL, PERMISSIONS)) {
            ActivityCompat.requestPermissions(this, PERMISSIONS, PERMISSION_ALL);
        }


        // One database object shared by the button handlers below.
        mdb = new MyDataBase(this);

        bt_evm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Camera is not checked here. MainActivity opens only when both storage
                // permissions are granted, and otherwise the same request is shown again.
                if(ContextCompat.checkSelfPermission(WelcomeActivity.this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)== PackageManager.PERMISSION_GRANTED
                    && ContextCompat.checkSelfPermission(WelcomeActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                WelcomeActivity.this.startActivity(intent);
                }else{
                    ActivityCompat.requestPermissions(WelcomeActivity.this, PERMISSIONS, PERMISSION_ALL);
                }
            }
        });





        Button btAccount = findViewById(R.id.bt_account);
        btAccount.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v) {

            // With an admin row saved, the typed password must match before AccountActivity opens
            // with nacount "1". With no admin, it opens directly with nacount "0".
            if(mdb.countAdmin()>0){

                final Dialog dialog = new Dialog(WelcomeActivity.this);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_account_password);

                final EditText et_pass_dialog = dialog.findViewById(R.id.et_account_old_pass);
                try {
                    // Showing the keyboard is optional, so a failure there is printed and the
                    // dialog still opens.
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                }catch (Exception e){
                    e.printStackTrace();
                }


                Button bt_pass_dialog_ok = dialog.findViewById(R.id.bt_acount_pass_dialog_ok);
                bt_pass_dialog_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        String password = et_pass_dialog.getText().toString();

                        // The comparison is exact and case-sensitive. A wrong entry closes the
                        // dialog, so the user must press the button again to retry.
                        if(mdb.getPassword().equals(password)){
                            dialog.dismiss();
                            Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
                            intent.putExtra("nacount","1");
                            WelcomeActivity.this.startActivity(intent);
                        }
                        else {
                            Toast.makeText(WelcomeActivity.this,"Wrong password",Toast.LENGTH_SHORT).show();
                            dialog.dismiss();
                        }
                    }
                });



                dialog.show();
            }else {
                Intent intent = new Intent(WelcomeActivity.this, AccountActivity.class);
                intent.putExtra("nacount","0");
                WelcomeActivity.this.startActivity(intent);
            }

            }
        });


        Button bt_controller = findViewById(R.id.bt_controller);
        bt_controller.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The controller screen opens without any password check.
                Intent intent = new Intent(WelcomeActivity.this, FbControllerActivity.class);
                WelcomeActivity.this.startActivity(intent);
            }
        });


        bt_contolled_by_other = findViewById(R.id.bt_online_controlled);
        bt_contolled_by_other.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Unlike the account button, this screen is refused outright until an admin
                // account exists.
                if(mdb.countAdmin()>0){
                    final Dialog dialog = new Dialog(WelcomeActivity.this);
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setContentView(R.layout.dialog_account_password);

                    final EditText etPassDialog = dialog.findViewById(R.id.et_account_old_pass);
                    TextInputLayout tilPasswordDialog = dialog.findViewById(R.id.til_password_dialog);
                    try {
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    }catch (Exception e){
                        e.printStackTrace();
                    }

                    // The password layout is shared with the account dialog, so only its hint
                    // changes here.
                    tilPasswordDialog.setHint("Enter Password");

                    Button btPassDialogOk = dialog.findViewById(R.id.bt_acount_pass_dialog_ok);
                    btPassDialogOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            String password = etPassDialog.getText().toString();

                            // A match opens SetControlledActivity. A mismatch shows a toast and
                            // closes the dialog, as in the account flow.
                            if(mdb.getPassword().equals(password)){
                                dialog.dismiss();
                                Intent intent = new Intent(WelcomeActivity.this, SetControlledActivity.class);
                                WelcomeActivity.this.startActivity(intent);
                            }
                            else {
                                Toast.makeText(WelcomeActivity.this,"Wrong password",Toast.LENGTH_SHORT).show();
                                dialog.dismiss();
                            }
                        }
                    });

                    dialog.show();
                }
                else {
                    Toast.makeText(WelcomeActivity.this, "Set admin account and password first\nfor security of this page", Toast.LENGTH_SHORT).show();
                }



            }
        });


        Button bt_help = findViewById(R.id.bt_help);
        bt_help.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, HelpActivity.class);
                WelcomeActivity.this.startActivity(intent);
            }
        });

        Button bt_knowledge = findViewById(R.id.bt_knowledge);
        bt_knowledge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(WelcomeActivity.this, KnowledgeActivity.class);
                WelcomeActivity.this.startActivity(intent);
            }
        });

        Button bt_rate_us = findViewById(R.id.bt_rate_us);
        bt_rate_us.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the app's store page in whichever app handles the link.
                Intent viewIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine"));
                WelcomeActivity.this.startActivity(viewIntent);
            }
        });

        Button bt_pp = findViewById(R.id.bt_pp);
        bt_pp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The privacy policy screen opens only when Other.checkNetwork reports a connected
                // network.
                if(Other.checkNetwork(WelcomeActivity.this)) {
                    Intent intent = new Intent(WelcomeActivity.this, PrivacyPolicyActivity.class);
                    WelcomeActivity.this.startActivity(intent);
                }
                else
                    Toast.makeText(WelcomeActivity.this, "Internet connection not available", Toast.LENGTH_SHORT).show();
            }
        });

        Button bt_share = findViewById(R.id.bt_share);
        bt_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Offers the store link as plain text through the system chooser.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);
                sharingIntent.setType("text/plain");
                String shareBody = "https://play.google.com/store/apps/details?id=ad.virtualverse.votingmachine";
                sharingIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                WelcomeActivity.this.startActivity(Intent.createChooser(sharingIntent, "Share"));
            }
        });


        //ads
        AudienceNetworkAds.initialize(this);
        // The ad SDK is initialised before the banner is created. The banner sits in the fl_ad
        // frame.
        FrameLayout container= findViewById(R.id.fl_ad);
        adView = new AdView(this, Other.AD_API_KEY, AdSize.BANNER_HEIGHT_50);
        container.addView(adView);
        adView.loadAd();

    }


    /**
     * Returns false at the first permission not granted, and true when all are granted, including
     * for an empty list.
     */
    public static boolean hasPermissions(Context context, int requestCode, String... permissions) {
        for(String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED)
                return false;
        }
        return true;
    }


    @Override
    public void onStart() {
        super.onStart();
        // Runs each time the screen becomes visible, after onCreate has found both buttons, so the
        // tint follows the stored control key when returning from other screens: green when a key
        // is saved, white when it is empty.
        if(!TextUtils.isEmpty(Other.getControlKey(this))){
            bt_contolled_by_other.setBackgroundTintList(getResources().getColorStateList(R.color.colorGreen));
            bt_evm.setBackgroundTintList(getResources().getColorStateList(R.color.colorGreen));
        }else{
            bt_contolled_by_other.setBackgroundTintList(getResources().getColorStateList(R.color.colorWhite));
            bt_evm.setBackgroundTintList(getResources().getColorStateList(R.color.colorWhite));
        }
    }



    @Override
    protected void onDestroy() {
        // The banner is destroyed before super.onDestroy, and the null check covers an onCreate
        // that ended before the banner was created.
        if(adView != null){
            adView.destroy();
        }
        super.onDestroy();
    }
}
