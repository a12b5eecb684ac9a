package rc.com.bitfellas;

/** Detail pane for the News section. */
public class BFDetailFragment_News extends BFDetailFragment_Screen {

    public BFDetailFragment_News() {
        super(R.layout.fragment_bf_detail_news);
    }
}
