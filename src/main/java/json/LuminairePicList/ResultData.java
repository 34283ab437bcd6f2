package json.LuminairePicList;

import java.util.ArrayList;

/**
 * The pictures stored for one luminaire.
 */
public class ResultData {
    /**
     * Capitalised to match the JSON key. It is null when the answer lacks it.
     */
    private ArrayList<Picture> Pictures;

    public ArrayList<Picture> getPictures() {
        return Pictures;
    }
}
