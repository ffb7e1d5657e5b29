/*
 * Lists nineteen training images from a remote media base URL and, on a tap, opens the full file
 * in an external viewer. A tap first looks for a copy in the app's external files directory. If
 * none exists, downloadFile fetches the bytes with Volley behind a blocking progress dialog,
 * writes them there and then opens them. Both the lookup and the save derive the file name from
 * the image URL with FileUtils.getFileName.
 */
package ad.virtualverse.votingmachine;

import ad.virtualverse.votingmachine.other.C;
import ad.virtualverse.votingmachine.other.FileUtils;
import ad.virtualverse.votingmachine.other.Utility;
import ad.virtualverse.votingmachine.volley.InputStreamVolleyRequest;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.Volley;
import com.bumptech.glide.Glide;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class OfficerTrainingFragment extends Fragment {
    RecyclerView rv;
    ImageAdapter imageAdapter;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_officer_training, container, false);

        rv = view.findViewById(R.id.rv);

        LinearLayoutManager llm = new LinearLayoutManager(requireContext(), RecyclerView.VERTICAL, false);
        rv.setLayoutManager(llm);
        imageAdapter = new ImageAdapter(new ArrayList<>());
        rv.setAdapter(imageAdapter);
        rv.setHasFixedSize(false);
        imageAdapter.notifyDataSetChanged();

        // Builds the names img1.jpg through img19.jpg; for i = 1, the entry is C.media_url +
        // "img1.jpg".
        for (int i = 1; i <= 19; i++)
            imageAdapter.list.add(C.media_url + "img" + i + ".jpg");
        // This call is needed because the items were added straight into the adapter's list after
        // the adapter was attached.
        imageAdapter.notifyDataSetChanged();

        return view;
    }

    /**
     * Holds the image URL list by reference, so adding to list changes what the adapter shows once
     * it is notified.
     */
    public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.MyViewHolder> {
        ArrayList<String> list;

        public ImageAdapter(ArrayList<String> list) {
            this.list = list;
        }

        @Override
        public int getItemCount() {
            return list.size();
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, @SuppressLint("RecyclerView") final int pos) {
            // Keeping holders out of the recycle pool keeps each holder on one position, so the
            // pos captured by the click listener still matches the image shown.
            holder.setIsRecyclable(false);
            Glide.with(requireContext()).load(list.get(pos)).into(holder.iv);

            holder.iv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    String filename = FileUtils.getFileName(list.get(pos));

                    // This is app-specific external storage, the same place downloadFile saves to,
                    // so a file saved once is opened directly on later taps.
                    String finalFileDestination = requireContext().getExternalFilesDir("").getAbsolutePath();
                    File finalFile = new File(finalFileDestination, filename);

                    // open the cached copy if present, otherwise download it first
                    if (finalFile.exists()) {
                        openFile(FileUtils.getUri(requireContext(), finalFile.getAbsolutePath()));
                    } else {
                        downloadFile(list.get(pos));
                    }
                }

            });

        }

        @Override
        public int getItemViewType(int position) {
            return super.getItemViewType(position);
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            int layout = R.layout.item_training_image;

            View view = LayoutInflater.from(parent.getContext()).inflate(layout, parent, false);
            return new MyViewHolder(view);
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            private final ImageView iv;

            public MyViewHolder(View view) {
                super(view);

                iv = view.findViewById(R.id.iv);

            }

        }
    }

    /**
     * Opens the uri with whatever app handles its MIME type, which is worked out from the file
     * path that the uri resolves to. The read grant lets that app open a content uri. If no app
     * matches, the user is told to install one; other failures are only logged.
     */
    public void openFile(Uri uri) {
        try {
            Log.e("uri open file", uri.toString());
            File file = new File(FileUtils.getPath(requireContext(), uri));

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri, FileUtils.getMimeType(file.getPath()));
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();

            Utility.showToast("Download application to open this file.", true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    void downloadFile(String url) {
        final String finalFile_url = url.replace("http://", "https://");

        // The non-cancelable dialog blocks the screen until either callback hides it.
        Process process = new Process(requireContext());
        process.show();

        InputStreamVolleyRequest request = new InputStreamVolleyRequest(Request.Method.GET, finalFile_url,
                new Response.Listener<byte[]>() {
                    @Override
                    public void onResponse(byte[] response) {
                        process.hide();
                        // A null body leaves nothing saved and nothing opened.
                        if (response != null) {
                            try {
                                String filename = FileUtils.getFileName(finalFile_url);
                                //create a final file to save the received file.
                                String finalFileDestination = requireContext().getExternalFilesDir("").getAbsolutePath();
                                File mediaStorage = new File(finalFileDestination);
                                // Create the storage directory if it does not exist
                                if (!mediaStorage.exists() && !mediaStorage.mkdir()) {
                                    Toast.makeText(requireContext(), finalFileDestination + " can't be created.", Toast.LENGTH_SHORT).show();
                                }
                                File finalFile = new File(finalFileDestination, filename);

                                //save file to that destination.
                                // A file that could not be written whole is not kept as the saved copy.
                                try (FileOutputStream fos = new FileOutputStream(finalFile.getAbsolutePath())) {
                                    fos.write(response);
                                } catch (IOException e) {
                                    finalFile.delete();
                                    // Rethrowing sends the failure to the outer catch, which tells
                                    // the user the download failed.
                                    throw e;
                                }
                                openFile(FileUtils.getUri(requireContext(), finalFile.getAbsolutePath()));
                            } catch (Exception e) {
                                Log.d("KEY_ERROR", "UNABLE TO DOWNLOAD FILE");
                                Utility.showToast("Unable to download file", false);
                                e.printStackTrace();
                            }
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and HTTP errors only hide the dialog and log; nothing is saved
                        // or opened.
                        error.printStackTrace();
                        process.hide();
                        Log.e("error", "" + error);
                    }
                }, null);

        // Each download builds its own request queue over HttpURLConnection.
        RequestQueue requestQueue = Volley.newRequestQueue(requireContext(), new HurlStack());
        requestQueue.add(request);
    }
}
