/*
 * Shows the candidates from the local database as a list with one vote button each. One tap
 * records a single vote and switches back to the control unit. If a control key is stored, the tap
 * first writes FbVote(false) to that key's node in the Firebase Realtime Database. It then reads
 * the node once and records the vote only when isBallotEnable is false. Without a key the vote is
 * recorded directly. After a row is inserted, isReady blocks further taps, the indicators change
 * and the vote sound plays. After delaytime, ControlUnitFragment replaces this one with busy=true
 * and the candidate's name.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.model.Candidate;
import ad.virtualverse.votingmachine.other.FbVote;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.SP;
import ad.virtualverse.votingmachine.other.Utility;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;

/**
 * Ballot unit: lists the candidates, each with a vote button.
 */


public class BallotUnitFragment extends Fragment {

  MyDataBase mdb;
  private RecyclerView recyclerView;
  RecyclerAdapter adapter;
  ImageView iv_ready;
  Activity act;

  FirebaseDatabase database;
  DatabaseReference myRef;
  String skey;
  /**
   * One vote gate shared by every row. It is set back to true whenever the view is created.
   */
  Boolean isReady = true;
  /**
   * 200ms in local mode; set to 10ms below when a control key exists.
   */
  int delaytime = 200;

  public BallotUnitFragment() {
    // Required empty public constructor
  }


  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container,
      Bundle savedInstanceState) {

    View view = inflater.inflate(R.layout.fragment_ballot_unit, container, false);

    act = getActivity();

    mdb = new MyDataBase(act);

    recyclerView = view.findViewById(R.id.rv_ballot_unit);
    LinearLayoutManager layoutManager = new LinearLayoutManager(act,
        LinearLayoutManager.VERTICAL, false);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.addItemDecoration(
        new DividerItemDecoration(act, DividerItemDecoration.VERTICAL));

    // The candidate list is read once per view creation, so later database changes appear only
    // after the view is recreated.
    ArrayList<Candidate> data = mdb.getCandData();

    adapter = new RecyclerAdapter(act, data);
    recyclerView.setAdapter(adapter);


    iv_ready = view.findViewById(R.id.iv_ready);
    isReady = true;

    database = FirebaseDatabase.getInstance();
    myRef = database.getReference(SP.DATAKEY);
    // A null or empty key selects local mode, because TextUtils.isEmpty treats both as empty.
    skey = SP.getControlKey(act);
    if (!TextUtils.isEmpty(skey)) {
      delaytime = 10;
    }

    return view;
  }

  @Override
  public void onDestroyView() {
    super.onDestroyView();

  }


  public class RecyclerAdapter extends RecyclerView.Adapter<RecyclerAdapter.ViewHolder> {
    private ArrayList<Candidate> mData;
    private LayoutInflater mInflater;

    RecyclerAdapter(Context context, ArrayList<Candidate> data) {
      this.mInflater = LayoutInflater.from(context);
      this.mData = data;
    }

    @Override
    public RecyclerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
      View view = mInflater.inflate(R.layout.item_ballot_rv, parent, false);

      return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int pos) {
      // Decodes the image file on every bind. If the file cannot be decoded, decodeFile returns
      // null and the image view shows nothing.
      Bitmap b = BitmapFactory.decodeFile(mData.get(pos).pic_path);
      holder.img_sign.setImageBitmap(b);
      holder.tv_name.setText(mData.get(pos).name);
      // The serial number is 1-based: position 0 shows "1.  ".
      holder.tv_sno.setText(String.valueOf(pos + 1) + ".  ");
      holder.bt_vote.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {

          // After a vote is recorded, taps do nothing until the fragment is replaced.
          if (isReady) {

            // a control key means the control unit is remote: the vote only counts once the ballot is disabled there
            if (!TextUtils.isEmpty(skey)) {
              if (Utility.isNetworkAvailable(act)) {
                // Overwrites the node at the control key, then reads that same node once below.
                myRef.child(skey)
                    .setValue(new FbVote(false));
                myRef.child(skey).addListenerForSingleValueEvent(new ValueEventListener() {
                  @Override
                  public void onDataChange(DataSnapshot dataSnapshot) {
                    myRef.removeEventListener(this);
                    Log.e("ballot unit", "data " + dataSnapshot.toString());
                    // The node must hold isBallotEnable. Otherwise getValue() is null and the
                    // comparison throws. A quick second tap's read comes after the first vote
                    // and records nothing.
                    if (isReady && dataSnapshot.child("isBallotEnable").getValue().equals(false)) {
                      // Every vote is stored under the fixed voter name "voter". A negative row id
                      // is treated as failure and leaves isReady true.
                      long rowinserted = mdb.insertVotingData("voter", mData.get(pos).name);
                      if (rowinserted >= 0) {
                        isReady = false;
                        holder.img_arrow.setImageResource(R.drawable.arrow_on);
                        iv_ready.setImageResource(R.drawable.gof);
                        // The handler is bound to the current thread's looper, so the fragment
                        // switch runs on that thread after delaytime.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                          public void run() {

                            handler.removeCallbacks(this);
                            Bundle b = new Bundle();
                            b.putBoolean("busy", true);
                            b.putString("cand", mData.get(pos).name);
                            Fragment fragment = new ControlUnitFragment();
                            fragment.setArguments(b);
                            ((MainActivity) act).loadFragmentBackward(fragment);
                            Log.e("akm", "in run");

                          }
                        }, delaytime);
                        ((MainActivity) act).play_mpvote();
                      }
                    }
                  }

                  @Override
                  public void onCancelled(DatabaseError databaseError) {

                  }
                });
              } else
                Toast.makeText(act, "No internet connection", Toast.LENGTH_SHORT).show();
            } else {
              Log.e("akm0", "in run");
              // Local mode does the same insert, indicator update, delayed switch and sound as the
              // remote path, without the database read.
              long rowinserted = mdb.insertVotingData("voter", mData.get(pos).name);
              if (rowinserted >= 0) {
                isReady = false;
                Log.e("akm1", "in run");
                holder.img_arrow.setImageResource(R.drawable.arrow_on);
                iv_ready.setImageResource(R.drawable.gof);

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                  public void run() {

                    handler.removeCallbacks(this);
                    Fragment fragment = new ControlUnitFragment();
                    Bundle b = new Bundle();
                    b.putBoolean("busy", true);
                    b.putString("cand", mData.get(pos).name);
                    fragment.setArguments(b);
                    ((MainActivity) act).loadFragmentBackward(fragment);
                    Log.e("akm", "in run");

                  }
                }, delaytime);
                ((MainActivity) act).play_mpvote();
              }

            }

          }
        }
      });
    }

    @Override
    public int getItemCount() {
      return mData.size();
    }

    /**
     * Returns the candidate at an adapter position. A position outside the list throws
     * IndexOutOfBoundsException.
     */
    Candidate getItem(int id) {
      return mData.get(id);
    }


    /**
     * Holds one row's views, found once when the row is inflated, so binding does no lookups.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
      ImageView img_sign, img_arrow;
      TextView tv_name, tv_sno;
      View bt_vote;

      ViewHolder(View itemView) {
        super(itemView);

        img_sign = itemView.findViewById(R.id.iv_sign_ballot);
        img_arrow = itemView.findViewById(R.id.iv_arrow_ballot);
        tv_name = itemView.findViewById(R.id.tv_name_ballot);
        tv_sno = itemView.findViewById(R.id.tv_index_ballot);
        bt_vote = itemView.findViewById(R.id.btn_vote_ballot);
      }
    }
  }
}
