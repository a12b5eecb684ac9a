/*
 * Inflates the layout id that a section subclass passes up through its own no-argument
 * constructor, which Fragment.instantiate needs. The view is returned unattached so the fragment
 * manager can place it.
 */
package rc.com.bitfellas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/** A detail pane that shows one section's screen from its layout. */
public class BFDetailFragment_Screen extends Fragment {

    private final int layout;

    BFDetailFragment_Screen(int layout) {
        this.layout = layout;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(layout, container, false);
    }
}
