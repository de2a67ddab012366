/*
 * Shows the logo centred on the screen. On the first paint it also stores the canvas width in
 * smskb.screenWidth, using the clip width when the canvas reports zero.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class SplashCanvas extends Canvas {
	private int width;
	private int height;
	public Image logo = null;

	public SplashCanvas() {
		logo = smskb.loadImage("/pic/logo.png");
		width = this.getWidth();
		height = this.getHeight();
	}

	public final void paint(Graphics g) {
		if (smskb.screenWidth <=0 ) {
			smskb.screenWidth = width;
			if(smskb.screenWidth ==0) smskb.screenWidth = g.getClipWidth();
		}
		g.drawImage(logo, width / 2, height / 2, Graphics.HCENTER
				| Graphics.VCENTER);
	}
}
