import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

import org.junit.Test;

public class StartTest {
	@Test
	public void noticeOnFirstThreeStartsThenMenu() {
		smskb m = Phone.start();
		for (int start = 1; start <= 3; start++) {
			Form notice = Phone.await(Form.class);
			assertEquals("温馨提示", notice.getTitle());
			Phone.command(m.skipCommand);
			List menu = Phone.await(List.class);
			assertEquals(7, menu.size());
			Phone.command(m.exitCommand);
			Phone.await(() -> !Phone.running());
			m = Phone.restart();
		}
		List menu = Phone.await(List.class);
		assertEquals("站站查询", menu.getString(0));
	}
}
