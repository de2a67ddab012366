/*
 * Checks the start notice: it shows on the first two starts, where skipping reaches the
 * seven-entry main menu, and on the third, where OK hands the UCWEB address over and ends the
 * MIDlet; the fourth start opens straight on the main menu.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void noticeOnFirstThreeStartsThenMenu() {
		smskb m = Phone.start();
		for (int start = 1; start <= 2; start++) {
			assertEquals("温馨提示", Phone.await(Form.class).getTitle());
			Phone.command(m.skipCommand);
			List menu = Phone.await(List.class);
			assertEquals(7, menu.size());
			assertEquals("站站查询", menu.getString(0));
			Phone.command(m.exitCommand);
			Phone.await(() -> !Phone.running());
			m = Phone.restart();
		}
		// The notice's OK hands the UCWEB address to the platform and ends the MIDlet.
		String ucweb = m.ucwebUrl;
		Phone.await(m.noticeForm);
		Phone.command(m.dynamicCommand);
		Phone.await(() -> !Phone.running() && Phone.requested(ucweb));

		m = Phone.restart();
		assertSame(m.mainMenu, Phone.await(List.class));
	}
}
