package rc.com.bitfellas;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.app.ActionBarActivity;

/**
 * Shows one section's detail fragment on a single-pane screen. The section is the intent's
 * item_id, which the fragment also gets in its arguments.
 */
public class BFDetailActivity extends ActionBarActivity {

    // Indexed by the section ids "0" to "4".
    private static final Class<?>[] FRAGMENTS = {BFDetailFragment_Radio.class,
            BFDetailFragment_Podcast.class, BFDetailFragment_News.class,
            BFDetailFragment_Artcity.class, BFDetailFragment_About.class};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf_detail);

        // After a restart the fragment manager brings the fragment back itself.
        if (savedInstanceState == null) {
            String id = getIntent().getStringExtra(BFDetailFragment_Radio.ARG_ITEM_ID);
            Fragment fragment = Fragment.instantiate(this,
                    FRAGMENTS[Integer.parseInt(id)].getName(), getIntent().getExtras());
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.bf_detail_container, fragment).commit();
        }
    }
}
