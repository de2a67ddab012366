import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.List;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.ui.Message;

/**
 * Starts the real MIDlet in MicroEmulator's headless host and works it as the phone's keys do.
 */
final class Phone {
	/** What MicroEmulator reported, among it the addresses the MIDlet handed to the platform. */
	static final Vector<String> messages = new Vector<String>();

	/** Whether the MIDlet has handed this address to the platform. */
	static boolean requested(String url) {
		for (String text : messages) {
			if (text.endsWith(" " + url)) {
				return true;
			}
		}
		return false;
	}

	static smskb start() {
		Message.addListener((level, title, text, thrown) -> messages.add(text));
		Headless.main(new String[] { "--appclassloader", "system", "smskb" });
		return midlet();
	}

	/** Starts the MIDlet again in the same host, which keeps its record stores. */
	static smskb restart() {
		// A new VM would start these statics afresh.
		smskb.queryFormBuilt = false;
		smskb.lookupFormBuilt = false;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		return midlet();
	}

	/** Skips the start notice of a MIDlet just started and waits for its main menu. */
	static smskb skipNotice(smskb m) {
		await(m.noticeForm);
		command(m.skipCommand);
		await(m.mainMenu);
		return m;
	}

	static smskb midlet() {
		return (smskb) MIDletBridge.getCurrentMIDlet();
	}

	static boolean running() {
		return MIDletBridge.getCurrentMIDlet() instanceof smskb;
	}

	static DisplayAccess access() {
		return MIDletBridge.getMIDletAccess().getDisplayAccess();
	}

	static Displayable current() {
		return access().getCurrent();
	}

	static void command(Command c) {
		access().commandAction(c, current());
	}

	static void select(int index) {
		((List) current()).setSelectedIndex(index, true);
		command(List.SELECT_COMMAND);
	}

	/** Paints the current screen, as the phone does before the user sees it. */
	static void paint() {
		Displayable d = current();
		access().paint(Image.createImage(d.getWidth(), d.getHeight()).getGraphics());
	}

	/** Presses a key and waits until the host has handled it: keys go through its event queue. */
	static void key(int gameAction) {
		access().keyPressed(((Canvas) current()).getKeyCode(gameAction));
		CountDownLatch handled = new CountDownLatch(1);
		access().getDisplay().callSerially(handled::countDown);
		await(() -> handled.getCount() == 0);
	}

	static void await(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out; showing " + current());
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	static void await(Displayable screen) {
		await(() -> current() == screen);
	}

	static <T> T await(Class<T> type) {
		await(() -> type.isInstance(current()));
		return type.cast(current());
	}
}
