package result;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltarix.pro.R;
import com.beltarix.pro.fragmentWrapper.CompletionFragmentData;

/**
 * The result shown over a cleaner once it has finished. Without result data it shows the plain
 * "cleaned" message; the close button pops it off the back stack.
 */
public class CleanResultFragment extends Fragment {
    @Nullable
    private CompletionFragmentData resultData;

    public void setResultData(@Nullable CompletionFragmentData resultData) {
        this.resultData = resultData;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_clean_result, container, false);
        if (resultData != null) {
            ((ImageView) view.findViewById(R.id.clean_result_icon)).setImageResource(resultData.icon);
            ((TextView) view.findViewById(R.id.clean_result_title)).setText(resultData.title);
            ((TextView) view.findViewById(R.id.clean_result_message)).setText(resultData.largeTitle);
        }
        view.findViewById(R.id.clean_result_close).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        return view;
    }
}
