/**
 * Shows a fetched response through GameMenu and starts a round; on failure, sets GameMenu offline.
 */
final class ServerFetchListener implements FetchListener {

	@Override
	public final void onSuccess(String response) {
		GameMenu.showResult( response );
		GameMenu.startRound();
	}

	@Override
	public final void onFailure() {
		GameMenu.setOnline(false);
	}

}
