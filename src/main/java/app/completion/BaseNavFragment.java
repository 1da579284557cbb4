/*
 * Base fragment that holds an optional MaxAd, an externally set AdPlacement, and a back-stack mode
 * that decides how far navigateBack pops the fragment manager.
 */
package app.completion;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.applovin.mediation.MaxAd;

import analytics.revenue.AdPlacement;

public abstract class BaseNavFragment extends Fragment {

    @Nullable
    protected MaxAd maxAd;
    private AdPlacement placement=null;
    /**
     * Defaults to clearing the whole stack; subclasses change it through setBackBehavior.
     */
    protected BackStackMode backBehavior = BackStackMode.POP_MAIN;

    public AdPlacement getPlacement() {
        return placement;
    }

    public void navigateBack() {
        switch (backBehavior) {
            case POP_MAIN:

                // A null name with POP_BACK_STACK_INCLUSIVE pops every back-stack entry.
                getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                break;
            case POP_BACK:
                // Pops only the top entry.
                getFragmentManager().popBackStack();
                break;
        }
    }


    public void setMaxAd(MaxAd maxAd) {
        this.maxAd = maxAd;
    }

    public void setPlacement(AdPlacement placement) {
        this.placement = placement;
    }


    protected void setBackBehavior(BackStackMode mode){
        backBehavior=mode;
    }

}
