package velrolor.match;

/**
 * Told by an IDMatchController when its data is ready.
 */
public interface IDMatchControllerDelegateI {
    /**
     * Each method marks one kind of data as ready; none of them carries the data.
     */
    public void matchControllerInitialized();
    public void localUserReady();
    public void userFriendsReady();
    public void messagesLoaded();
}
