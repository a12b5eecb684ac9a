package rc.com.bitfellas;

/** Detail pane for the Podcast section. */
public class BFDetailFragment_Podcast extends BFDetailFragment_Screen {

    public BFDetailFragment_Podcast() {
        super(R.layout.fragment_bf_detail_podcast);
    }
}
