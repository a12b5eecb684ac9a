/*
 * Plays a live stream through a bound MusicService and keeps a panel of on-air details up to date.
 * onStart binds and starts the service, the connection callback stores it and hands over the
 * volume, and the play toggle and volume bar then call into it. A Handler reruns updateTask every
 * four seconds, and each run starts a new UpdOnAirAsyncTask. That task downloads a page, cuts text
 * out of it into this fragment's string fields, and then writes those fields into four TextViews,
 * or shows a toast when the download failed. onDestroy raises updateTaskCancelled, stops the
 * polling and playback, and unbinds and stops the service.
 */
package rc.com.bitfellas;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.StrictMode;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class BFDetailFragment_Radio extends Fragment {

    public static final String ARG_ITEM_ID = "item_id";

    private final String APPTAG = "Fragment_Radio";

    /**
     * Doubles as a once-only marker for binding: onStart binds only while it is null, and
     * onDestroy resets it.
     */
    private Intent playIntent;
    private boolean musicBound = false;

    private MusicService musicSrv;

    /**
     * These fields are written by doInBackground on a worker thread and read by onPostExecute on
     * the main thread. When parsing fails they keep their previous values, so the screen goes on
     * showing the last text that was read.
     */
    String nextauthor = "";
    String nexttitle = "";
    String nowauthor = "";
    String nowtitle = "";
    String radiostat1 = "";
    String radiostat2 = "";

    String strprogress = "";
    String strplays = "";
    String strrating = "";
    String strrequest = "";

    private View rootView;
    public TextView TVonair;
    private UpdOnAirAsyncTask MyUpdOnAirAsyncTask;

    /**
     * Set only in onDestroy and never reset; tasks already queued or running check it before
     * downloading and before touching the views.
     */
    boolean updateTaskCancelled = false;
    /**
     * Reset to true at the start of each download and set to false when the request throws;
     * onPostExecute reads it to choose between updating the views and showing the toast.
     */
    boolean internetisok = true;

    /**
     * Created on the thread that constructs the fragment, so updateTask runs there, on the main
     * thread, which is where AsyncTask.execute must be called.
     */
    final Handler handler = new Handler();
    /**
     * Reposts itself even when starting the task threw, so polling goes on until onDestroy removes
     * the callbacks.
     */
    final Runnable updateTask = new Runnable() {
        public void run() {
            try {
                MyUpdOnAirAsyncTask = new UpdOnAirAsyncTask(TVonair.getContext());
                // The arguments are ignored; doInBackground reads its URL from a string resource.
                MyUpdOnAirAsyncTask.execute("","");
            } catch (Exception aex) { Log.e(APPTAG, "Error Updating On Air TextView", aex); }
            handler.postDelayed(this, 4000);
        }
    };

    public BFDetailFragment_Radio() {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey(ARG_ITEM_ID)) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater
                .inflate(R.layout.fragment_bf_detail_radio, container, false);

        final Button tb = (Button) rootView.findViewById(R.id.toggleButton);
        tb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView textView = (TextView)rootView.findViewById(R.id.textView);

                // Is the toggle on?
                boolean on = ((ToggleButton) v).isChecked();

                // Until the service connects there is nothing to play or stop, so the toggle
                // goes back to its previous state.
                if (musicSrv == null) { ((ToggleButton) v).setChecked(!on); return; }

                if (on) {
                    musicSrv.playSong(getString(R.string.BJLiveUrl));
                    textView.setText("Live Radio : Playing...");
                } else {
                    musicSrv.StopSong();
                    textView.setText("Live Radio : Stopped");
                }
            }
        });

        // Opens the BJHome resource URL with ACTION_VIEW, which hands it to whatever app handles
        // that link.
        final Button tbh = (Button) rootView.findViewById(R.id.toggleButton3);
        tbh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent homeIntent = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(getString(R.string.BJHome)));
                startActivity(homeIntent);
            }
        });

        TVonair = (TextView) rootView.findViewById(R.id.TVonair);
        // The first refresh comes one second after the view is created, and updateTask then
        // repeats every 4000 ms.
        handler.postDelayed(updateTask, 1000);

        // Must run after rootView is assigned, because initseekbar looks up the seek bar through
        // it.
        initseekbar();

        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // playIntent is null only before the first start, so binding and starting happen once per
        // fragment. Starting as well as binding keeps the service running until onDestroy both
        // unbinds and stops it.
        if (playIntent == null) {
            playIntent = new Intent(getActivity(), MusicService.class);
            getActivity().bindService(playIntent, musicConnection, Context.BIND_AUTO_CREATE);
            getActivity().startService(playIntent);
        }
    }

    @Override
    public void onDestroy() {
        // The flag is raised first, so a task that is already running skips its download or its
        // view updates.
        updateTaskCancelled = true;
        handler.removeCallbacks(updateTask);
        // Playback is stopped while the service reference still exists, before unbinding and
        // clearing it.
        if (musicSrv != null) musicSrv.StopSong();
        getActivity().unbindService(musicConnection);
        getActivity().stopService(playIntent);
        musicSrv=null;
        playIntent = null;
        super.onDestroy();
    }

    public ServiceConnection musicConnection = new ServiceConnection() {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // The cast throws ClassCastException if the service returns any binder other than
            // MusicService.MusicBinder.
            MusicService.MusicBinder binder = (MusicService.MusicBinder)service;
            //get service
            musicSrv = binder.getService();
            // musicSrv is assigned only here; until then the toggle and volume listeners skip it,
            // so the volume bar's value is handed on now.
            musicSrv.SetVol(((SeekBar) rootView.findViewById(R.id.seekBar)).getProgress());
            musicBound = true;
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            musicBound = false;
        }
    };

    //Seekbar Management

    public void initseekbar() {
        try {
            SeekBar volumeSeekbar = (SeekBar) rootView.findViewById(R.id.seekBar);

            // Range 0 to 50, starting at full volume; progress goes to SetVol unchanged, so the
            // middle position sends 25.
            volumeSeekbar.setMax(50);
            volumeSeekbar.setProgress(50);
            volumeSeekbar.setOnSeekBarChangeListener(
                    new SeekBar.OnSeekBarChangeListener() {

                        @Override
                        public void onStopTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onStartTrackingTouch(SeekBar arg0) {
                        }

                        @Override
                        public void onProgressChanged(SeekBar arg0, int progress,
                                                      boolean arg2) {
                            // The fromUser flag is ignored, so changes made from code are
                            // forwarded as well.
                            if (musicSrv != null) musicSrv.SetVol(progress);
                        }
                    });
        } catch (Exception ae) { Log.e(APPTAG, "Error initializing volumebar", ae); }
    }

    //Async Task to load on air info from Bitjam website
    private class UpdOnAirAsyncTask extends AsyncTask<String, Integer, String> {

        /**
         * Used for getString and the toast; updateTask passes TVonair's context.
         */
        Context context;

        public UpdOnAirAsyncTask(Context myContext) {
            this.context = myContext;

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected void onPostExecute(final String response) {

            super.onPostExecute(response);

            // When parsing failed but the download worked, this still runs and shows the fields
            // left from the last successful parse.
            if ((updateTaskCancelled==false) && (internetisok==true)) {

                try {
                    ((TextView) rootView.findViewById(R.id.TVonair))
                            .setText( nowtitle + " by " + nowauthor);

                    ((TextView) rootView.findViewById(R.id.TVonairstat))
                            .setText( strprogress + " mn" + " \n" +
                                    strrating + " - " + strplays);

                    ((TextView) rootView.findViewById(R.id.TVUpNext))
                            .setText( nexttitle + " by " + nextauthor);

                    ((TextView) rootView.findViewById(R.id.TVStats))
                            .setText( radiostat1 + "\n" + radiostat2 );

                } catch (Exception atv) {  Log.e(APPTAG, "Error setting text from BitJam web site", atv); }

            }

            // Not gated on updateTaskCancelled, so a toast appears on every four-second poll while
            // the request keeps failing.
            if (internetisok==false) {
                CharSequence text = "Bitfellas App: No internet access ! Please check your wifi or data connection !";
                int duration = Toast.LENGTH_SHORT;

                Toast toast = Toast.makeText(context, text, duration);
                toast.show();
            }
        }

        @Override
        protected String doInBackground(final String... url) {
            String response = "";

            internetisok = true;
            final String bjurl = context.getString(R.string.BJUrlToParse);

            StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
            StrictMode.setThreadPolicy(policy);

            // A task launched just before onDestroy skips the network request entirely.
            if (updateTaskCancelled==false) {
                DefaultHttpClient client = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(bjurl);
                try {
                    HttpResponse execute = client.execute(httpGet);
                    InputStream content = execute.getEntity().getContent();

                    // readLine drops line breaks, so the whole page is joined into one string, and
                    // the markers below are searched across former line boundaries.
                    BufferedReader buffer = new BufferedReader(
                            new InputStreamReader(content));
                    String s = "";
                    while ((s = buffer.readLine()) != null) {
                        response += s;
                    }

                } catch (Exception eh) {   Log.e(APPTAG, "Error loading BitJam web site", eh); internetisok = false;  }
                finally { client.getConnectionManager().shutdown(); }
            }

            if ((updateTaskCancelled==false) && (internetisok==true)) {
                // Any missing marker makes indexOf return -1, and then substring throws.
                // Assignments made before the failing one keep their new values, while later ones
                // keep their old values.
                try {
                    // Each link field is read the same way: find the marker, then take the text
                    // between the next '>' and the next "</a>". For `type=author">Name</a>` this
                    // gives "Name".
                    nowauthor = response.substring(response.indexOf(">", response.indexOf("type=author")) + 1, response.indexOf("</a>", response.indexOf("type=author")));

                    nowtitle = response.substring(response.indexOf(">", response.indexOf("View song info")) + 1, response.indexOf("</a>", response.indexOf("View song info")));

                    // The search starts 150 characters after the up-next marker, but for the title
                    // it starts 100 characters before the latest-comments marker.
                    nextauthor = response.substring(response.indexOf(">", response.indexOf("button_upnext_bj") + 150) + 1, response.indexOf("</a>", response.indexOf("button_upnext_bj") + 150));

                    nexttitle = response.substring(response.indexOf(">", response.indexOf("button_latestcomments") - 100) + 1, response.indexOf("</a>", response.indexOf("button_latestcomments") - 100));

                    // Keeps the "Listeners" or "Songs" label itself and cuts off the character
                    // just before the following "/div".
                    radiostat1 = response.substring(response.indexOf("Listeners"), response.indexOf("/div", response.indexOf("Listeners"))-1);
                    radiostat2 = response.substring(response.indexOf("Songs"), response.indexOf("/div", response.indexOf("Songs"))-1);

                    // Adding 9 skips the nine characters of "Progress:", so only the text up to
                    // the next comma remains; plays and rating keep their labels.
                    strprogress = response.substring(response.indexOf("Progress:") + 9, response.indexOf(",", response.indexOf("Progress:") ));

                    strplays = response.substring(response.indexOf("Plays:"), response.indexOf(",", response.indexOf("Plays:")));
                    strrating = response.substring(response.indexOf("Rating:"), response.indexOf(",", response.indexOf("Rating:")));

                } catch (Exception ep) {   Log.e(APPTAG, "Error parsing BitJam web site", ep);  }
            }

            // The results travel through the fragment fields, so the returned value is never used.
            return "";
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
        }

    }

}
