/*
 * Runs the control-unit screen: buttons are enabled or blocked by a stored open/closed voting flag
 * and by two sliding covers, a text display shows totals and per-candidate results, and the ballot
 * button moves to the ballot screen. The close flag and both cover states are read through SP on
 * every click rather than cached, so they survive recreation of the view and are restored when it
 * is rebuilt. A cover slides by having its left margin animated through setLeft; cover 1 unlocks
 * setting candidates, and cover 2 unlocks close, clear, result and print. A Firebase listener on
 * the child named by the control key can enable the ballot button and press it remotely.
 * printDialog exports the stored votes to a text or spreadsheet file on a background task and then
 * shares it.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.model.Vote;
import ad.virtualverse.votingmachine.other.BackgroundTask;
import ad.virtualverse.votingmachine.other.FileUtils;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.io.File;
import java.io.FileWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;

import org.library.worksheet.cellstyles.WorkSheet;

/**
 * All listeners are wired inside onCreateView, and the fields hold the views and counters those
 * listeners share; the hosting activity must be MainActivity, since every handler casts act to it
 * to play sounds or load screens.
 */
public class ControlUnitFragment extends Fragment {

    /**
     * Buttons are held as plain View because only clicks, alpha and the enabled state are used on
     * them.
     */
    View bt_cvr1, bt_cvr2, bt_set_cand, bt_total, bt_ballot, bt_close, bt_clear, bt_result, bt_print;
    Activity act;
    TextView tv_display;
    ImageView iv_red, iv_green;
    RelativeLayout rl_cover1, rl_cover2;
    /**
     * nleft1 and nleft2 hold each cover's current left margin during its slide, and w holds the
     * display width in pixels, which is the margin of a fully open cover.
     */
    int nleft1 = 0, nleft2 = 0, w = 0;
    /**
     * Alpha for buttons that do not apply in the current voting state; it only dims them, while
     * each click handler makes its own checks.
     */
    float falpha=0.5f;
    /**
     * Index of the next row shown by the result and clear display loops.
     */
    int nDisplayCand=0;
    final Handler handlerDisplay = new Handler();
    /**
     * True while the red light is on after a vote or a ballot press; the ballot handler returns at
     * once while it is set.
     */
    boolean isBusy=false;
    MyDataBase myDataBase;
    SwitchCompat switch_cvr1, switch_cvr2;

    FirebaseDatabase database;
    DatabaseReference myRef;
    ValueEventListener valueEventListener;
    /**
     * Milliseconds the ballot button waits before loading the ballot screen; it is set to 1 when
     * the remote listener presses the ballot button, and back to 200 when there is no control key.
     */
    int delaybalot=200;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_control_unit, container, false);
        act=getActivity();
        // The width is read once here, and both the cover animations and the restore step near the
        // end use it as the open position.
        DisplayMetrics dm = new DisplayMetrics();
        act.getWindowManager().getDefaultDisplay().getMetrics(dm);
        w=dm.widthPixels;

        database = FirebaseDatabase.getInstance();
        // Only a child of this reference, named by the control key, gets a listener later; the
        // reference itself is kept so the listener can be removed.
        myRef = database.getReference(SP.DATAKEY);
        myDataBase=new MyDataBase(act);
        tv_display=view.findViewById(R.id.tv_display);
        iv_green=view.findViewById(R.id.iv_green);
        iv_red=view.findViewById(R.id.iv_red);
        switch_cvr1=view.findViewById(R.id.switch_cvr1);
        switch_cvr2=view.findViewById(R.id.switch_cvr2);
        bt_set_cand=view.findViewById(R.id.btn_setcand_controlunit);
        bt_total =view.findViewById(R.id.bt_total);
        bt_ballot =view.findViewById(R.id.bt_ballot);
        bt_close =view.findViewById(R.id.bt_close);
        bt_clear =view.findViewById(R.id.bt_clear);
        bt_result =view.findViewById(R.id.bt_result);
        bt_print =view.findViewById(R.id.bt_print);

        //get busy state and message passed in arguments
        Bundle b = getArguments();
        // Missing or empty arguments leave isBusy false and the display as laid out.
        if (b != null) {
            if(!b.isEmpty()){
                isBusy = b.getBoolean("busy",false);
                String votemsg = b.getString("cand","");
                tv_display.setText(votemsg);

                // With busy set, the red light and the passed message stay for 1600 ms, and then
                // both clear and isBusy is reset, so a new ballot cannot start in that window.
                if(isBusy){
                    iv_red.setImageResource(R.drawable.ron);
                    final Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            isBusy=false;
                            iv_red.setImageResource(R.drawable.rof);
                            tv_display.setText("");
                            handler.removeCallbacks(this);
                        }
                    }, 1600);
                }
            }
        }

        // Dimming follows the stored close flag: while voting is open, ballot and close are bright
        // and result, print and clear are dim; once closed, the reverse holds.
        if(!SP.getClose(act)){
            bt_ballot.setAlpha(1.0f);
            bt_close.setAlpha(1.0f);
            bt_result.setAlpha(falpha);
            bt_print.setAlpha(falpha);
            bt_clear.setAlpha(falpha);
        }
        else{
            bt_ballot.setAlpha(falpha);
            bt_close.setAlpha(falpha);
            bt_result.setAlpha(1.0f);
            bt_print.setAlpha(1.0f);
            bt_clear.setAlpha(1.0f);
        }

        bt_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing needs cover 2 open; the current close flag is not checked, so a press
                // after closing just saves true again.
                if(!SP.getCoverIsOpen2(act)){return;}

                // The flag is saved before the buttons change, and every other handler rereads it
                // on its next click, so the new state takes effect at once.
                SP.saveClose(act,true);
                bt_close.setAlpha(falpha);
                bt_ballot.setAlpha(falpha);
                bt_result.setAlpha(1.0f);
                bt_print.setAlpha(1.0f);
                bt_clear.setAlpha(1.0f);
                ((MainActivity)act).play_mpbtn();
                ((MainActivity)act).showAd();
            }
        });

        bt_clear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(!SP.getCoverIsOpen2(act)){return;}

                // Clearing is allowed only after voting has been closed.
                if(!SP.getClose(act)){
                    Utility.showToast("Voting is open, close first",false);
                    return;
                }

                // Voting is reopened only if the delete leaves no votes; if rows remain, the flag
                // and button dimming stay as they were and only the click sound plays.
                myDataBase.deleteVotingData();
                if(myDataBase.countVoting()==0){
                    SP.saveClose(act,false);
                    bt_ballot.setAlpha(1.0f);
                    bt_close.setAlpha(1.0f);
                    bt_result.setAlpha(falpha);
                    bt_print.setAlpha(falpha);
                    bt_clear.setAlpha(falpha);

                    // The remaining totals are shown one candidate per second, ending with "End".
                    // An empty list shows "End" at once. This loop and the result loop share
                    // nDisplayCand and handlerDisplay, so starting one stops the other.
                    final ArrayList<HashMap<String,String>> votes=myDataBase.getVotingDataTotal();
                    nDisplayCand=0;
                    handlerDisplay.removeCallbacksAndMessages(null);
                    handlerDisplay.post(new Runnable() {
                        @Override
                        public void run() {
                            if(nDisplayCand<votes.size()){
                                HashMap<String,String> vote=votes.get(nDisplayCand);
                                // For example, a first row with cand_name X and nvote 3 shows "1.
                                // X     3 vote", and the next row follows one second later.
                                String display=(nDisplayCand+1)+".   "+vote.get("cand_name")+"     "+vote.get("nvote")+" vote";
                                tv_display.setText(display);
                                nDisplayCand++;
                                handlerDisplay.postDelayed(this,1000);
                            }
                            else{
                                tv_display.setText("End");
                            }
                        }
                    });
                }
                ((MainActivity)act).play_mpbtn();
            }
        });

        bt_result.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Results need cover 2 open and voting closed, the same gate as clearing.
                if(!SP.getCoverIsOpen2(act)){return;}

                if(!SP.getClose(act)){
                    Utility.showToast("Close voting first",false);
                    return;
                }

                // Totals are read once per click, so the loop shows this snapshot even if the
                // stored data changes while it runs.
                final ArrayList<HashMap<String,String>> votes=myDataBase.getVotingDataTotal();
                nDisplayCand=0;
                // Clearing pending posts stops any running result or clear loop first, so two
                // loops never advance nDisplayCand together.
                handlerDisplay.removeCallbacksAndMessages(null);
                handlerDisplay.post(new Runnable() {
                    @Override
                    public void run() {
                        if(nDisplayCand<votes.size()){
                            HashMap<String,String> vote=votes.get(nDisplayCand);
                            // Rows advance every 2000 ms; with three candidates, rows show at 0, 2
                            // and 4 seconds and "End" at 6 seconds.
                            String display=(nDisplayCand+1)+".  "+vote.get("cand_name")+"   "+vote.get("nvote")+" vote";
                            tv_display.setText(display);
                            nDisplayCand++;
                            handlerDisplay.postDelayed(this,2000);
                        }
                        else{
                            tv_display.setText("End");
                        }
                    }
                });
                ((MainActivity)act).play_mpbtn();
            }
        });

        bt_total.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The total is shown in any voting state, with no cover check.
                int n=myDataBase.countVoting();
                String display ="Total votes  "+n;
                tv_display.setText(display);
                ((MainActivity)act).play_mpbtn();
            }
        });

        bt_print.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Printing needs cover 2 open but, unlike result and clear, not a closed vote.
                if(!SP.getCoverIsOpen2(act)){return;}
                printDialog();
            }
        });

        bt_ballot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: a closed vote shows a toast, a busy light returns silently,
                // and an empty candidate list shows a toast.
                if(SP.getClose(act)){
                    Utility.showToast("Voting is closed now, \nPress Clear and start voting",false);
                    return;
                }

                if(isBusy){return;}
                if(myDataBase.countCandidate()<=0){
                    Utility.showToast("Set candidates first",false);

                    return;
                }
                // The red light and isBusy are set before the delay, so repeat presses during the
                // delay return at the busy check.
                iv_red.setImageResource(R.drawable.ron);
                isBusy=true;

                Handler handler = new Handler();
                // The ballot screen loads after delaybalot ms, while the ballot sound plays at
                // once.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {

                        BallotUnitFragment ballotUnitFragment = new BallotUnitFragment();
                        ((MainActivity)act).loadFragmentForward(ballotUnitFragment);
                    }
                }, delaybalot);

                ((MainActivity)act).play_mpballot();

            }
        });

        bt_set_cand.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting candidates needs cover 1 open and voting closed.
                if(!SP.getCoverIsOpen1(act)){return;}

                if(!SP.getClose(act)){
                    Utility.showToast("Close the voting first",false);
                    return;
                }

                final Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                dialog.setContentView(R.layout.dialog_set_cand);
                // The dialog cannot be cancelled, so only the add or cancel choice closes it.
                dialog.setCancelable(false);

                dialog.findViewById(R.id.tv_add_setcand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        // Choosing add deletes all stored votes before the candidate screen opens,
                        // so no votes from before remain once the list can change.
                        myDataBase.deleteVotingData();
                        Intent i = new Intent(act, SetCandidateActivity.class);
                        startActivity(i);
                    }
                });

                dialog.findViewById(R.id.tv_cancel_setcand).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                dialog.show();
                ((MainActivity) act).play_mpbtn();
            }
        });


        rl_cover1=view.findViewById(R.id.rl_cover1);
        bt_cvr1=view.findViewById(R.id.bt_cvr1);
        bt_cvr1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isAdminExist=true;
                // Without an admin account the cover opens with no password, and the reminder
                // toast shows on every press, even when the cover is already open.
                if(myDataBase.countAdmin()<=0){
                    isAdminExist=false;
                }

                if(!isAdminExist){
                    if(!SP.getCoverIsOpen1(act)){
                        // The open flag is saved before the slide starts, so a second press during
                        // the slide finds it set and starts no new animation.
                        SP.saveCoverIsOpen1(act,true);
                        nleft1=0;
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                // The margin grows by 20 px every 20 ms until it passes w; with w
                                // = 1080, margins 0, 20 ... 1080 are set (55 steps, about 1.1 s)
                                // and 1100 ends it, while with w = 1070 the last margin set is
                                // 1060.
                                if(nleft1<=w){
                                    setLeft(rl_cover1,nleft1);
                                    nleft1+=20;
                                    handler.postDelayed(this, 20);
                                }
                                else{
                                    // Checking the switch here does not close the cover, because
                                    // its listener acts only when it becomes unchecked.
                                    switch_cvr1.setChecked(true);
                                    switch_cvr1.setVisibility(View.VISIBLE);
                                    handler.removeCallbacks(this);
                                }
                            }
                        });
                        ((MainActivity)act).play_mpshutter();
                    }
                    Utility.showToast("Set Admin Account for security",false);
                    return;
                }

                final Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                dialog.setContentView(R.layout.dialog_account_password);

                TextInputLayout til =dialog.findViewById(R.id.til_password_dialog);
                til.setHint("Enter Password");
                final EditText et_password= dialog.findViewById(R.id.et_account_old_pass);
                try {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button bt_ok=dialog.findViewById(R.id.bt_acount_pass_dialog_ok);
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s_pass=et_password.getText().toString();

                        // The entry must match the stored password exactly, case included; a wrong
                        // entry closes the dialog and leaves the cover as it was.
                        if(myDataBase.getPassword().equals(s_pass)){
                            dialog.dismiss();
                            // If the cover is already open, a correct password only closes the
                            // dialog.
                            if(!SP.getCoverIsOpen1(act)){
                                SP.saveCoverIsOpen1(act,true);
                                nleft1=0;
                                final Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(nleft1<=w){
                                            setLeft(rl_cover1,nleft1);
                                            nleft1+=20;
                                            handler.postDelayed(this, 20);
                                        }
                                        else{
                                            switch_cvr1.setChecked(true);
                                            switch_cvr1.setVisibility(View.VISIBLE);
                                            handler.removeCallbacks(this);
                                        }
                                    }
                                });
                                ((MainActivity)act).play_mpshutter();
                            }
                        }else{
                            Utility.showToast("Wrong password",false);
                            dialog.dismiss();
                        }

                    }
                });

                dialog.show();

            }
        });

        //after cover open add switch listener to close it
        switch_cvr1.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(!isChecked){
                    // An uncheck is ignored while the stored flag says this cover is closed.
                    if(!SP.getCoverIsOpen1(act)){return;}

                    // The reverse slide runs from w down in 20 px steps; with w = 1080 it sets
                    // 1080 ... 0 and stops at -20.
                    nleft1=w;
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(nleft1>=0){
                                setLeft(rl_cover1,nleft1);
                                nleft1-=20;
                                handler.postDelayed(this, 20);
                            }
                            else{
                                // The open flag clears only when the slide ends, so a bt_cvr1
                                // press during the slide still sees the cover as open and does
                                // nothing.
                                SP.saveCoverIsOpen1(act,false);
                                switch_cvr1.setVisibility(View.INVISIBLE);
                                handler.removeCallbacks(this);
                            }
                        }
                    });
                    ((MainActivity)act).play_mpshutter();
                }
            }
        });

        rl_cover2=view.findViewById(R.id.rl_cover2);
        bt_cvr2=view.findViewById(R.id.bt_cvr2);
        // The same flow as cover 1, using nleft2, rl_cover2, switch_cvr2 and the second open flag;
        // this cover unlocks close, clear, result and print.
        bt_cvr2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                boolean isAdminExist=true;
                if(myDataBase.countAdmin()<=0){
                    isAdminExist=false;
                }

                if(!isAdminExist){
                    if(!SP.getCoverIsOpen2(act)){
                        SP.saveCoverIsOpen2(act,true);
                        nleft2=0;
                        final Handler handler = new Handler();
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                if(nleft2<=w){
                                    setLeft(rl_cover2,nleft2);
                                    nleft2+=20;
                                    handler.postDelayed(this, 20);
                                }
                                else{
                                    switch_cvr2.setChecked(true);
                                    switch_cvr2.setVisibility(View.VISIBLE);
                                    handler.removeCallbacks(this);
                                }
                            }
                        });
                        ((MainActivity)act).play_mpshutter();
                    }

                    Utility.showToast("Set Admin Account for security",false);
                    return;
                }

                final Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                dialog.setContentView(R.layout.dialog_account_password);

                TextInputLayout til =dialog.findViewById(R.id.til_password_dialog);
                til.setHint("Enter Password");
                final EditText et_password= dialog.findViewById(R.id.et_account_old_pass);
                try {
                    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Button bt_ok=dialog.findViewById(R.id.bt_acount_pass_dialog_ok);
                bt_ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String s_pass=et_password.getText().toString();

                        // A correct password opens cover 2 only if it is closed; a wrong one shows
                        // a toast and closes the dialog.
                        if(myDataBase.getPassword().equals(s_pass)){
                            dialog.dismiss();
                            if(!SP.getCoverIsOpen2(act)){
                                SP.saveCoverIsOpen2(act,true);
                                nleft2=0;
                                final Handler handler = new Handler();
                                handler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        if(nleft2<=w){
                                            setLeft(rl_cover2,nleft2);
                                            nleft2+=20;
                                            handler.postDelayed(this, 20);
                                        }
                                        else{
                                            switch_cvr2.setChecked(true);
                                            switch_cvr2.setVisibility(View.VISIBLE);
                                            handler.removeCallbacks(this);
                                        }
                                    }
                                });
                                ((MainActivity)act).play_mpshutter();
                            }
                        }
                        else{
                            Utility.showToast("Wrong password",false);
                            dialog.dismiss();
                        }
                    }
                });

                dialog.show();



            }
        });

        //after cover open add switch listener to close it
        switch_cvr2.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // As with cover 1, only an uncheck of an open cover slides it back and clears its
                // flag at the end.
                if(!isChecked){
                    if(!SP.getCoverIsOpen2(act)){
                        return;
                    }

                    nleft2=w;
                    final Handler handler = new Handler();
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            if(nleft2>=0){
                                setLeft(rl_cover2,nleft2);
                                nleft2-=20;
                                handler.postDelayed(this, 20);
                            }
                            else{
                                SP.saveCoverIsOpen2(act,false);
                                switch_cvr2.setVisibility(View.INVISIBLE);
                                handler.removeCallbacks(this);
                            }
                        }
                    });
                    ((MainActivity)act).play_mpshutter();
                }
            }
        });

        //restore covers that were left open
        if(SP.getCoverIsOpen1(act)){
            // A cover left open is placed at margin w at once, with no animation; setChecked(true)
            // here does not reach the listener's closing branch.
            setLeft(rl_cover1,w);
            switch_cvr1.setChecked(true);
            switch_cvr1.setVisibility(View.VISIBLE);
        }

        if(SP.getCoverIsOpen2(act)){
            setLeft(rl_cover2,w);
            switch_cvr2.setChecked(true);
            switch_cvr2.setVisibility(View.VISIBLE);
        }


        //receive data from firebase
        final String skey=SP.getControlKey(act);
        // The listener reacts to every change of the control-key child while attached, starting
        // with the current value right after it is attached.
        valueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot snapshot) {
                Log.e("akm","datachanged  "+snapshot.toString());
                try{
                    // The value is unboxed from Boolean; a missing isBallotEnable child gives
                    // null, and the resulting exception is caught with the ballot button left as
                    // it was.
                    if ((Boolean) snapshot.child("isBallotEnable").getValue()) {
                            //check current fragment visible
                            Fragment f = ((MainActivity)act).getSupportFragmentManager().findFragmentById(R.id.main_container);
                            // The listener acts only when this fragment is the one in
                            // main_container, so an update that arrives while another screen is
                            // shown does not press the ballot.
                            if (f instanceof ControlUnitFragment) {
                                Log.e("akm","after click1");
                                // The listener is removed before the click so it gets no more
                                // updates in this view and cannot press the ballot a second time.
                                myRef.removeEventListener(this);
                                myRef.child(skey).removeEventListener(this);
                                // A 1 ms delay makes a remote start load the ballot screen almost
                                // at once.
                                delaybalot=1;
                                bt_ballot.setEnabled(true);
                                bt_ballot.setAlpha(1.0f);
                                // performClick runs the ballot handler, so its checks on the close
                                // flag, isBusy and the candidate count still apply.
                                bt_ballot.performClick();
                                Log.e("akm","after click2");
                            }

                    }
                    else{
                        // A false value disables the button, which, unlike the dimming used
                        // elsewhere, blocks its click handler.
                        bt_ballot.setEnabled(false);
                        bt_ballot.setAlpha(falpha);
                    }
                }catch (Exception e){e.printStackTrace();}
            }
            @Override
            public void onCancelled(@NonNull DatabaseError error) {
            }
        };

        // The listener is attached only with a non-empty key and an available network; offline,
        // the ballot button stays disabled for this view.
        if(!TextUtils.isEmpty(skey)){
            if(Utility.isNetworkAvailable(act)){
                myRef.child(SP.getControlKey(act)).addValueEventListener(valueEventListener);
            }else{
                bt_ballot.setEnabled(false);
                bt_ballot.setAlpha(falpha);
                Toast.makeText(act,"No internet connection",Toast.LENGTH_LONG).show();
            }

        }
        else{delaybalot=200;}

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        Log.e("akm","instart");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Removal uses the same non-empty key test as attaching; the key is read again here rather
        // than taken from skey.
        if(!TextUtils.isEmpty(SP.getControlKey(act))){
            myRef.removeEventListener(valueEventListener);
            myRef.child(SP.getControlKey(act)).removeEventListener(valueEventListener);
        }
    }
    /**
     * The view is moved by replacing only its left margin; a view whose layout params carry no
     * margins is left unchanged.
     */
    private void setLeft(View v, int l){
        if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams mParam=(ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mParam.setMargins(l,mParam.topMargin,mParam.rightMargin,mParam.bottomMargin);
            v.requestLayout();
        }
    }
    private void setRight(View v, int l){
        if(v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams){
            ViewGroup.MarginLayoutParams mParam=(ViewGroup.MarginLayoutParams) v.getLayoutParams();
            mParam.setMargins(mParam.leftMargin,mParam.topMargin,l,mParam.bottomMargin);
            v.requestLayout();
        }
    }

    /**
     * A cancellable dialog offers cancel, text or spreadsheet; both export choices dismiss it,
     * build the full vote list on a BackgroundTask behind a progress dialog, then report the file
     * and share it.
     */
    public void printDialog() {
        final Dialog dialog = new Dialog(requireContext(), android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_print);

        View v_cancel =  dialog.findViewById(R.id.v_cancel);
        View v_text =  dialog.findViewById(R.id.v_text);
        View v_excel =  dialog.findViewById(R.id.v_excel);


        v_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        v_text.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Both exports name the file after the current time to the second, in the app's
                // external files directory.
                File sdcard =getContext().getExternalFilesDir("");
                // The timestamp uses HH, a 24-hour clock, in the file name.
                String file_name = "VOTES-" + Utility.getDate("yyyy-MM-dd_HH-mm-ss") + ".txt";
                final File f = new File(sdcard, file_name);

                final Process pDialog = new Process(getActivity());
                pDialog.show();
                new BackgroundTask(getActivity()) {
                    // saved starts false and is set only after the writer closes, so any exception
                    // leaves it false.
                    boolean saved;

                    @Override
                    public void doInBackground() {
                        try {

                            StringBuilder buffer = new StringBuilder();
                            buffer.append("\n");

                            ArrayList<Vote> votes = myDataBase.getVotingDataFull();
                            for (int i = 0; i < votes.size(); i++) {
                                // Each vote gives a numbered line followed by a blank line, for
                                // example "2.   T      Voter Name -  V      Candidate Name -  C".
                                buffer.append((i + 1) + ".   " + votes.get(i).time + "      Voter Name -  "+ votes.get(i).voter
                                        + "      Candidate Name -  " + votes.get(i).candidate + "\n\n");
                            }
                            String data= new String(buffer);

                            // The FileWriter opens in append mode, so two text exports within the
                            // same second go into one file, one after the other.
                            FileWriter writer = new FileWriter(f, true);
                            writer.append(data + "\n");
                            writer.flush();
                            writer.close();
                            saved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // This runs even when writing failed, because the background step catches
                        // its exceptions; only a saved file is reported and shared.
                        pDialog.hide();
                        if (!saved) {
                            Utility.showToast("File not saved", true);
                            return;
                        }
                        Utility.showToast("File is saved as " + f.getAbsolutePath(),true);
                        FileUtils.openShareFile(requireContext(),f);
                    }
                }.execute();

            }
        });


        v_excel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                dialog.dismiss();
                File path = getContext().getExternalFilesDir("");
                String file_name = "VOTES-" + Utility.getDate("yyyy-MM-dd_HH-mm-ss") + ".xls";
                final File f = new File(path, file_name);

                final Process pDialog = new Process(getActivity());
                pDialog.show();
                new BackgroundTask(getActivity()) {
                    boolean saved;

                    @Override
                    public void doInBackground() {
                        try {
                            // Each stored vote becomes one row; the "" + concatenation turns a
                            // null field into the text "null" instead of failing.
                            ArrayList<Vote> votes = myDataBase.getVotingDataFull();
                            ArrayList<PrintClass> printClassList = new ArrayList<>();
                            for (int i = 0; i < votes.size(); i++) {
                                PrintClass printClass = new PrintClass();
                                printClass.a$voter_name="" + votes.get(i).voter;
                                printClass.b$candidate_name="" + votes.get(i).candidate;
                                printClass.c$voting_time="" + votes.get(i).time;
                                printClassList.add(printClass);
                            }

                            // The builder gets the activity and the file name string, and saved
                            // becomes true only if writeSheet returns without throwing.
                            new WorkSheet.Builder(getActivity(), file_name)
                                    .setSheet(printClassList)
                                    .writeSheet();
                            saved = true;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onPostExecute() {
                        // As in the text export, this runs after both success and failure, and
                        // only a saved file is reported and shared.
                        pDialog.hide();
                        if (!saved) {
                            Utility.showToast("File not saved", true);
                            return;
                        }
                        Utility.showToast("File is saved as " + f.getAbsolutePath(),true);
                        FileUtils.openShareFile(requireContext(),f);
                    }
                }.execute();

            }
        });
        dialog.show();

    }
    // field names are read by the worksheet writer as column names
    static class PrintClass implements Serializable {
        /**
         * Each field holds one vote's value as text, filled from a Vote in the spreadsheet export.
         */
        String a$voter_name,b$candidate_name,c$voting_time;
    }

}
