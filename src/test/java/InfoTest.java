import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;

import org.junit.Test;

public class InfoTest {
	@Test
	public void softwareInfoScrollsAndGoesBack() {
		smskb m = Phone.skipNotice(Phone.start());
		Phone.select(6);
		VersionInfoCanvas info = Phone.await(VersionInfoCanvas.class);
		Phone.paint();
		// On a screen shorter than the text, DOWN scrolls a line and UP comes back to the top.
		Phone.access().paint(Image.createImage(info.getWidth(), info.textBottom / 2).getGraphics());
		Phone.key(Canvas.DOWN);
		assertEquals(-info.lineHeight, info.scrollY);
		Phone.key(Canvas.UP);
		assertEquals(0, info.scrollY);
		Phone.command(m.backCommand);
		Phone.await(m.mainMenu);
	}
}
