/*
 * Shows one train's details as a vertically scrolling list. In mode 1 the constructor turns a
 * result row of at least twelve fields into ten labelled lines held in the static details field.
 * paint draws them in alternating coloured bands shifted by scrollOffset and records
 * contentHeight. keyPressed moves scrollOffset one fontHeight per UP or DOWN press and stops at
 * the bottom.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class TrainDetailCanvas extends Canvas {
	public int width;
	public int height;
	public int mode;
	public String[] items;
	public static String[] details = null;
	public int scrollOffset = 0;
	public int contentHeight;
	public Font font = null;
	public int lineHeight;
	public int fontHeight;

	public TrainDetailCanvas(String[] items, Display parentDisplay,
			Canvas parentScreen, int mode) {
		this.mode = mode;
		this.items = items;
		details = null;
		if (this.mode == 1) {
			details = buildDetails(this.items);
		}
		this.setTitle("详情如下");
	}

	/**
	 * Field 1 holds a type letter then a code letter. Field 11 holds two station numbers joined by
	 * "-", and each is turned into a name, so "12-40" shows the names of stations 12 and 40.
	 */
	private static String[] buildDetails(String[] elts) {
		String code = elts[1];
		String type = code.substring(0, 1);
		code = code.substring(1, 2);
		String[] times = smskb.splitString(elts[11], 2, "-");
		times[0] = smskb.lookupName(Integer.parseInt(times[0]));
		times[1] = smskb.lookupName(Integer.parseInt(times[1]));
		String[] dtl = new String[10];
		dtl[0] = "车次：" + elts[0];
		dtl[1] = "等级：" + TripSearch.describeType(type, code);
		dtl[2] = "发时：" + elts[2] + "(" + times[0] + ")";
		dtl[3] = "到时：" + elts[3] + "(" + times[1] + ")";
		dtl[4] = "历程：" + elts[4] + " Km";
		dtl[5] = "硬座：" + elts[5];
		dtl[6] = "软座：" + elts[6];
		dtl[7] = "二等/一等:" + elts[7] + "/" + elts[8];
		dtl[8] = "硬卧上/中/下:" + elts[9];
		dtl[9] = "软卧上/下:" + elts[10];
		return dtl;
	}

	public final void paint(Graphics g) {
		font = Font.getFont(AppUtil.fontSpec[0], Font.STYLE_PLAIN,
				AppUtil.fontSpec[1]); 
		g.setFont(font);
		width = g.getClipWidth();
		height = g.getClipHeight();
		g.translate(0, this.scrollOffset);
		g.setColor(0X00ffffff);
		// The origin is shifted by scrollOffset, so with scrollOffset -30 and clip height 200, a
		// fill 230 tall still reaches the view's bottom.
		g.fillRect(0, 0, width, height-scrollOffset);
		g.setColor(0X00006600);
		fontHeight = Font.getDefaultFont().getHeight();
		lineHeight = fontHeight + 4;
		int y = 0;
		switch (this.mode) {
		case 1: {
			int i = 0;
			for (i = 0; i < details.length; i++) {
				if (i % 2 == 0) {
					g.setColor(0xf8, 0xf4, 0x7a);
				} else {
					g.setColor(0x99, 0xff, 0x66);
				}
				g.fillRect(0, y, width, lineHeight);
				g.setColor(0x00, 0x00, 0x00);
				g.drawLine(0, y, width, y);
				g.setColor(0x0000FF);
				// lineHeight is fontHeight + 4, so text sits 4 pixels below each band's top.
				g.drawString(details[i], 2, y + (lineHeight - fontHeight),
						Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
			}
			g.setColor(0x00, 0x00, 0x00);
			g.drawLine(0, y, width, y);
			y += lineHeight;
			g.setColor(0x0000FF);
			g.drawString("[网站:www.railinfo.example]", width / 2, y,
					Graphics.BOTTOM | Graphics.HCENTER);
			contentHeight = y;
			break;
		}
		case 2: {
			String[] labels = new String[] { "序号:", "站名:", "到点:", "开点:",
					"里程:" };
			for (int i = 0; i < details.length; i++) {
				g.drawString(labels[i], 2, y, Graphics.LEFT | Graphics.TOP);
				g.drawString(details[i], fontHeight * 2 + 3, y, Graphics.LEFT | Graphics.TOP);
				y += lineHeight;
			}
			g.setColor(0x0000FF);
			g.drawString("[网站:www.railinfo.example]", width / 2, height - 10,
					Graphics.BOTTOM | Graphics.HCENTER);
			// With contentHeight equal to the view height, the DOWN check already holds at offset
			// 0, so mode 2 never scrolls down.
			contentHeight = height;
			break;
		}
		}
	}

	public final void keyPressed(int keyCode) {
		int keyaction = this.getGameAction(keyCode);
		if (keyaction == Canvas.UP) {
			if (scrollOffset < 0) {
				scrollOffset += fontHeight;
			}
		}
		if (keyaction == Canvas.DOWN) {
			// Scrolling stops once the view's bottom, -scrollOffset + height, reaches
			// contentHeight. With height 200, contentHeight 260 and fontHeight 20, three presses
			// reach -60 and the fourth returns. Before the first paint, contentHeight is 0 and
			// nothing blocks.
			if (-scrollOffset + height >= contentHeight && contentHeight > 0) {
				return;
			} else {
				scrollOffset -= fontHeight;
			}
		}
		repaint();
	}

	public final void keyRepeated(int keyCode) {
		keyPressed(keyCode);
	}
}
