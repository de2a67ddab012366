import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Scrollable table on which the result lists and the settings list are shown. Mode 1: trips, in
 * the columns that AppUtil.columnSettings lists; 2: the stops of one train; 3: the trains calling at a
 * station, from results; 4: the trains that matched a train query; 5: the rows of
 * AppUtil.columnSettings. UP and DOWN move the cursor, FIRE opens the selected row.
 */
public final class ResultListScreen extends Canvas implements CommandListener {
	private static final String[][] HEADERS = { null, null,
			{ "序号", "站名", "到点", "开点", "里程" }, { "车次", "等级", "到点", "开点" },
			{ "车次", "始发站", "终点站" }, { "显示字段", "显示的宽度" } };
	public String[][] rows;
	public Vector results;
	public Display display;
	public Displayable parent;
	public int mode;
	public int selectedIndex;
	public int cursorOffset;
	public int topIndex;
	public int visibleCount = 1;
	public Command backCommand = new Command("返回", Command.BACK, 4);

	public ResultListScreen(String[][] rows, Display display,
			Displayable parent, String title, int mode) {
		this.rows = rows;
		this.display = display;
		this.parent = parent;
		this.mode = mode;
		this.setTitle(title);
		// The settings list (mode 5) gets its commands and listener from smskb.
		if (mode != 5) {
			addCommand(backCommand);
			setCommandListener(this);
		}
	}

	private int rowCount() {
		if (mode == 3) {
			return results.size();
		}
		return mode == 5 ? AppUtil.columnSettings.length : rows.length;
	}

	/**
	 * The text of each row, one string a column. Mode 3 describes a TrainRecord, whose typeCode
	 * holds the class digit, then the air-conditioned flag.
	 */
	private String[] cells(int i) {
		if (mode == 3) {
			TrainRecord r = (TrainRecord) results.elementAt(i);
			return new String[] { r.trainNo,
					TripSearch.describeType(String.valueOf(r.typeCode / 10),
							String.valueOf(r.typeCode % 10)),
					TripSearch.formatTime(String.valueOf(r.arrival)),
					TripSearch.formatTime(String.valueOf(r.departure)) };
		}
		if (mode == 5) {
			return new String[] {
					AppUtil.headerNames[Integer.parseInt(AppUtil.columnSettings[i][0])],
					AppUtil.columnSettings[i][1] };
		}
		if (mode != 1) {
			return rows[i];
		}
		String[] cells = new String[AppUtil.columnSettings.length];
		for (int c = 0; c < cells.length; c++) {
			cells[c] = rows[i][Integer.parseInt(AppUtil.columnSettings[c][0])];
		}
		return cells;
	}

	private String[] headers() {
		if (mode != 1) {
			return HEADERS[mode];
		}
		String[] names = new String[AppUtil.columnSettings.length];
		for (int c = 0; c < names.length; c++) {
			names[c] = AppUtil.headerNames[Integer.parseInt(AppUtil.columnSettings[c][0])];
		}
		return names;
	}

	public final void paint(Graphics g) {
		Font font = Font.getFont(AppUtil.fontSpec[0], Font.STYLE_PLAIN,
				AppUtil.fontSpec[1]);
		int width = getWidth();
		int height = getHeight();
		int lineHeight = font.getHeight() + 4;
		visibleCount = Math.max(1, height / lineHeight - 1);
		g.setFont(font);
		g.setColor(0xffffff);
		g.fillRect(0, 0, width, height);
		g.setColor(0x99ff66);
		g.fillRect(0, 0, width, lineHeight);
		g.setColor(0x000000);
		drawRow(g, headers(), 0, lineHeight);
		int y = lineHeight;
		for (int i = topIndex; i < rowCount() && y < height; i++) {
			g.setColor(0x000000);
			if (i == selectedIndex) {
				g.setColor(0x0000ff);
				g.fillRect(0, y, width, lineHeight);
				g.setColor(0xffffff);
			}
			drawRow(g, cells(i), y, lineHeight);
			y += lineHeight;
		}
	}

	/**
	 * Mode 1 gives each column the width in pixels that columnSettings holds; the other modes share
	 * the screen width evenly.
	 */
	private void drawRow(Graphics g, String[] texts, int y, int lineHeight) {
		int x = 0;
		for (int c = 0; c < texts.length; c++) {
			int w = mode == 1 ? Integer.parseInt(AppUtil.columnSettings[c][1])
					: getWidth() / texts.length;
			g.setClip(x, y, w, lineHeight);
			g.drawString(texts[c], x + 1, y + 2, Graphics.LEFT | Graphics.TOP);
			x += w;
		}
		g.setClip(0, 0, getWidth(), getHeight());
	}

	public final void keyPressed(int keyCode) {
		int action = getGameAction(keyCode);
		if (action == Canvas.UP && selectedIndex > 0) {
			selectedIndex--;
			if (cursorOffset > 0) {
				cursorOffset--;
			} else {
				topIndex--;
			}
		}
		if (action == Canvas.DOWN && selectedIndex < rowCount() - 1) {
			selectedIndex++;
			if (cursorOffset < visibleCount - 1) {
				cursorOffset++;
			} else {
				topIndex++;
			}
		}
		if (action == Canvas.FIRE) {
			open(selectedIndex);
		}
		repaint();
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}

	/**
	 * Trips and stops open their detail; a train of mode 3 or 4 runs the exact train query for its
	 * name, which shows its stops.
	 */
	private void open(int i) {
		if (mode == 1 || mode == 2) {
			TrainDetailCanvas detail = new TrainDetailCanvas(rows[i], display, this, mode);
			// The constructor builds details for mode 1 only.
			if (mode == 2) {
				TrainDetailCanvas.details = rows[i];
			}
			detail.addCommand(backCommand);
			detail.setCommandListener(this);
			display.setCurrent(detail);
		}
		if (mode == 3 || mode == 4) {
			String name = mode == 3 ? ((TrainRecord) results.elementAt(i)).trainNo : rows[i][0];
			new Thread(new TrainQuery(name, this, display, true)).start();
		}
	}

	public void commandAction(Command c, Displayable s) {
		if (c == backCommand) {
			display.setCurrent(s == this ? parent : this);
		}
	}
}
