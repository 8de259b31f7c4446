/*
 * Runs a five-round boxing match on an MIDP canvas. The player uses keypad keys to guard, dodge
 * and punch, while a random-choice opponent reacts on a game-loop thread. gameState drives both
 * painting and the loop: 0 is the main menu, 1 the round intro, 2 the fight, 9 the end of a round
 * and 10 the final win. Soft commands move between these states, and each round or resume starts a
 * fresh thread that ticks both fighters every 100 ms. Punches from either side go through
 * applyPlayerPunch or applyOpponentPunch, which cut health and call endRound once a fighter
 * reaches zero.
 */
import java.util.Random;

import javax.microedition.io.ConnectionNotFoundException;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class BoxingCanvas extends Canvas implements Runnable, CommandListener
{
	private PocketBoxing app; // a reference to the main class for quit() method
    private int screenWidth, screenHeight;

    private Command startCommand = new Command("Mulai", Command.ITEM, 1);
    private Command exitCommand = new Command("Keluar", Command.ITEM, 5);
    private Command pauseCommand = new Command("Pause", Command.ITEM, 5);
    private Command resumeCommand = new Command("Lanjutkan", Command.ITEM, 5);
    private Command backCommand = new Command("Kembali", Command.ITEM, 1);
    private Command moreCommand = new Command("Lainnya", Command.ITEM, 1);
	private Font font;
	private short gameState;
	/**
	 * 0 means the player won the round and 2 that the player lost; paint reads it only in state 9.
	 */
	private int roundResult;

	private Random random;

	private Fighter player;
	private Enemy opponent;
	private boolean loopDone;
	private Thread loopThread; // the game loop that runs; an older one stops
	private boolean paused;
	
	/**
	 * Set whenever the opponent starts a punch, so that after the punch animation ends one more
	 * 100 ms pass goes by with no AI decision.
	 */
	private boolean skipAiTurn;

	/**
	 * Damage per opponent punch, indexed by round - 1: round 1 deals 5 and round 5 deals 15. The
	 * player's punches always use the first entry.
	 */
	private static final int[] PUNCH_DAMAGE = {
		5, 8, 10, 12, 15
	};
	/**
	 * Five rounds; winning the round whose number equals this value shows the final-win screen.
	 */
	private static final int ROUND_COUNT = PUNCH_DAMAGE.length;
	private int round;
	
	/**
	 * Opened by the Lainnya command through platformRequest; startApp may replace it before the
	 * menu shows.
	 */
	private static String serverUrl = "http://games-site.example";

	public static void setServerUrl(String url) {
		serverUrl = url;
	}

	static String getServerUrl() {
		return serverUrl;
	}

	// the game server's text, drawn on the round intro
	private String serverText;
	
	
	/**
	 * Places the fighters so that the player's left edge and the opponent's right edge are 120 px
	 * apart and centred. For example, on a 240 px screen the player x is 60 and the opponent x is
	 * 180, since Enemy draws leftward from its x. Both fighters stand on the bottom edge.
	 */
	BoxingCanvas(PocketBoxing app) {
		this.app = app;
		
		font = Font.getDefaultFont();
		screenWidth = getWidth();
		screenHeight = getHeight();
		random = new Random();
		
		try {
			player = new Fighter();
			player.setX((screenWidth - 120) / 2);
			player.setY(screenHeight - player.getHeight());
			
			opponent = new Enemy();
			opponent.setX(screenWidth - (screenWidth - 120) / 2);
			opponent.setY(screenHeight - opponent.getHeight());
			
			Image.createImage("/title.png");
		} catch (Exception e) {}		
		
		setCommandListener(this);
		// Starts in the main menu state, but no commands are added here; onShow adds them through
		// showMainMenu.
		gameState = 0;
	}

	final void setServerText(String text) {
		serverText = text;
	}

	/**
	 * Starts a match as Mulai does, but only from the main menu.
	 */
	final void startFromMenu() {
		// Ignored in any other state, so a call during a match never restarts it.
		if (gameState == 0) {
			commandAction(startCommand, this);
		}
	}
	
	// reset fighter states before next round
	private void resetRound() {
		// Fighter.reset puts each fighter at 100 health, dodging from guard up. Clearing loopDone
		// lets the next loop thread run.
		gameState = 1;
		roundResult = 0;
		player.reset();
		opponent.reset();
		
		skipAiTurn = false;
		loopDone = false;
	}
    
    final void onShow() {
  		// Called when the app starts or resumes. During an intro or a fight, the game comes back
  		// paused, offering only Lanjutkan. Setting loopDone makes any running loop thread exit,
  		// and resuming starts a new one.
  		switch (gameState) {
  		case 0:
			showMainMenu();
			break;
		case 1:
		case 2:
			paused = true;
			loopDone = true;
  			removeCommand(pauseCommand);
  			removeCommand(resumeCommand);
  			removeCommand(moreCommand);
  			addCommand(resumeCommand);
  			break;
  		default:
  			paused = false;
  		}
  	}
    
    /**
     * Reached from Kembali and after a match ends. It removes the fight commands and offers
     * Lainnya, Keluar and Mulai.
     */
    private void showMainMenu() {
		gameState = 0;
		removeCommand(pauseCommand);
		removeCommand(resumeCommand);
		removeCommand(backCommand);
		
		repaint();
		
		addCommand(moreCommand);
		addCommand(exitCommand);
		addCommand(startCommand);
	}

	final void onHide() {
		// Outside the menu, this stops the loop and marks the game paused, so the match resumes
		// only through Lanjutkan.
		switch (gameState) {
		case 0:
			// main menu
			break;
		
		default:
			paused = true;
			loopDone = true;
		}
	}
	
	/**
	 * Each round, and each resume, runs on a fresh thread. An old thread still sleeping in the loop
	 * exits when it wakes, as it is no longer loopThread.
	 */
	private void startGameLoop() {
		loopThread = new Thread(this);
		loopThread.start();
	}
	
	/**
	 * Resuming starts a new thread; run sees gameState 2, skips the intro and goes straight into
	 * the loop. Pausing only sets flags, and the running thread exits after its current sleep.
	 */
	private void togglePause() {
		if (paused) {
			paused = false;
			loopDone = false;
			startGameLoop();
		} else {
			paused = true;
			loopDone = true;
		}
		
		repaint();
	}
    
    protected final void paint(Graphics g)
	{
    	g.setColor(0xCCFFFF);
    	g.fillRect(0, 0, screenWidth, screenHeight);
    	g.setFont(font);
    	
        String message1 = null, message2 = null;
        int fontHeight = font.getHeight(), padding = 4;
  		
  		switch (gameState) {
  		case 0: // main menu
  			g.setColor(0x000000); // black
  			message1 = "PERMAINAN TINJU v1.0";
  			// The title sits two line heights below the top.
  			g.drawString(message1, (screenWidth - font.stringWidth(message1)) / 2, fontHeight << 1, Graphics.LEFT | Graphics.TOP);
  			break;
  		case 1: // before each round
  			g.setColor(0x000000); // black
  			message1 = "Round " + String.valueOf(round);
  			int x = (screenWidth - font.stringWidth(message1)) / 2;
  			// Centres a two-line block vertically. For example, with a screen height of 320 and a
  			// font height of 16, y is 144, the second line is at 160 and the server text is at
  			// 176.
  			int y = (screenHeight - (fontHeight << 1)) / 2;
  			g.drawString(message1, x, y, Graphics.LEFT | Graphics.TOP);
  			message2 = "Kamu Siap?";
  			g.drawString(message2, (screenWidth - font.stringWidth(message2)) / 2, y + fontHeight, Graphics.LEFT | Graphics.TOP);
  			if (serverText != null) {
  				g.drawString(serverText, (screenWidth - font.stringWidth(serverText)) / 2, y + (fontHeight << 1), Graphics.LEFT | Graphics.TOP);
  			}
  			break;
  		default:
  			// show player health
  			g.setColor(0x000000); // black
  			g.drawString("Kamu:" + String.valueOf(player.getHealth()), 0, 0, Graphics.LEFT | Graphics.TOP);
  			
  			// show opponent health
  			message1 = "Komp:" + String.valueOf(opponent.getHealth());
  			g.drawString(message1, screenWidth - font.stringWidth(message1), 0, Graphics.LEFT | Graphics.TOP);
  			
  			opponent.paint(g);
  			player.paint(g);
  			
  			// Picks the overlay text. An unpaused fight returns here, so only health and fighters
  			// are drawn.
  			switch (gameState) {
  			case 2: // fighting; the box is only shown while paused
  				if (paused) {
  					message1 = "Pause!";
  					break;
  				}
  				return;
  			case 9: // after each round
  				message1 = "Round " + String.valueOf(round);
  				switch (roundResult) {
  				case 0:
  					message2 = "Kamu Menang!";
  					break;
  				case 2:
  					message2 = "Kamu Kalah!";
  					break;
  				}
  				break;
  			case 10: // player wins
  				message1 = "Kamulah Pemenangnya!!";
  				break;
  			}
  			  			
  			// The box takes the width of the wider message and the height of one or two lines.
  			int boxWidth = font.stringWidth(message1);
  			
  			int boxHeight;
  			if (message2 == null) {
  				boxHeight = fontHeight;
  			} else {
  				int width2 = font.stringWidth(message2);
  				boxWidth = boxWidth > width2 ? boxWidth : width2;
  				boxHeight = fontHeight << 1;
  			}
  			
  			x = (screenWidth - boxWidth) / 2;
  			y = (screenHeight - boxHeight) / 2;

  			g.setColor(0xBBBBBB); // gray
  			// Draws a gray shadow offset downward, a black border and a white face. For example,
  			// with boxWidth 80 on a 240 px screen, x is 80, so the shadow starts at 78 and is 89
  			// wide, the border at 74 and 91 wide, and the face at 76 and 87 wide.
  			g.fillRoundRect(x - (padding >> 1), y + 2, boxWidth + 9, boxHeight + 2, 5, 5);
  			g.setColor(0x000000); // black
  			g.fillRoundRect(x - padding - 2, y - 2, boxWidth + 11, boxHeight + 4, 5, 5);
  			g.setColor(0xFFFFFF); // white
  			g.fillRoundRect(x - padding, y, boxWidth + 7, boxHeight, 5, 5);
  			g.setColor(0x000000); // black
  			// Each line is centred on its own, so the shorter line sits in the middle of the box.
  			g.drawString(message1, (screenWidth - font.stringWidth(message1)) / 2, y, Graphics.LEFT | Graphics.TOP);
  			if (message2 != null) {
  				g.drawString(message2, (screenWidth - font.stringWidth(message2)) / 2, y + fontHeight, Graphics.LEFT | Graphics.TOP);
  			}
  		}
    }
    
    /**
     * A single handler serves every soft command; startFromMenu also calls it with startCommand.
     */
    public final void commandAction(Command command, Displayable displayable) {
  		if (command == startCommand) {
  	        // A match always restarts at round 1. resetRound already sets gameState 1, so the new
  	        // thread plays the intro.
  	        round = 1;
  			resetRound();
  	        paused = false;
  	        gameState = 1;
  			removeCommand(startCommand);
  			removeCommand(exitCommand);
  			removeCommand(moreCommand);
  	        startGameLoop();
  		} else if (command == exitCommand) {
  			app.quit();
  		} else if (command == pauseCommand) {
  			removeCommand(pauseCommand);
  			addCommand(resumeCommand);
  			togglePause();
  		} else if (command == resumeCommand) {
  			removeCommand(resumeCommand);
  			addCommand(pauseCommand);
  			togglePause();
  		} else if (command == backCommand)
  		{
  			// Stops the current loop after its sleep. showMainMenu sets gameState 0, so the tail
  			// of run returns without scoring the round.
  			loopDone = true;
  			removeCommand(pauseCommand);
  			removeCommand(resumeCommand);
  			removeCommand(backCommand);
  			showMainMenu();
  		} else if (command == moreCommand) {
  			try {
				// If the platform can't handle the request, the exception is only printed.
				app.platformRequest(serverUrl);
			} catch (ConnectionNotFoundException e) {
				e.printStackTrace();
			}
  		}
  	}
    
	/**
	 * Input is ignored while a punch is animating.
	 */
	protected final synchronized void keyPressed(int keyCode)
	{
		// keys only work during a running, unpaused fight
		
		if ( gameState != 2 || ( gameState == 2 && paused ) ) { // not fighting or paused
			return;
		}

		if ( keyCode == 0 ) // undefined
		{
			return;
		}
		
		switch( player.getState() ) // no input while punching
		{		
		case 0:
		case 1:
			break;

		case 2:
		case 3:
			return;
		}
		
		// Keys 1 and 4 dodge, 2 guards up, 5 guards down, 3 punches upper and 6 punches lower.
		// Punches work from a guard or a dodge, but a dodge starts only from a guard.
		switch ( keyCode )
		{
		case KEY_NUM4: // keypad '4' -- dodge
		case KEY_NUM1: // keypad '1' -- dodge
			switch ( player.getState() )
			{
			// currently guarding UP
			case 0:
			// currently guarding DOWN
			case 1:
				player.setState( 5 ); // dodging
				break;
			}
			break;		
		case KEY_NUM6: // keypad '6' -- lower punch
			switch ( player.getState() )
			{
			// currently guarding UP
			case 0:
			// currently guarding DOWN
			case 1:
			case 5:
				player.setState( 3 ); // lower punch
				// The hit is decided right away against the opponent's state at the moment of the
				// key press.
				applyPlayerPunch();
				break;
			}
			break;
		case KEY_NUM5: // keypad '5' -- guard down
			switch ( player.getState() )
			{
			// currently guarding UP
			case 0:
			// currently dodging
			case 5:
				player.setState( 1 ); // guard down
				break;
			}
			break;
		case KEY_NUM3: // keypad '3' -- upper punch
			switch ( player.getState() )
			{
			case 0:
			case 1:
			// currently dodging
			case 5:
				player.setState( 2 ); // upper punch
				applyPlayerPunch();
				break;			
			}
			break;
		case KEY_NUM2: // keypad '2' -- guard up
			switch ( player.getState() )
			{
			case 1:
			// currently dodging
			case 5:
				player.setState( 0 ); // guard up
				break;
			}
			break;
		}
	}
	
	/**
	 * Holding a key repeats its action, but the punch-state check above blocks input until tick
	 * ends the punch.
	 */
	protected final void keyRepeated(int keyCode)
	{
		keyPressed( keyCode );
	}
	
	public final void run() {
		try {
			switch (gameState)
			{
			// The intro shows for 1.5 s, then the fight commands are added and control falls
			// through into the loop.
			case 1:
				repaint();
				Thread.sleep(1500);
				addCommand(backCommand);
				addCommand(pauseCommand);
				gameState = 2;
			// A thread started on resume enters the loop directly; any other state exits at once.
			case 2:
				break;
			default:
				return;
			}
			
			// Exits when loopDone is set or when a newer thread has replaced this one.
			while (!loopDone && loopThread == Thread.currentThread())
			{
				repaint();
				// A punch returns to its earlier guard after four ticks, about 400 ms.
				player.tick();
				opponent.tick();

				// Skips the AI decision while the opponent's punch is animating, and for one pass
				// after it ends.
				if (opponent.getState() == 2 || opponent.getState() == 3) {
					Thread.sleep(100);
					continue;
				} else if (skipAiTurn) {
					skipAiTurn = false;
					Thread.sleep(100);
					continue;
				}
				
				// Chooses by the player's state. For example, with the player in guard up and the
				// opponent guarding, nextInt(4) gives 1 or 3 for a lower punch, which hits guard
				// up, 2 for a dodge and 0 for a wait. That is a 50% chance to punch on each pass.
				switch ( player.getState() ) // AI strategies
				{
				// player guard up
				case 0:
					switch ( opponent.getState() )
					{
					case 0:
					case 1:
						switch( random.nextInt(4) )
						{
						case 0:
							break;
						case 1:
						case 3:
							opponent.setState( 3 );
							applyOpponentPunch();
							break;
						case 2:
							opponent.setState( 5 );
							break;
						}
						break;
					case 5: // dodging
						if ( random.nextInt(3) == 2 ) {
							opponent.setState( 3 );
							applyOpponentPunch();
						}
						break;
					}
					break;
				// player guard down
				case 1:
					switch ( opponent.getState() )
					{
					case 0:
					case 1:
						switch( random.nextInt(4) )
						{
						case 0:
							break;
						case 1:
						case 3:
							opponent.setState( 2 );
							applyOpponentPunch();
							break;
						case 2: // dodge
							opponent.setState( 5 );
							break;
						}
						break;
					case 5: // dodging
						if ( random.nextInt(3) == 2 ) {
							opponent.setState( 2 );
							applyOpponentPunch();
						}
						break;
					}
					break;
				// player punches upwards
				case 2:
					switch ( opponent.getState() )
					{
					case 0:
						switch( random.nextInt(4) )
						{
						case 0:
						case 3:
							break;
						case 1:
							opponent.setState( 2 );
							applyOpponentPunch();
							break;
						case 2:
							opponent.setState( 5 ); // dodge away
							break;
						}
						break;
					case 1:
						switch( random.nextInt(5) )
						{
						case 0:
							opponent.setState( 2 );
							applyOpponentPunch();
							break;
						case 1:
							opponent.setState( 3 );
							applyOpponentPunch();
							break;
						case 2:
						case 4:
							opponent.setState( 0 ); // guard up
							break;
						case 3:
							opponent.setState( 5 ); // dodge
							break;
						}
						break;
					}
					break;
				// player punches downwards
				case 3:
					switch ( opponent.getState() )
					{
					case 0:
						switch( random.nextInt(5) )
						{
						case 0:
							opponent.setState( 2 );
							applyOpponentPunch();
							break;
						case 1:
							opponent.setState( 3 );
							applyOpponentPunch();
							break;
						case 3:
							opponent.setState( 5 ); // dodge
							break;
						case 2:
						case 4:
							opponent.setState( 1 ); // guard down
							break;
						}
						break;
					case 1:
						switch( random.nextInt(4) )
						{
						case 1:
							opponent.setState( 3 );
							applyOpponentPunch();
							break;
						case 2:
							opponent.setState( 5 ); // dodge
							break;
						}
						break;
					}
					break;
				// player dodging
				case 5:
					// When the player dodges, every opponent punch misses, since
					// applyOpponentPunch never hits state 5.
					switch ( random.nextInt(5) )
					{
					case 0:
						opponent.setState( 2 );
						applyOpponentPunch();
						break;
					case 1:
						opponent.setState( 3 );
						applyOpponentPunch();
						break;
					case 2:
						opponent.setState( 0 );
						break;
					case 3:
						opponent.setState( 1 );
						break;
					case 4:
						break;
					}
					break;
				}
				Thread.sleep(100);
			}

			// Only a thread ended by endRound that is still current scores the round. Pause,
			// Kembali or a replaced thread simply return.
			if ( gameState != 9 || loopThread != Thread.currentThread() )	// fight interrupted, not finished
			{
				return;
			}
			// gameState is briefly set back to 2 so that the last frame shows health without a
			// result box for 1 s before the result.
			gameState = 2;
			
			// fight loop has ended -- round over
			removeCommand(pauseCommand);
			removeCommand(resumeCommand);
			removeCommand(backCommand);
			removeCommand(moreCommand);
			repaint();
			Thread.sleep(1000);

			loopDone = true;
			gameState = 9;
			
			int playerHealth = player.getHealth();
			// A tie counts as a loss; a loss shows the result for 5 s and returns to the menu.
			if ( playerHealth <= opponent.getHealth() ) {
				roundResult = 2;
				player.setState( 9 );
				repaint();
				Thread.sleep(5000);
				showMainMenu();
			} else {
				roundResult = 0;
				opponent.setState( 9 );
				repaint();
				if ( round == ROUND_COUNT ) {
					// player wins
					Thread.sleep(1500);
					gameState = 10;
					repaint();
					Thread.sleep(5000);
					showMainMenu();
				} else {
					Thread.sleep(2000);
					resetRound();
					// Leftover health carries over on top of the 100 set by reset. For example,
					// winning with 40 left starts the next round at 140.
					player.setHealth( player.getHealth() + playerHealth );
					round++;
					gameState = 1;
					// The new thread replays the intro because gameState is 1; this thread then
					// ends.
					startGameLoop();
				}
			}
		} catch (Exception e) {}
	}
	
	/**
	 * The player's punch hits only when the opponent exposes that height or is punching itself,
	 * and never during a dodge. It always deals 5, so 100 health takes 20 hits.
	 */
	private void applyPlayerPunch() {			
		int punchedState = opponent.getState();
		
		switch ( player.getState() )
		{
		case 2:
			switch ( punchedState )
			{
			case 1: // upper punch hits when the opponent guards DOWN
			case 2:
			case 3: // or is punching
				int health = opponent.getHealth() - PUNCH_DAMAGE[0]; // punch lvl 1
				if ( health <= 0 )
				{
					opponent.setHealth( 0 );
					endRound();
				}
				else
				{
					opponent.setHealth( health );
				}
				break;
			}
			break;
		case 3:
			switch ( punchedState )
			{
			case 0: // lower punch hits when the opponent guards UP
			case 2:
			case 3: // or is punching
				int health = opponent.getHealth() - PUNCH_DAMAGE[0];
				if ( health <= 0 )
				{
					opponent.setHealth( 0 );
					endRound();
				}
				else
				{
					opponent.setHealth( health );
				}
				break;
			}
			break;
		}
	}

	/**
	 * The opponent's damage grows by round; for example, round 3 deals PUNCH_DAMAGE[2], which is
	 * 10. skipAiTurn is set whether or not the punch lands.
	 */
	private void applyOpponentPunch() {
		int punchedState = player.getState();

		switch ( opponent.getState() )
		{
		case 2:
			skipAiTurn = true;
			switch ( punchedState )
			{
			case 1: // upper punch hits when the player guards DOWN
			case 3:
			case 2: // or is punching
				int health = player.getHealth() - PUNCH_DAMAGE[this.round - 1];
				if ( health <= 0 )
				{
					player.setHealth( 0 );
					endRound();
				}
				else
				{
					player.setHealth( health );
				}
				break;
			}
			break;
		case 3:
			skipAiTurn = true;
			switch ( punchedState )
			{
			case 0: // lower punch hits when the player guards UP
			case 3:
			case 2: // or is punching
				int health = player.getHealth() - PUNCH_DAMAGE[round - 1];
				if ( health <= 0 )
				{
					player.setHealth( 0 );
					endRound();
				}
				else
				{
					player.setHealth( health );
				}
				break;
			}
			break;
		}		
	}
	
	/**
	 * Stops the loop; the tail of run then sees state 9 and decides the winner by health.
	 */
	private void endRound() {
		loopDone = true;
		gameState = 9;
	}
}
