package json.luminairePost;

/**
 * Holds the luminaire the server stored.
 */
public class ResultData {
    /**
     * Lower-case key, unlike the other answers; null when the server sends none.
     */
    private Luminaire luminaire;

    public Luminaire getLuminaire() {
        return luminaire;
    }
}
