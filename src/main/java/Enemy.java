/*
 * Draws the opponent as a mirror of Fighter. It loads enemy images and draws them leftward from x,
 * so the two fighters face each other across the gap set in BoxingCanvas.
 */
import java.io.IOException;

import javax.microedition.lcdui.Graphics;

final class Enemy extends Fighter {
	
	Enemy() throws IOException {
	}
	
	/**
	 * Same order as Fighter: body, guard up, guard down, upper punch, lower punch. paint uses
	 * these indexes.
	 */
	protected final String[] getImagePaths() {
		return new String[] {
				"/enemy_body.png",
				"/enemy_guardUP.png",
				"/enemy_guardDOWN.png",
				"/enemy_panchUP.png",
				"/enemy_panchDOWN.png"
			};
	}

	final void paint(Graphics g)
	{
		// Each image is right-aligned to x by subtracting its width, and the hand offsets are
		// Fighter's, negated.
		int bodyX = this.x - this.images[0].getWidth();
		
		switch ( state )
		{
		case 0:
			g.drawImage(images[0], bodyX, this.y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[1], this.x - images[1].getWidth() - 4,
					this.y + 17, Graphics.LEFT | Graphics.TOP);
			break;
		case 1:
			g.drawImage(images[0], bodyX, this.y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[2], this.x - images[2].getWidth() - 3,
					this.y + 32, Graphics.LEFT | Graphics.TOP);
			break;
		case 2:
			g.drawImage(images[0], bodyX, this.y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[3], this.x - images[3].getWidth() - 10,
					this.y + 16, Graphics.LEFT | Graphics.TOP);
			break;
		case 3:
			g.drawImage(images[0], bodyX, this.y, Graphics.LEFT | Graphics.TOP);
			g.drawImage(images[4], this.x - images[4].getWidth() - 18,
					this.y + 40, Graphics.LEFT | Graphics.TOP);
			break;
			
		// A dodge shifts the drawing 15 px right, away from the player, in the guard held before
		// the dodge.
		case 5: // Dodging
			switch ( prevState )
			{
			case 0:
				g.drawImage(images[0], bodyX + 15, this.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[1], this.x - images[1].getWidth() - 4 + 15,
						this.y + 17, Graphics.LEFT | Graphics.TOP);
				break;
			case 1:
				g.drawImage(images[0], bodyX + 15, this.y, Graphics.LEFT | Graphics.TOP);
				g.drawImage(images[2], this.x - images[2].getWidth() - 3 + 15,
						this.y + 32, Graphics.LEFT | Graphics.TOP);
				break;
			}
		}
	}
	
	
}
