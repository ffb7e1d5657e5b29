/*
 * Fills a single text view with the contents of a bundled text asset, which is read when the
 * fragment's view is created.
 */
package ad.virtualverse.votingmachine;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

public class KnowledgeFragment extends Fragment {
    TextView tv_knowledge;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_knowledge, container, false);

        tv_knowledge = view.findViewById(R.id.tv_knowledge);
        tv_knowledge.setText(loadTextFromAsset());

        return view;
    }

    /**
     * Reads the asset line by line and appends a newline after each line, so any non-empty result
     * ends with one; for example, the lines "a" and "b" yield "a\nb\n". On a read error, the
     * method returns the text gathered so far, which may be empty.
     */
    public String loadTextFromAsset() {
        StringBuilder text = new StringBuilder();

        BufferedReader br = null;
        try {

            // getActivity() is non-null here only while the fragment is attached, as it is during
            // onCreateView.
            br = new BufferedReader(new InputStreamReader(getActivity().getAssets().open("evmdetail.txt")));
            String line;
            while ((line = br.readLine()) != null) {
                text.append(line);
                text.append('\n');
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return text.toString();
    }
}
