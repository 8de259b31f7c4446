/**
 * Joins the game server to the menu. At start-up it fetches a text from the server; the answer is
 * shown on the round intro and the match starts. After a failed fetch the game stays offline.
 */
final class GameMenu {

	/**
	 * setCanvas must run before a fetch answers, because showResult and startRound use this field
	 * directly.
	 */
	private static BoxingCanvas canvas;
	// true until a fetch fails
	private static boolean online = true;

	static void setCanvas(BoxingCanvas canvas) {
		GameMenu.canvas = canvas;
	}

	/**
	 * Runs on every start and resume. The answer comes back on the fetcher's thread.
	 */
	static void init() {
		// Once a fetch has failed, later starts and resumes send no request until setOnline(true)
		// is called.
		if (online) {
			new HttpFetcher(BoxingCanvas.getServerUrl(), new ServerFetchListener()).start();
		}
	}

	static void setOnline(boolean online) {
		GameMenu.online = online;
	}

	static void showResult(String response) {
		canvas.setServerText(response);
	}

	static void startRound() {
		canvas.startFromMenu();
	}

}
