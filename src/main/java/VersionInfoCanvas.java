/*
 * Draws a scrollable help screen with three stacked sections: version, usage notes and contacts.
 * paint places each section below the previous one through textBottom, which drawWrappedText sets
 * to the y of its final line, and shifts everything up by scrollY. keyPressed moves scrollY one
 * line at a time using lineHeight, viewHeight and textBottom from the latest paint, so scrolling
 * depends on paint having run first.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

public final class VersionInfoCanvas extends Canvas {
    public String usageText =
            "用户在“站站查询”和“车站查询”的时候，如果感觉输入汉字太麻烦可以直接输入车站名称的首字母加＂．＂号。如“石家庄”只需输入“SJZ.”此时系统便会自动列出首字母符合的站点选择您需要的站点即可。关于票价，本程序是按照国铁标准计费标准计费，由于各个站与段存在自己不同的打折方案所以实际票价请以实际车站票价为准。\n";
    /**
     * Content y of the last line drawn by the latest drawWrappedText call; after paint it also
     * bounds scrolling.
     */
    public int textBottom;
    /**
     * Zero or negative: how far the content is pushed up.
     */
    public int scrollY;
    public int lineHeight;
    public int viewHeight;
    
    public VersionInfoCanvas() {}
    
    /**
     * Wraps by summed character widths against the canvas width; '\n' forces a break. textBottom
     * gets the y of the last line, and later sections start from it.
     */
    private void drawWrappedText(String oText, Graphics g, Font f,
                                 int yOffset) {
        int x = 0;
        int lineWidth = 0;
        int y = yOffset;
        StringBuffer buffer = new StringBuffer();
        
        for (int i = 0; i < oText.length(); i++) {
            char ch = oText.charAt(i);
            
            if (ch == '\n') {
                g.drawString(buffer.toString(), x, y, Graphics.TOP | Graphics.LEFT);
                buffer.delete(0, buffer.length());
                lineWidth = 0;
                y += f.getHeight();
            } else if ((lineWidth += f.charWidth(ch)) <= getWidth()) {
                buffer.append(ch);
            } else {
                //一行显示不下
                g.drawString(buffer.toString(), x, y, Graphics.TOP | Graphics.LEFT);
                buffer.delete(0, buffer.length());
                buffer.append(ch);
                lineWidth = f.charWidth(ch);
                y += f.getHeight();
            }
        }
        g.drawString(buffer.toString(), x, y, Graphics.TOP | Graphics.LEFT);
        textBottom = y;
    }
    
    public final void paint(Graphics g) {
        viewHeight = g.getClipHeight();
        Font parFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        lineHeight = parFont.getHeight();
        
        g.translate(0, scrollY);
        
        g.setColor(255, 255, 255);
        
        int gw = g.getClipWidth();
        int gh = g.getClipHeight();
        // After the translation the visible area runs from -scrollY to gh - scrollY, so this
        // height reaches the bottom of the view: scrollY -30 with clip height 200 fills 0 to 230.
        g.fillRect(0, 0, gw, gh - scrollY);
        
        g.setColor(0, 0, 255);
        g.setFont(parFont);
        g.drawString("版本信息", 0, 0, 0);
        
        Font textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        String version =
                "软件:" + smskb.appVersion
                + ","
                + "数据:"
                + smskb.buildDate
                + '\n';
        g.setColor(0, 0, 0);
        g.setFont(textFont);
        
        drawWrappedText(version,
                        g,
                        textFont,
                        18);
        
        parFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        g.setColor(0, 0, 255);
        g.setFont(parFont);
        // The version text ends with '\n', so textBottom lands on an empty line below it and this
        // header is drawn there.
        g.drawString("使用说明", 0, textBottom, 0);
        
        g.setColor(0, 0, 0);
        textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        g.setFont(textFont);
        
        drawWrappedText(usageText,
                        g,
                        textFont,
                        textBottom + 18);
        
        
        parFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_BOLD,
                Font.SIZE_MEDIUM);
        
        g.setColor(0, 0, 255);
        g.setFont(parFont);
        // usageText also ends with '\n', so this header sits on a fresh line; the 18-pixel step
        // then places the contacts below it.
        g.drawString("联系方式", 0, textBottom, 0);
        textBottom += 18;
        
        textFont = Font.getFont(Font.FACE_MONOSPACE, Font.STYLE_PLAIN,
                Font.SIZE_SMALL);
        String contacts =
                "网号:" + "123456789"
                + '\n'
                + "网址:" + "www.trainquery.example";
        g.setColor(0, 0, 0);
        g.setFont(textFont);
        drawWrappedText(contacts,
                        g,
                        textFont,
                        textBottom);
    }
    
    public final void keyPressed(int keyCode) {
        int action = getGameAction(keyCode);
        // Up stops at the top, and down stops once the view's bottom passes the text's last line
        // plus one line.
        if ((action == UP)
            && (scrollY < 0)) {
            scrollY += lineHeight;
        }
        if (action == DOWN) {
            // -scrollY + viewHeight is the content y at the bottom of the view: with viewHeight
            // 200, textBottom 300 and lineHeight 15, presses keep scrolling until scrollY reaches
            // -120.
            if ( -scrollY + viewHeight >= textBottom + lineHeight) {
                return;
            }
            scrollY -= lineHeight;
        }
        repaint();
    }
    
    public final void keyRepeated(int keyCode) {
        // A held key scrolls repeatedly within the same limits.
        keyPressed(keyCode);
    }
}
