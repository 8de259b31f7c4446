/**
 * Receives the outcome of an HttpFetcher, on the fetcher's thread.
 */
interface FetchListener {

	void onSuccess(String response);

	/**
	 * Takes no cause, so a listener learns only that the fetch failed.
	 */
	void onFailure();

}
