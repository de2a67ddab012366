/*
 * Works the settings list, a mode 5 ResultListScreen, through adding, refused adds, editing,
 * moving and deleting columns, then through changing the font. openSettings starts or restarts the
 * MIDlet, skips its notice and opens menu entry 3. rows() renders AppUtil.columnSettings as header
 * name and width, so each step is checked as one string. form() shows the list again before each
 * command that opens a form, because alerts and forms replace it. A restart at the end checks that
 * both choices were read back from the record stores.
 */
import static org.junit.Assert.*;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;

import org.junit.Test;

/**
 * 设置选项: the result columns with their widths (RMS "SysSetting"), and the font (RMS "ifont").
 */
public class SettingsTest {
	/**
	 * Replaced by each openSettings, so the helpers use the MIDlet that is running.
	 */
	static smskb m;

	static ResultListScreen openSettings(boolean restart) {
		m = Phone.skipNotice(restart ? Phone.restart() : Phone.start());
		Phone.select(3);
		return Phone.await(ResultListScreen.class);
	}

	/** The rows of the settings list, as header name and width. */
	static String rows() {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < AppUtil.columnSettings.length; i++) {
			sb.append(i > 0 ? "," : "")
					.append(AppUtil.headerNames[Integer.parseInt(AppUtil.columnSettings[i][0])])
					.append(" ").append(AppUtil.columnSettings[i][1]);
		}
		return sb.toString();
	}

	static Form form(ResultListScreen list, Command c) {
		m.display.setCurrent(list);
		Phone.await(list);
		Phone.command(c);
		return Phone.await(Form.class);
	}

	@Test
	public void columnsAndFontChangeAndSurviveARestart() {
		ResultListScreen list = openSettings(false);
		assertEquals(5, list.mode);
		// Four default columns, each a quarter of the screen width.
		String w = String.valueOf(smskb.screenWidth / 4);
		assertEquals("车次 " + w + ",发时 " + w + ",到时 " + w + ",硬座 " + w, rows());
		Phone.paint();

		form(list, m.addCommand);
		m.fieldChoice.setSelectedIndex(4, true);
		m.widthField.setString("50");
		Phone.command(m.okCommand);
		Phone.await(list);
		assertEquals("车次 " + w + ",发时 " + w + ",到时 " + w + ",硬座 " + w + ",里程 50", rows());

		form(list, m.addCommand);
		m.fieldChoice.setSelectedIndex(2, true);
		Phone.command(m.okCommand);
		// Choice 2 is 发时, which is already a column.
		assertEquals("已存在该字段,不能重复添加!", Phone.await(Alert.class).getString());
		form(list, m.addCommand);
		m.fieldChoice.setSelectedIndex(1, true);
		m.widthField.setString("");
		Phone.command(m.okCommand);
		assertEquals("你还没有输入显示的宽度!", Phone.await(Alert.class).getString());

		m.display.setCurrent(list);
		Phone.await(list);
		Phone.key(Canvas.DOWN);
		form(list, m.editCommand);
		// The edit form preselects the choice for the selected row, 发时 at row 1.
		assertEquals(2, m.fieldChoice.getSelectedIndex());
		m.fieldChoice.setSelectedIndex(3, true);
		m.widthField.setString("70");
		Phone.command(m.updateCommand);
		Phone.await(list);
		assertEquals("车次 " + w + ",到时 70,到时 " + w + ",硬座 " + w + ",里程 50", rows());

		// The selection moves with the row: two moves down take 到时 70 from row 0 to row 2.
		Phone.command(m.moveUpCommand);
		assertEquals("到时 70,车次 " + w + ",到时 " + w + ",硬座 " + w + ",里程 50", rows());
		Phone.command(m.moveDownCommand);
		Phone.command(m.moveDownCommand);
		assertEquals("车次 " + w + ",到时 " + w + ",到时 70,硬座 " + w + ",里程 50", rows());
		assertEquals(2, list.selectedIndex);

		Phone.command(m.deleteCommand);
		assertEquals("确实要禁止显示：[到时]字段吗?", Phone.await(Alert.class).getString());
		Phone.command(m.okCommand);
		Phone.await(list);
		assertEquals("车次 " + w + ",到时 " + w + ",硬座 " + w + ",里程 50", rows());
		// From row 2, two UPs select row 0, 车次.
		Phone.key(Canvas.UP);
		Phone.key(Canvas.UP);
		Phone.command(m.deleteCommand);
		Phone.await(Alert.class);
		Phone.command(m.okCommand);
		Phone.await(list);
		assertEquals("到时 " + w + ",硬座 " + w + ",里程 50", rows());

		form(list, m.fontCommand);
		// The first font form is left with 返回, so the font stays as it was.
		Phone.command(m.backCommand);
		Phone.await(list);
		form(list, m.fontCommand);
		m.fontNameChoice.setSelectedIndex(0, true);
		m.fontSizeChoice.setSelectedIndex(0, true);
		Phone.command(m.okCommand);
		Phone.await(list);
		assertArrayEquals(new int[] { Font.FACE_MONOSPACE, Font.SIZE_LARGE }, AppUtil.fontSpec);
		Phone.paint();

		Phone.command(m.backCommand);
		Phone.await(m.mainMenu);
		Phone.command(m.exitCommand);
		Phone.await(() -> !Phone.running());
		// Clearing the statics means the values seen after the restart can only come from the
		// record stores.
		AppUtil.columnSettings = null;
		AppUtil.fontSpec = new int[2];
		openSettings(true);
		assertEquals("到时 " + w + ",硬座 " + w + ",里程 50", rows());
		assertArrayEquals(new int[] { Font.FACE_MONOSPACE, Font.SIZE_LARGE }, AppUtil.fontSpec);
	}
}
