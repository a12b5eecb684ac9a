package rc.com.bitfellas;

/** Detail pane for the Artcity section. */
public class BFDetailFragment_Artcity extends BFDetailFragment_Screen {

    public BFDetailFragment_Artcity() {
        super(R.layout.fragment_bf_detail_artcity);
    }
}
