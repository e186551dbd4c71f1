import java.io.InputStream;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

/**
 * The MIDlet that starts the game. Its settings are the suite's descriptor attributes, and its
 * game loop refreshes the canvas once a frame.
 */
public final class GameContext extends MIDlet implements Runnable {
	// The soft-key codes of most MIDP phones.
	public static final int LEFT_SOFT_KEY = -6;
	public static final int RIGHT_SOFT_KEY = -7;
	public static GameContext midlet;
	public static Thread game;
	public static int frameDelay = 50;
	public static int blinkPeriod = 1000;
	public static boolean debugBorder = false;
	public static boolean gameVisible;
	public static boolean paused;
	// The game action of the key held down, 0 when none is.
	public static int heldAction;
	private static GameCanvas canvas;
	private static boolean running;

	public GameContext() {
		midlet = this;
	}

	public final void startApp() {
		// startApp can run again after a pause, so the canvas, settings and music thread are made
		// only once.
		if (canvas == null) {
			canvas = new GameCanvas();
			canvas.applySettings();
			debugBorder = getBoolSetting("_DBG", false);
			String priority = this.getAppProperty("_MP");
			MusicPlayer.startThread(priority == null ? "NORM_PRIORITY" : priority);
		}

		Display.getDisplay(this).setCurrent(canvas);
	}

	public final void pauseApp() {
	}

	public final void destroyApp(boolean unconditional) {
		running = false;
		MusicPlayer.shutdown();
		Sprite.clearCache();
	}

	/**
	 * Called from the first paint. game is set last, so later paints draw the game and start no
	 * second loop.
	 */
	public static void startGame() {
		Game.load();
		running = true;
		Thread loop = new Thread(midlet);
		loop.start();
		game = loop;
	}

	public final void run() {
		// destroyApp clears running, and the loop ends after its current sleep.
		while (running) {
			// While paused the loop keeps sleeping, so it stays alive and resumes without a new
			// thread.
			if (!paused) {
				canvas.refresh();
			}

			sleep(frameDelay);
		}
	}

	public static int getIntSetting(String name, int defaultValue) {
		try {
			// A missing attribute, a blank one or one that is not a number all give the default.
			// Surrounding spaces are allowed.
			return Integer.parseInt(midlet.getAppProperty(name).trim());
		} catch (Exception e) {
			return defaultValue;
		}
	}

	public static boolean getBoolSetting(String name, boolean defaultValue) {
		// Any non-zero number counts as true, so "2" is true and "0" is false.
		return getIntSetting(name, defaultValue ? 1 : 0) != 0;
	}

	public static void sleep(long ms) {
		try {
			Thread.sleep(ms);
		} catch (InterruptedException e) {
		}
	}

	public static InputStream openResource(String name) {
		// The leading slash names the resource from the root of the jar, not from the class's
		// package.
		return midlet.getClass().getResourceAsStream(new StringBuffer().append("/").append(name).toString());
	}

	public static void sendKey(int keyCode, boolean pressed) {
		// Soft keys act on press only, and their release is ignored.
		if (keyCode == LEFT_SOFT_KEY) {
			if (pressed) {
				toggleMusic();
			}
		} else if (keyCode == RIGHT_SOFT_KEY) {
			if (pressed) {
				// destroyApp is called first because MIDP does not call it after notifyDestroyed.
				midlet.destroyApp(true);
				midlet.notifyDestroyed();
			}
		} else {
			// Any release clears the action, even of a key other than the one held, since only one
			// action is kept.
			heldAction = pressed ? canvas.getGameAction(keyCode) : 0;
		}
	}

	public static void handlePointerReleased() {
		toggleMusic();
	}

	private static void toggleMusic() {
		MusicPlayer.setEnabled(!MusicPlayer.isEnabled());
		// Ignored while the music is off.
		MusicPlayer.selectPlayer(0, true);
	}
}
