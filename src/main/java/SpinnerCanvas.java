/*
 * Draws a busy indicator: a circle outline with two opposite 90-degree wedges, plus a status line
 * centred on the bottom edge. When built with animated true, a Timer advances angle and calls
 * repaint every interval milliseconds, so the wedges turn by 360/steps degrees per tick. stop
 * cancels the task and the timer, so it may only be called on an animated canvas, since both stay
 * null otherwise.
 */
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class SpinnerCanvas extends Canvas
{
  private int angle;
  private int steps;
  private int interval;
  private int width;
  private int height;
  private int left;
  private int top;
  private int diameter;
  public static String message;
  public TimerTask task;
  public Timer timer;

  public SpinnerCanvas(String text, boolean animated)
  {
    message = text;
    this.angle = 0;
    this.steps = 36;
    this.interval = 100;

    this.width = super.getWidth();
    this.height = super.getHeight();

    // diameter is still 0 here, so centerX and centerY are half the screen size; a 240x320 screen
    // gives diameter 120, left 60 and top 100.
    int centerX = (this.width - this.diameter) / 2;
    int centerY = (this.height - this.diameter) / 2;
    this.diameter = Math.min(centerX, centerY);
    this.left = (centerX - this.diameter / 2);
    this.top = (centerY - this.diameter / 2);

    if (animated) {
      this.task = new TimerTask()
      {
        public final void run()
        {
          angle = (angle + 1) % steps;

          SpinnerCanvas.this.repaint();
        }
      };
      this.timer = new Timer();
      this.timer.schedule(this.task, 0L, this.interval);
    }
  }

  public final void paint(Graphics g)
  {
    // angle runs from 0 to 35, so i moves by -10 degrees per tick; at angle 9 the wedges start at
    // 0 and 180 degrees.
    int i = -(this.angle * 360 / this.steps);

    g.setColor(255, 255, 255);
    g.fillRect(0, 0, this.width, this.height);
    g.setColor(128, 128, 255);
    g.drawArc(this.left, this.top, this.diameter, this.diameter, 0, 360);
    g.fillArc(this.left, this.top, this.diameter, this.diameter, 90 + i, 90);

    g.fillArc(this.left, this.top, this.diameter, this.diameter, 270 + i, 90);

    // message is static, so progress text set from the search thread shows on the next timer
    // repaint.
    if (message != null)
      g.drawString(message, this.width / 2, this.height,
          Graphics.HCENTER | Graphics.BOTTOM);
  }

  public final void stop()
  {
    this.task.cancel();
    this.timer.cancel();
    this.task = null;
    this.timer = null;
  }
}
