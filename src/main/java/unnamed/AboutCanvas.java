/*
 * Full-screen about screen: each paint loads the about image from resources, fills the canvas
 * light grey, centres the image on it, and draws the MIDlet-Version property of the running MIDlet
 * in small black text over the image.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class AboutCanvas extends Canvas {

	public AboutCanvas() {
		try {
			setFullScreenMode(true);
		} catch (Exception e) {
			
			e.printStackTrace();
		}
	}
	
	public final void paint(Graphics g) {
		try {
			Image image;
			image = Image.createImage("/res/about.png");
		
			g.setClip(0, 0, getWidth(), getHeight());
			g.setColor(243, 243, 243);
			g.fillRect(0, 0, getWidth(), getHeight());
			// Centring example: a 240-wide screen with a 200-wide image gives imageX = 20, while
			// an image wider than the screen gives a negative offset and is clipped at the edges.
			int imageX = (getWidth() - image.getWidth()) / 2;
			int imageY = (getHeight() - image.getHeight()) / 2;
			
			g.drawImage(image, imageX, imageY, Graphics.TOP | Graphics.LEFT);

			g.setColor(0, 0, 0);
			
			String version = "";

			version = "v." + TextUtil.getMidlet().getAppProperty("MIDlet-Version");

			Font 	font = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);

			g.setFont(font);
			g.drawString(version, imageX + image.getWidth()/2 + font.stringWidth(version) - 30, imageY + 70  , Graphics.TOP | Graphics.LEFT);

			version = null;
			font = null;
			System.gc();
		} catch (Exception e) {
			System.out.println(e.getMessage());
			e.printStackTrace();
		}
	}
}
