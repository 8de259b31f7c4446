import java.io.IOException;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Holds a boxer's pose state: 0 guard up, 1 guard down, 2 upper punch, 3 lower punch, 5 dodge. Any
 * other value, such as 9, draws nothing.
 */
class Fighter {
	protected int x;
	protected int y;
	protected int prevState;
	protected int state;
	private int health;
	protected Image[] images = new Image[5];
	private int frameCounter;
	
	/**
	 * getImagePaths is called from the constructor, so a subclass override runs before the
	 * subclass's own fields are initialized.
	 */
	Fighter() throws IOException {		
		String[] imagePaths = getImagePaths();
		for (int i = 0; i < imagePaths.length; i++) {
			images[i] = Image.createImage(imagePaths[i]);
		}
	}
	
	/**
	 * Each round starts dodging out of guard-up. The dodge is drawn with the guard-up pose.
	 */
	final void reset() {
		state = 5;
		prevState = 0;
		health = 100;
		frameCounter = 0;
	}
	
	protected String[] getImagePaths() {
		return new String[] {
			"/player_body.png",
			"/player_guardUP.png",
			"/player_guardDOWN.png",
			"/player_panchUP.png",
			"/player_panchDOWN.png"
		};
	}
	
	/**
	 * prevState is recorded only when entering a punch or a dodge, and only from a guard, so a
	 * punch returns to a guard and a dodge is drawn with one. After guard down, dodge, then punch,
	 * the punch ends back in guard down. Unknown states are stored without any check.
	 */
	final void setState( int state ) {
		switch ( state ) {
		case 0:
		case 1:
			break;
		case 2:
		case 3:
		case 5:
			if (this.state == 0 || this.state == 1) {
				this.prevState = this.state;
			}
			break;
		}
		
		this.state = state;
	}
	
	final int getState() {
		return state;
	}
	
	final void setHealth( int health ) {
		this.health = health;
	}
	
	final int getHealth() {
		return health;
	}
	
	final void setX( int x ) {
		this.x = x;
	}
	
	final void setY( int y ) {
		this.y = y;
	}
	
	final int getHeight() {
		return this.images[0].getHeight();
	}
	
	/**
	 * A punch lasts 4 ticks, after which the fighter returns to prevState. At the 100ms game loop
	 * that is about 400ms.
	 */
	final void tick() {
		switch ( this.state ) {
		case 2:
		case 3:
			frameCounter++;
			if ( frameCounter > 3 ) {
				setState( this.prevState );
				frameCounter = 0;
			}
			break;
		}
	}
	
	void paint(Graphics g) {
		switch ( state )	{
		case 0:
			g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP); // posisi badan
			g.drawImage(images[1], x + 4, y + 17, Graphics.LEFT | Graphics.TOP); // posisi tangan
			break;
		case 1:
			g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[2], x + 3, y + 32, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[3], x + 10, y + 16, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			g.drawImage(images[0], x, y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[4], x + 18, y + 40, Graphics.LEFT | Graphics.TOP);
			break;

		// dodging
		case 5:
			switch ( prevState )
			{
			case 0:
				// The dodge shifts everything 15px left, away from the opponent.
				g.drawImage(images[0], x - 15, y, Graphics.LEFT | Graphics.TOP); // posisi badan
				g.drawImage(images[1], x + 4 - 15, y + 17, Graphics.LEFT | Graphics.TOP); // posisi tangan
				break;
			case 1:
				g.drawImage(images[0], x - 15, y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[2], x + 3 - 15, y + 32, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}
	}
}
