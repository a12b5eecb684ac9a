/*
 * Robolectric tests that drive the list and detail screens end to end. setUp gives bindService a
 * real MusicService and registers the live stream with the shadow media player, so the radio
 * fragment can play and the tests can inspect service.player. A local HTTP server answers at the
 * on-air page's port and path, so tests choose the page's content or hold the request open. The
 * cases cover the phone and sw600dp layouts, section screens, playback controls, page parsing,
 * fetch failures and cleanup when the radio is left.
 */
package rc.com.bitfellas;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.ToggleButton;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class BFAppTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private MusicService service;

    // The host's part: Android would bind the service and play the stream.
    @Before
    public void setUp() {
        // create() runs onCreate, and this is the instance the fragment reaches through the
        // binder, so assertions on service.player see the fragment's playback.
        service = Robolectric.buildService(MusicService.class).create().get();
        // Any bindService for this component now connects with this service's binder;
        // radioUsedAndLeftBeforeTheServiceConnects overrides this per test.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, MusicService.class), service.onBind(null));
        // The shadow player only accepts data sources that have registered media info, so without
        // this the stream url could not be prepared.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app.getString(R.string.BJLiveUrl)),
                new ShadowMediaPlayer.MediaInfo());
    }

    private static void idle() {
        // Runs every task already queued on the main looper, such as committed fragment
        // transactions and service connections.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        // Polls up to 1000 times at 10 ms, about 10 seconds, idling each round so results posted
        // from background threads reach the views; the final assert fails the test on timeout.
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            idle();
        }
        assertTrue(done.getAsBoolean());
    }

    private static ListView list(BFListActivity activity) {
        return ((BFListFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.bf_list)).getListView();
    }

    private static void click(BFListActivity activity, int position) {
        // The view is null and the position doubles as the row id; this fires onListItemClick just
        // as a tap would.
        list(activity).performItemClick(null, position, position);
        idle();
    }

    private static Fragment detail(android.support.v4.app.FragmentActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.bf_detail_container);
    }

    private static ActivityController<BFDetailActivity> detailController(String id) {
        // setup() takes the activity through create, start and resume with the same item_id extra
        // the list sends.
        return Robolectric.buildActivity(BFDetailActivity.class,
                new Intent().putExtra(BFDetailFragment_Radio.ARG_ITEM_ID, id)).setup();
    }

    private static BFDetailActivity detailActivity(String id) {
        return detailController(id).get();
    }

    // Serves the on-air page's address on this machine with the given handler.
    private HttpServer serveOnAirPage(HttpHandler handler) throws Exception {
        // Port and path come from the app's own url resource, so the fragment's fetch reaches this
        // server with no change to the app.
        URI uri = URI.create(app.getString(R.string.BJUrlToParse));
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", uri.getPort()), 0);
        server.createContext(uri.getPath(), handler);
        server.start();
        return server;
    }

    private static String text(BFDetailActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void startShowsIconAndFiveSections() {
        BFListActivity activity = Robolectric.buildActivity(BFListActivity.class).setup().get();
        Drawable logo = ((Toolbar) activity.findViewById(android.support.v7.appcompat.R.id.action_bar)).getLogo();
        // Checks that the toolbar logo was built from the btnplay drawable.
        assertEquals(R.drawable.btnplay, shadowOf(logo).getCreatedFromResId());
        ListView list = list(activity);
        // Five rows, positions 0 to 4, which BFDetailActivity maps onto its five fragment classes.
        assertEquals(5, list.getCount());
        assertEquals("Radio", list.getItemAtPosition(0));
        assertEquals("About", list.getItemAtPosition(4));
    }

    @Test
    public void phoneOpensDetailActivityForSection() {
        BFListActivity activity = Robolectric.buildActivity(BFListActivity.class).setup().get();
        click(activity, 2);
        // Without sw600dp the click is expected to start BFDetailActivity rather than fill a side
        // pane.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BFDetailActivity.class.getName(), intent.getComponent().getClassName());
        // Robolectric does not launch started activities, so the recorded intent is replayed into
        // a new detail activity.
        BFDetailActivity detail = Robolectric.buildActivity(BFDetailActivity.class, intent).setup().get();
        Fragment fragment = detail(detail);
        assertTrue(fragment instanceof BFDetailFragment_News);
        // Id "2" picks FRAGMENTS[2], News, and the intent extras become its arguments.
        assertEquals("2", fragment.getArguments().getString(BFDetailFragment_Radio.ARG_ITEM_ID));
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void tabletReplacesSidePaneAndKeepsItForUnknownId() {
        BFListActivity activity = Robolectric.buildActivity(BFListActivity.class).setup().get();
        click(activity, 1);
        // The clicked row stays checked in the two-pane layout.
        assertEquals(1, list(activity).getCheckedItemPosition());
        Fragment podcast = detail(activity);
        assertTrue(podcast instanceof BFDetailFragment_Podcast);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Id "5" lies past the five sections, so the pane must keep the Podcast fragment.
        activity.onItemSelected("5");
        idle();
        assertSame(podcast, detail(activity));
    }

    @Test
    public void otherSectionsShowTheirScreens() {
        String[] names = {"Podcast", "News", "Artcity", "About"};
        for (int i = 0; i < names.length; i++) {
            // Ids "1" to "4" skip the radio at "0", which needs the service and the network.
            BFDetailActivity activity = detailActivity(String.valueOf(i + 1));
            assertEquals("BFDetailFragment_" + names[i], detail(activity).getClass().getSimpleName());
            // Each of these layouts is expected to have a TextView as its root, showing the
            // section's name.
            assertEquals(names[i], ((TextView) detail(activity).getView()).getText());
        }
    }

    @Test
    public void toggleAndSeekBarDriveThePlayer() {
        BFDetailActivity activity = detailActivity("0");
        activity.findViewById(R.id.toggleButton).performClick();
        // Idling lets the service connect and the prepared callback start the player.
        idle();
        assertTrue(service.player.isPlaying());
        assertEquals("Live Radio : Playing...", text(activity, R.id.textView));

        SeekBar seekBar = (SeekBar) activity.findViewById(R.id.seekBar);
        // The bar starts at 50, which SetVol maps to 50 / 50 = 1; setting 25 gives 25 / 50 = 0.5.
        assertEquals(50, seekBar.getProgress());
        seekBar.setProgress(25);
        assertEquals(0.5f, shadowOf(service.player).getLeftVolume(), 0f);

        activity.findViewById(R.id.toggleButton).performClick();
        // The second click releases the player through StopSong, which clears the field.
        assertNull(service.player);
        assertEquals("Live Radio : Stopped", text(activity, R.id.textView));
    }

    @Test
    public void radioUsedAndLeftBeforeTheServiceConnects() {
        // The service never connects, so the toggle, the seek bar and destroy must all work with
        // no service; the test passes if none of them throws.
        shadowOf(app).declareComponentUnbindable(new ComponentName(app, MusicService.class));
        ActivityController<BFDetailActivity> controller = detailController("0");
        ToggleButton toggle = (ToggleButton) controller.get().findViewById(R.id.toggleButton);
        toggle.performClick();
        assertFalse(toggle.isChecked());
        ((SeekBar) controller.get().findViewById(R.id.seekBar)).setProgress(25);
        controller.destroy();
    }

    @Test
    public void homeButtonOpensStationPage() {
        BFDetailActivity activity = detailActivity("0");
        activity.findViewById(R.id.toggleButton3).performClick();
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(app.getString(R.string.BJHome), intent.getDataString());
    }

    @Test
    public void onAirPanelIsFilledFromThePage() throws Exception {
        // A page containing each marker the parser reads. The runs of x sit between markers and
        // appear in none of the expected texts.
        String page = "<a href=\"?type=author\">Author</a><a title=\"View song info\">Title</a>"
                + "Progress: 3, Plays: 7, Rating: 4, button_upnext_bj" + "x".repeat(150)
                + ">Next Author</a>" + ">Next Title</a>" + "x".repeat(85)
                + "button_latestcomments<div>Listeners: 5</div><div>Songs: 9</div>";
        HttpServer server = serveOnAirPage(exchange -> {
            // The page is ASCII, so its char length equals the byte count that is sent.
            exchange.sendResponseHeaders(200, page.length());
            exchange.getResponseBody().write(page.getBytes());
            exchange.close();
        });
        try {
            BFDetailActivity activity = detailActivity("0");
            // Advancing the clock by a second runs the scheduled fetch, which then completes off
            // the main thread.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // TVStats is the last field expected, so once it has text the other fields should have
            // theirs.
            waitFor(() -> !text(activity, R.id.TVStats).isEmpty());
            assertEquals("Title by Author", text(activity, R.id.TVonair));
            // Progress 3, Rating 4 and Plays 7 from the page become " 3 mn " and "Rating: 4 -
            // Plays: 7".
            assertEquals(" 3 mn \nRating: 4 - Plays: 7", text(activity, R.id.TVonairstat));
            assertEquals("Next Title by Next Author", text(activity, R.id.TVUpNext));
            assertEquals("Listeners: 5\nSongs: 9", text(activity, R.id.TVStats));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void failedFetchShowsToast() throws Exception {
        // No server listens at the page's address here, so the fetch fails.
        detailActivity("0");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().contains("No internet access"));
    }

    @Test
    public void fetchFailingAfterTheRadioIsLeftStillShowsToast() throws Exception {
        // asked opens when the request arrives; the handler then holds it until left opens, and
        // closes it with no response.
        CountDownLatch asked = new CountDownLatch(1), left = new CountDownLatch(1);
        HttpServer server = serveOnAirPage(exchange -> {
            asked.countDown();
            try { left.await(); } catch (InterruptedException e) { }
            exchange.close();
        });
        try {
            ActivityController<BFDetailActivity> controller = detailController("0");
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            asked.await();
            // The activity is destroyed while the request is still open, so the failure arrives
            // after the radio is gone and a toast must still follow.
            controller.destroy();
            left.countDown();
            waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        } finally {
            server.stop(0);
        }
    }

    @Test
    @Config(qualifiers = "sw600dp")
    public void leavingRadioStopsRefreshPlaybackAndService() {
        BFListActivity activity = Robolectric.buildActivity(BFListActivity.class).setup().get();
        // Radio first, then play, then switch to Artcity in the same side pane.
        click(activity, 0);
        activity.findViewById(R.id.toggleButton).performClick();
        click(activity, 3);
        assertTrue(detail(activity) instanceof BFDetailFragment_Artcity);
        // Leaving the radio must release the player, stop and unbind the service, and leave no
        // task scheduled on the main looper; Duration.ZERO means nothing is scheduled.
        assertNull(service.player);
        assertEquals(MusicService.class.getName(),
                shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertTrue(shadowOf(app).getBoundServiceConnections().isEmpty());
        assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
    }
}
