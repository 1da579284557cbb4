package app.tools2;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.beltarix.pro.Application;
import com.beltarix.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Collections;

/**
 * The all-tools list: a tool still to be used shows its attention animation; once the tool is
 * marked inactive the animation stops and the "used" badge shows instead.
 */
@RunWith(RobolectricTestRunner.class)
public class AllToolsListTest {

    @Test
    public void usedToolSwapsItsAnimationForTheBadge() {
        Context context = Application.getAppContext();
        ToolsAdapter adapter = new ToolsAdapter();
        adapter.addTools(Collections.singletonList(
                new ToolItem(context, R.drawable.app_manager, "App manager", "Remove apps", ToolType.APP_MANAGER, true, v -> { })));

        RecyclerView list = new RecyclerView(context);
        list.setLayoutManager(new LinearLayoutManager(context));
        list.setAdapter(adapter);
        layOut(list);
        View row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.VISIBLE, row.findViewById(R.id.animation_view).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.enable_now).getVisibility());

        adapter.setToolActive(ToolType.APP_MANAGER, false);
        layOut(list);
        row = list.findViewHolderForAdapterPosition(0).itemView;
        assertEquals(View.GONE, row.findViewById(R.id.animation_view).getVisibility());
        assertEquals(View.VISIBLE, row.findViewById(R.id.enable_now).getVisibility());
    }

    private static void layOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
    }
}
