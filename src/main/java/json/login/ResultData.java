package json.login;

/**
 * The logged-in user; Id is the LoginId / changedBy sent in later requests, Fla below 100 hides the pictures.
 */
public class ResultData {
    private String Id;
    private String Username;
    /**
     * An answer without Fla leaves it 0, which hides the pictures.
     */
    private int Fla;

    public String getId() {
        return Id;
    }

    public String getUsername() {
        return Username;
    }

    public int getFla() {
        return Fla;
    }
}
