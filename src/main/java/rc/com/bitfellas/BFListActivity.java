/*
 * Hosts the list of sections and opens the chosen one. When the layout contains
 * bf_detail_container, onCreate switches on two-pane mode, and onItemSelected puts the fragment
 * for ids "0" to "4" into that container. Otherwise it starts BFDetailActivity with the id as an
 * extra. The screen is locked to portrait.
 */
package rc.com.bitfellas;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;

public class BFListActivity extends ActionBarActivity
        implements BFListFragment.Callbacks {

    /**
     * True only when the inflated layout has a detail container, and fixed after onCreate.
     */
    private boolean mTwoPane;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bf_list);

        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setIcon(R.drawable.btnplay);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        if (findViewById(R.id.bf_detail_container) != null) {
            mTwoPane = true;
            // In two-pane mode, list items should be given the 'activated' state when touched.
            ((BFListFragment) getSupportFragmentManager().findFragmentById(R.id.bf_list)).setActivateOnItemClick(true);
        }

    }

    @Override
    public void onItemSelected(String id) {

        if (mTwoPane) {
            Bundle arguments = new Bundle();
            // All five fragments receive the id under the radio fragment's ARG_ITEM_ID key.
            arguments.putString(BFDetailFragment_Radio.ARG_ITEM_ID, id);

            // An id outside "0" to "4" matches no case, so the detail pane keeps its current
            // fragment.
            switch (id) {
                case "0":
                    BFDetailFragment_Radio fragmentRadio = new BFDetailFragment_Radio();
                    fragmentRadio.setArguments(arguments);
                    // replace is committed without a back stack entry, so the fragment it replaces
                    // is destroyed; leaving the radio section this way runs its onDestroy, which
                    // stops playback.
                    getSupportFragmentManager().beginTransaction().replace(R.id.bf_detail_container, fragmentRadio).commit();
                    break;
                case "1":
                    BFDetailFragment_Podcast fragmentPodcast = new BFDetailFragment_Podcast();
                    fragmentPodcast.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.bf_detail_container, fragmentPodcast).commit();
                    break;
                case "2":
                    BFDetailFragment_News fragmentNews = new BFDetailFragment_News();
                    fragmentNews.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.bf_detail_container, fragmentNews).commit();
                    break;
                case "3":
                    BFDetailFragment_Artcity fragmentArtcity = new BFDetailFragment_Artcity();
                    fragmentArtcity.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.bf_detail_container, fragmentArtcity).commit();
                    break;
                case "4":
                    BFDetailFragment_About fragmentAbout = new BFDetailFragment_About();
                    fragmentAbout.setArguments(arguments);
                    getSupportFragmentManager().beginTransaction().replace(R.id.bf_detail_container, fragmentAbout).commit();
                    break;
            }


        } else {
            // In single-pane mode the detail activity gets the id under the same key.
            Intent detailIntent = new Intent(this, BFDetailActivity.class);
            detailIntent.putExtra(BFDetailFragment_Radio.ARG_ITEM_ID, id);
            startActivity(detailIntent);
        }
    }
}
