package rc.com.bitfellas;

/** Detail pane for the About section. */
public class BFDetailFragment_About extends BFDetailFragment_Screen {

    public BFDetailFragment_About() {
        super(R.layout.fragment_bf_detail_about);
    }
}
