package velrolor.datafetch;

/**
 * Told by an IDDataController how a load round of its data sources went.
 */
public interface IDDataControllerDelegateI {
	public void dataLoadComplete();
	public void dataLoadFromCacheComplete();
	/**
	 * Reports a failed load round. No error detail is passed.
	 */
	public void dataLoadFailed();
}
