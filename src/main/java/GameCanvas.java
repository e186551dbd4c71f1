/*
 * Implements a full-screen MIDP canvas that hands painting to Game and forwards key,
 * pointer-release, visibility and resize events to GameContext. applySettings reads display flags
 * from GameContext settings and publishes the drawing size through the static screenWidth and
 * screenHeight, which paint, sizeChanged and the debug border all use. paint also stores the
 * Graphics in the static currentGraphics. While GameContext.game is null, paint calls
 * GameContext.startGame instead of Game.paint, so the first paint starts the game.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;

public final class GameCanvas extends Canvas implements CommandListener {
	private boolean softKeysSwapped = false;
	private boolean pauseWhenHidden = true;
	private boolean redrawOnSizeChange = true;
	private boolean sizeLocked = false;
	private Command leftCommand;
	private Command rightCommand;
	private int offsetX;
	private int offsetY;
	private boolean clipEnabled = false;
	public static int screenWidth;
	public static int screenHeight;
	public static Graphics currentGraphics;

	public GameCanvas() {
		this.setFullScreenMode(true);
	}

	/**
	 * Optional soft keys come from two blank commands that commandAction turns into key events. A
	 * custom size from "_EW"/"_EH" that differs from the real one turns clipping on.
	 */
	public final void applySettings() {
		this.sizeLocked = GameContext.getIntSetting("noSizeChanged", 0) != 0;
		if (GameContext.getIntSetting("_noFullScr", 0) == 0) {
			this.setFullScreenMode(true);
		} else {
			this.setFullScreenMode(false);
		}

		this.pauseWhenHidden = GameContext.getBoolSetting("_SN", this.pauseWhenHidden);
		this.redrawOnSizeChange = GameContext.getBoolSetting("_SC", this.redrawOnSizeChange);
		this.clipEnabled = GameContext.getBoolSetting("_CLIP", this.clipEnabled);
		if (GameContext.getBoolSetting("_CL", false)) {
			this.softKeysSwapped = GameContext.getBoolSetting("_CLLG", this.softKeysSwapped);
			this.leftCommand = new Command(" ", Command.OK, 1);
			this.rightCommand = new Command(" ", Command.SCREEN, 2);
			this.addCommand(this.leftCommand);
			this.addCommand(this.rightCommand);
			this.setCommandListener(this);
			GameContext.sleep(GameContext.frameDelay);
		}

		screenWidth = this.getWidth();
		screenHeight = this.getHeight();
		int customWidth = GameContext.getIntSetting("_EW", screenWidth);
		int customHeight = GameContext.getIntSetting("_EH", screenHeight);
		// Centering happens only when both dimensions differ. For example, a 240x320 screen with a
		// custom 176x208 gives offsetX (240-176)>>1 = 32 and offsetY (320-208)>>1 = 56. If only
		// one dimension differs, the size is clipped but not centered.
		if (customWidth != screenWidth || customHeight != screenHeight) {
			this.clipEnabled = true;
			if (customWidth != screenWidth && customHeight != screenHeight) {
				this.offsetX = screenWidth - customWidth >> 1;
				this.offsetY = screenHeight - customHeight >> 1;
			}

			// From here on the static size reports the custom area, not the real screen.
			screenHeight = customHeight;
			screenWidth = customWidth;
		}

	}

	/**
	 * serviceRepaints blocks until the queued paint has run, so the caller returns only after the
	 * frame is drawn.
	 */
	public final void refresh() {
		this.repaint();
		this.serviceRepaints();
	}

	public static boolean launchUrl(String url) {
		try {
			return GameContext.midlet.platformRequest(url);
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Each command maps to the left or the right soft key, and the mapping is reversed when
	 * softKeysSwapped is set. Only a press is sent, never a release.
	 */
	public final void commandAction(Command command, Displayable displayable) {
		if (command == this.leftCommand && !this.softKeysSwapped
				|| command == this.rightCommand && this.softKeysSwapped) {
			GameContext.sendKey(GameContext.LEFT_SOFT_KEY, true);
			return;
		}

		if (command == this.leftCommand && this.softKeysSwapped
				|| command == this.rightCommand && !this.softKeysSwapped) {
			GameContext.sendKey(GameContext.RIGHT_SOFT_KEY, true);
			return;
		}

	}

	public final void paint(Graphics g) {
		try {
			// This fill runs only on the first paint, before currentGraphics has been set.
			if (currentGraphics == null) {
				g.setColor(16777215);
				g.fillRect(0, 0, 500, 500);
			}

			currentGraphics = g;
			if (this.clipEnabled) {
				if (this.offsetX != 0 || this.offsetY != 0) {
					// translate is relative, so subtracting the current translation leaves the
					// origin at exactly offsetX, offsetY however g was translated before.
					g.translate(this.offsetX - g.getTranslateX(), this.offsetY - g.getTranslateY());
				}

				g.setClip(0, 0, screenWidth, screenHeight);
			}

			if (GameContext.game != null) {
				Game.paint();
			} else {
				GameContext.startGame();
			}

			// The border blinks in half-period windows. With blinkPeriod 1000, it shows while
			// currentTimeMillis/500 is even. Any exception in paint, including a zero divisor
			// here, is swallowed and the frame ends.
			if (GameContext.debugBorder && System.currentTimeMillis()
					/ (GameContext.blinkPeriod >> 1) % 2L == 0L) {
				g.setColor(16711680);
				g.drawRect(0, 0, screenWidth - 1, screenHeight - 1);
			}
		} catch (Exception e) {
			return;
		}
	}

	public final void keyPressed(int keyCode) {
		GameContext.sendKey(keyCode, true);
	}

	public final void keyReleased(int keyCode) {
		GameContext.sendKey(keyCode, false);
	}

	public final void showNotify() {
		GameContext.gameVisible = true;
		GameContext.paused = false;
		if (GameContext.game != null) {
			Game.onShow();
		}
	}

	public final void hideNotify() {
		// gameVisible is not cleared here; only paused depends on the "_SN" setting.
		GameContext.paused = this.pauseWhenHidden;
		if (GameContext.game != null) {
			Game.onHide();
		}

	}

	public final void sizeChanged(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		// The size is always recorded, but a redraw is requested only when the size is not locked,
		// a game exists and "_SC" allows it.
		if (!this.sizeLocked && GameContext.game != null && this.redrawOnSizeChange) {
			Game.requestRedraw();
		}

	}

	public final void pointerPressed(int x, int y) {
	}

	/**
	 * Only the release is forwarded, and its coordinates are dropped.
	 */
	public final void pointerReleased(int x, int y) {
		GameContext.handlePointerReleased();
	}

	public final void pointerDragged(int x, int y) {
	}
}
