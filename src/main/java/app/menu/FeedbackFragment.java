package app.menu;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.beltarix.pro.R;

/**
 * Feedback screen: the typed text is handed to a mail app, with the app name as subject. Back pops
 * the manager it was added to.
 */
public class FeedbackFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_feedback, container, false);
        view.findViewById(R.id.backButton).setOnClickListener(v -> getParentFragmentManager().popBackStack());
        EditText feedbackText = view.findViewById(R.id.feedback_text);
        view.findViewById(R.id.send_button).setOnClickListener(v -> sendFeedback(feedbackText.getText().toString()));
        return view;
    }

    private void sendFeedback(String text) {
        // Empty feedback is not sent.
        if (text.trim().isEmpty()) return;
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
        intent.putExtra(Intent.EXTRA_TEXT, text);
        startActivity(Intent.createChooser(intent, getString(R.string.menu_feedback)));
    }
}
