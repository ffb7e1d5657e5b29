/*
 * Lets the user build the candidate list, where each candidate is a name and a picture, in a
 * reorderable list and saves it to the local database. onCreate loads the stored candidates, or
 * two blank rows when none are stored, and binds them through the inner adapter. An
 * ItemTouchHelper is attached so that a touch on a row's handle starts a drag and a swipe removes
 * the row. Tapping a picture stores the row in the static tap_position and opens a camera/gallery
 * chooser; both routes return through the single picResultLauncher, whose callback writes the
 * chosen file path into that row. Saving checks the names, clears the stored data and then writes
 * the rows in list order; an interstitial ad is loaded on creation and shown as soon as it loads.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.model.Candidate;
import ad.virtualverse.votingmachine.other.FileUtils;
import ad.virtualverse.votingmachine.other.MyDataBase;
import ad.virtualverse.votingmachine.other.Utility;

import android.Manifest;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

public class SetCandidateActivity extends BaseActivity {


    /**
     * Local store used to load candidates on start, rewrite them on save and clear them on
     * delete-all.
     */
    MyDataBase myDataBase;
    RecyclerView recyclerView;
    /**
     * Attached to recyclerView in onCreate; onStartDrag hands it the touched row's holder.
     */
    private ItemTouchHelper mItemTouchHelper;
    /**
     * Its candItems is the same list object as candidate_list, so changes through either name
     * affect both.
     */
    RecyclerAdapterSetCand adapter;
    ArrayList<Candidate> candidate_list;
    /**
     * Static row index written when a picture is tapped and read when the picked image comes back,
     * so it picks the row that receives the path.
     */
    static int tap_position;
    /**
     * Read from the launching intent's "setmode" extra.
     */
    String set_mode;
    /**
     * One launcher serves both the gallery and the camera intents; it is registered in onCreate,
     * before the activity starts, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> picResultLauncher;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_candidate);

        set_mode = getIntent().getStringExtra("setmode");
        myDataBase = new MyDataBase(this);
        Utility.showToast("Swipe left or right to delete Candidate", true);
        candidate_list = myDataBase.getCandData();
        // With nothing stored, two blank rows are shown, so the user starts with two candidates to
        // fill in.
        if (candidate_list.isEmpty()) {
            for (int i = 0; i < 2; i++) {
                candidate_list.add(new Candidate());
            }
        }
        adapter = new RecyclerAdapterSetCand(this, candidate_list);
        recyclerView = findViewById(R.id.rv_set_cand);
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.addItemDecoration(new DividerItemDecoration(this, DividerItemDecoration.VERTICAL));
        adapter.notifyDataSetChanged();

        //drag and delete
        SimpleItemTouchHelperCallback callback = new SimpleItemTouchHelperCallback(adapter);
        // The callback is built around the adapter, whose onItemMove and onItemDismiss carry out
        // reordering and removal.
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(recyclerView);

        findViewById(R.id.bt_save_cand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Names are checked in list order and the check stops at the first blank one,
                // reporting its 1-based number; for example, a blank third row gives "Candidate
                // Number 3 is empty."
                boolean valid = true;
                for (int j = 0; j < adapter.candItems.size(); j++) {
                    if (TextUtils.isEmpty(adapter.candItems.get(j).name)) {
                        Utility.showToast("Candidate Number " + (j + 1) + " is empty.", false);
                        valid = false;
                        break;
                    }
                }

                // Both stores are wiped before inserting, so the saved candidates replace the old
                // set rather than adding to it, and their stored order follows the list order on
                // screen.
                if (valid) {
                    //please do not change sequence first delete then setCand others
                    myDataBase.deleteVotingData();
                    myDataBase.deleteCandData();
                    for (int m = 0; m < adapter.candItems.size(); m++) {
                        // A negative result from setCand counts as a failed insert. The handler
                        // then returns at once, so the success toast and finish are skipped, and
                        // rows before the failed one are already stored; for example, a failure on
                        // row 2 leaves row 1 saved.
                        if (myDataBase.setCand(adapter.candItems.get(m).name, adapter.candItems.get(m).pic_path) < 0) {
                            Utility.showToast("Candidate Number " + (m + 1) + " Not Set", false);
                            Utility.showToast("Swipe left or right to delete Candidate", true);
                            return;
                        }
                    }
                }

                // Only reached with valid true after every row was inserted, so finishing here
                // means the whole list is stored.
                if (valid) {
                    Utility.showToast("Candidate saved successfully", false);
                    finish();
                } else {
                    Utility.showToast("Swipe left or right to delete Candidate", true);
                }
            }
        });
        findViewById(R.id.bt_add_candidate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A blank row is appended at the end; the full rebind gives it the next number.
                adapter.candItems.add(new Candidate());
                adapter.notifyDataSetChanged();
            }
        });
        findViewById(R.id.v_delete_cand).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation is not cancelable, so only DELETE or the negative button closes
                // it.
                Dialog dialog = new Dialog(SetCandidateActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                dialog.setCancelable(false);
                dialog.setContentView(R.layout.dialog);
                TextView tv = dialog.findViewById(R.id.tv);
                tv.setText("Are you sure to delete all candidates?");
                TextView tvPositive = dialog.findViewById(R.id.v_positive);
                tvPositive.setText("DELETE");
                tvPositive.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        try {
                            // Unlike save, this deletes only the candidate data. The list is then
                            // refilled with two blank rows, as onCreate does, so the screen is
                            // never left without a row. Any exception from these steps is only
                            // logged, so whatever ran before it stays done.
                            myDataBase.deleteCandData();
                            adapter.candItems.clear();
                            adapter.notifyDataSetChanged();
                            if (adapter.candItems.isEmpty()) {
                                for (int i = 0; i < 2; i++) {
                                    adapter.candItems.add(new Candidate());
                                }
                            }
                            adapter.notifyDataSetChanged();

                            // Removes the directory returned by getExternalFilesDir("") and
                            // everything under it.
                            File folders = getExternalFilesDir("");
                            if (folders.exists()) {
                                FileUtils.deleteRecursive(folders);
                            }

                        } catch (Exception e) {
                            Log.e("profile", "" + e);
                        }
                    }
                });
                dialog.findViewById(R.id.v_negative).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });

        picResultLauncher = registerForActivityResult(
                new ActivityResultContracts.StartActivityForResult(),
                new ActivityResultCallback<ActivityResult>() {
                    @Override
                    public void onActivityResult(ActivityResult result) {
                        try {
                            // Cancelled or failed picks fall through and leave the row unchanged.
                            if (result.getResultCode() == RESULT_OK) {
                                // A gallery pick returns a content Uri in the result data, which
                                // FileUtils resolves to a file path and, for images, replaces with
                                // a reduced copy. A camera capture returns no data, so the path
                                // stored by checkPermission before launch is used instead. When
                                // neither source gives a path, filepath stays empty and the row is
                                // not updated.
                                String filepath = "";
                                if (result.getData() != null && result.getData().getData() != null) {
                                    filepath = FileUtils.getPath(SetCandidateActivity.this, result.getData().getData());

                                    if (FileUtils.isImage(filepath)) {
                                        filepath = FileUtils.getReducePic(SetCandidateActivity.this, filepath);
                                    }
                                } else {
                                    if (!TextUtils.isEmpty(camera_file_path)) {
                                        //camera capture: no data returned, use the prepared file path
                                        filepath = FileUtils.getReducePic(SetCandidateActivity.this, camera_file_path);
                                    }
                                }
                                // Cleared after every successful result, so a later result with no
                                // data cannot reuse an earlier camera path.
                                camera_file_path = "";
                                if (new File(filepath).exists()) {
                                    // The path goes to the row whose picture was tapped; the full
                                    // rebind then loads the new image.
                                    adapter.candItems.get(tap_position)
                                            .setUrl(filepath);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utility.showToast("Select file from another location", false);
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
        );

        //ad
        interstitialAd = new InterstitialAd(this, "YOUR_INTERSTITIAL_PLACEMENT_ID");
        // Create listeners for the Interstitial Ad
        InterstitialAdListener interstitialAdListener = new InterstitialAdListener() {
            @Override
            public void onInterstitialDisplayed(Ad ad) {
                Log.e(TAG, "Interstitial ad displayed.");
            }

            @Override
            public void onInterstitialDismissed(Ad ad) {
                // Interstitial dismissed callback
                Log.e(TAG, "Interstitial ad dismissed.");
            }

            @Override
            public void onError(Ad ad, AdError adError) {
                // Ad error callback
                Log.e(TAG, "Interstitial ad failed to load: " + adError.getErrorMessage());
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // Interstitial ad is loaded and ready to be displayed
                Log.d(TAG, "Interstitial ad is loaded and ready to be displayed!");
                // The ad is shown from the load callback, so it appears as soon as it arrives
                // rather than at a chosen moment.
                interstitialAd.show();
            }

            @Override
            public void onAdClicked(Ad ad) {
                // Ad clicked callback
                Log.d(TAG, "Interstitial ad clicked!");
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                // Ad impression logged callback
                Log.d(TAG, "Interstitial ad impression logged!");
            }
        };
        // load ad
        interstitialAd.loadAd(
                interstitialAd.buildLoadAdConfig()
                        .withAdListener(interstitialAdListener)
                        .build());


    }

    /**
     * Field initializers run before onCreate, so TAG is already set when the ad listener logs.
     */
    String TAG = "SetCand";
    InterstitialAd interstitialAd;

    @Override
    public void onPause() {
        super.onPause();
        //no transition animation
        overridePendingTransition(0, 0);
    }

    @Override
    public void onResume() {
        super.onResume();
        //no transition animation
        overridePendingTransition(0, 0);
    }
    //    drag

    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Starts a drag on the given row; this relies on mItemTouchHelper having been attached in
        // onCreate.
        mItemTouchHelper.startDrag(viewHolder);
    }

    /**
     * Binds each candidate to a row holding its 1-based number, name, picture and drag handle, and
     * handles the move and dismiss events passed on from the touch helper.
     */
    public class RecyclerAdapterSetCand extends RecyclerView.Adapter<RecyclerAdapterSetCand.ItemViewHolder>
            implements SimpleItemTouchHelperCallback.ItemTouchHelperAdapter {

        /**
         * The empty list here is replaced in the constructor by the caller's list, which the
         * adapter then edits directly.
         */
        private ArrayList<Candidate> candItems = new ArrayList<>();

        public RecyclerAdapterSetCand(Context context, ArrayList<Candidate> candItems) {
            this.candItems = candItems;
        }

        @NonNull
        @Override
        public ItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext()); // GET THE CONTEXT AND CREATE INFLATER FROM THAT
            View view = inflater.inflate(R.layout.item_set_cand_rv, parent, false);
            return new ItemViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull ItemViewHolder holder, int position) {

            // Row numbers are 1-based, so position 0 shows "1".
            holder.tv_index.setText(String.valueOf(position + 1));
            // ACTION_DOWN on the handle starts the drag right away, with no long press. Returning
            // false leaves the event unconsumed.
            holder.v_dropdown.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() ==
                            MotionEvent.ACTION_DOWN) {
                        onStartDrag(holder);
                    }
                    return false;
                }
            });
            // The listener captures this bind's position. setIndex rebinds every row after a move
            // or removal, which refreshes that captured value, so the name is written to the row
            // that is now on screen.
            holder.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View holderView) {
                    final Dialog dialog = new Dialog(SetCandidateActivity.this, android.R.style.Theme_Material_Light_NoActionBar);
                    dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
                    dialog.setContentView(R.layout.cand_name_input);
                    EditText editText = dialog.findViewById(R.id.et_name_set_cand);

                    try {
                        editText.setText(candItems.get(position).name);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        // Asks for the soft keyboard to open together with the dialog, so typing
                        // can start at once.
                        dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    Button btcandOk = dialog.findViewById(R.id.bt_cand_ok);
                    btcandOk.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            String name = editText.getText().toString();
                            // The name is stored in the candidate and put into this row's text
                            // directly, without notifying the adapter.
                            candItems.get(position).setName(name);
                            holder.tv_name.setText(name);
                            dialog.dismiss();
                        }
                    });

                    dialog.show();
                }
            });
            // A null name shows empty text, so a recycled holder does not keep another row's name.
            if (candItems.get(position).name != null) {
                holder.tv_name.setText(candItems.get(position).name);
            } else {
                holder.tv_name.setText("");
            }

            holder.img_sign.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The index is stored before the chooser opens because the image result
                    // arrives later, in the launcher callback.
                    tap_position = position;
                    imageDialog();
                }
            });
            // The path is put in the view's tag and decoded with FileUtils.getBitmap for display;
            // rows without a path show the add_pic placeholder.
            if (candItems.get(position).pic_path != null) {
                holder.img_sign.setTag(candItems.get(position).pic_path);
                Bitmap bitmap = FileUtils.getBitmap(candItems.get(position).pic_path, 256);
                holder.img_sign.setImageBitmap(bitmap);
            } else {
                holder.img_sign.setImageResource(R.drawable.add_pic);
            }
        }

        @Override
        public void onItemDismiss(int position) {
            // After removal, setIndex renumbers the rows left; for example, removing row 2 of 4
            // makes the former rows 3 and 4 show 2 and 3.
            candItems.remove(position);
            notifyItemRemoved(position);
            setIndex();
        }

        @Override
        public boolean onItemMove(int fromPosition, int toPosition) {
            // The two entries are swapped and only that move is announced. Returning true tells
            // the touch helper that the move was accepted.
            Collections.swap(candItems, fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
            setIndex();
            return true;
        }


        public void setIndex() {
            // Rebinds every row so each tv_index shows its new position after a removal or move.
            // The payload lets each row keep its holder, so a row being dragged stays held.
            adapter.notifyItemRangeChanged(0, getItemCount(), "index");
        }

        @Override
        public int getItemCount() {
            return candItems.size();
        }


        /**
         * Returns the live list itself, so callers change the adapter's data directly.
         */
        public ArrayList<Candidate> getItems() {
            return candItems;
        }


        /**
         * Looks up the row's four views once per holder so binding does not search for them again.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder implements SimpleItemTouchHelperCallback.ItemTouchHelperViewHolder {
            public final TextView tv_index, tv_name;
            public final ImageView img_sign;
            public final View v_dropdown;


            public ItemViewHolder(View itemView) {
                super(itemView);
                tv_index = itemView.findViewById(R.id.tv_number_set_cand);
                tv_name = itemView.findViewById(R.id.tv_name_set_cand);
                img_sign = itemView.findViewById(R.id.iv_sign_set_cand);
                v_dropdown = itemView.findViewById(R.id.v_dropdown);
            }

            @Override
            public void onItemSelected() {
                // Raises the row while it is being dragged or swiped. onItemClear resets this
                // elevation.
                itemView.setElevation(8f);
            }

            @Override
            public void onItemClear() {
                // Clears the elevation set in onItemSelected once the drag or swipe ends.
                itemView.setElevation(0f);
            }
        }
    }

    /**
     * The Uri is resolved to a file path only to get the MIME type for the viewer intent. The read
     * grant lets the viewer open the Uri, and when no app can handle it the user is told to
     * install one.
     */
    public void openFile(Uri mUri) {
        try {
            Log.e("uri open file", mUri.toString());
            File file = new File(FileUtils.getPath(this, mUri));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(mUri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);

        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks for any openable image through ACTION_GET_CONTENT; the result comes back to
     * picResultLauncher's callback.
     */
    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        String[] mimeTypes = {"image/*"};
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType(mimeTypes[0]);
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        picResultLauncher.launch(intent);

    }

    /**
     * Offers three choices: v_0 only closes the dialog, Camera goes through checkPermission, and
     * Gallery goes to selectImage. The dialog is dismissed before either picker is launched.
     */
    public void imageDialog() {

        Dialog dialog = new Dialog(this, android.R.style.Theme_Material_Light_NoActionBar);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(getResources().getColor(R.color.color_dialog_bg)));
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_img);
        TextView tvTitle = dialog.findViewById(R.id.tv);
        tvTitle.setText("Take Image from");
        TextView v_0 = dialog.findViewById(R.id.v_0);
        v_0.setVisibility(View.VISIBLE);
        TextView tvCamera = dialog.findViewById(R.id.v_positive);
        TextView tvGallery = dialog.findViewById(R.id.v_negative);
        tvCamera.setText("Camera");
        tvGallery.setText("Gallery");
        v_0.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tvCamera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                checkPermission();
            }
        });
        tvGallery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                selectImage();
            }
        });

        dialog.show();
    }

    /**
     * Written by checkPermission before the camera starts, and read and cleared in the launcher
     * callback.
     */
    String camera_file_path = "";

    /**
     * With camera permission granted, FileUtils.cameraProcess builds the capture intent and its
     * "filepath" extra is stored before launch, because a capture returns no Uri. Without
     * permission it requests CAMERA with code 100 and does not launch the camera. Exceptions are
     * only printed.
     */
    private void checkPermission() {
        try {
            if (ActivityCompat.checkSelfPermission(this, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                Intent cameraIntent = FileUtils.cameraProcess(this);
                camera_file_path = cameraIntent.getStringExtra("filepath");
                picResultLauncher.launch(cameraIntent);

            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.CAMERA}, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
