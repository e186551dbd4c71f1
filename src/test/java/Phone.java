import java.lang.reflect.Field;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.Assert;
import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts the game on MicroEmulator's headless phone, as a phone starts it from a JAD. */
final class Phone {
	static final int BACKGROUND = 0x204060;
	static final int PLAYER = 0xE03030;

	static void start(String jad) throws Exception {
		// The system class loader makes the game's classes the ones these tests read. The JAD
		// supplies the app properties.
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "GameContext" });
		// Waits up to 200 × 50 ms = 10 s for the first paint to start the loop.
		for (int i = 0; i < 200 && GameContext.game == null; i++) {
			Thread.sleep(50);
		}
		// A few frames of the loop.
		Thread.sleep(500);
	}

	static GameCanvas canvas() {
		return (GameCanvas) Display.getDisplay(GameContext.midlet).getCurrent();
	}

	static Image screen() {
		return DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage();
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops alpha so colours compare as 0xRRGGBB.
		return rgb[0] & 0xFFFFFF;
	}

	/** The top-left corner of the player on the screen. */
	static int[] player() {
		Image screen = screen();
		// Row by row, so this finds the topmost, then leftmost, player pixel, or null when none is
		// on screen.
		for (int y = 0; y < screen.getHeight(); y++) {
			for (int x = 0; x < screen.getWidth(); x++) {
				if (pixel(screen, x, y) == PLAYER) {
					return new int[] { x, y };
				}
			}
		}
		return null;
	}

	/** Marks a spot of the screen, away from the player, that only a full redraw paints over. */
	static void mark() {
		Graphics g = screen().getGraphics();
		g.setColor(0xFFFFFF);
		// A 4×4 white square. Checks read its inner pixel 31, 101.
		g.fillRect(30, 100, 4, 4);
	}

	/** Holds the game loop for one frame painted on the image, whose Graphics keeps the frame's clip. */
	static Graphics paintFrame(Image image) throws Exception {
		GameContext.paused = true;
		// 100 ms outlasts the default 50 ms frame delay, so a refresh already running ends before
		// this paint.
		Thread.sleep(100);
		Graphics g = image.getGraphics();
		canvas().paint(g);
		GameContext.paused = false;
		return g;
	}

	/** Changes the height, checks that it is taken and whether all was redrawn, then puts it back. */
	static void changeSize(int height, boolean redrawn) throws Exception {
		int width = GameCanvas.screenWidth;
		int oldHeight = GameCanvas.screenHeight;
		mark();
		// Called directly, as the phone would call it when the display size changes.
		canvas().sizeChanged(width, height);
		Thread.sleep(200);
		Assert.assertEquals(height, GameCanvas.screenHeight);
		Assert.assertEquals(redrawn ? BACKGROUND : 0xFFFFFF, pixel(screen(), 31, 101));
		// Restored so that later tests see the old size.
		canvas().sizeChanged(width, oldHeight);
	}

	static Object field(Class type, Object owner, String name) throws Exception {
		Field field = type.getDeclaredField(name);
		// The fields read are private. The owner is null for static ones.
		field.setAccessible(true);
		return field.get(owner);
	}

	/**
	 * Chooses one of the canvas's soft-key commands and checks that it acted as the left soft key
	 * (the music goes off) or as the right one (the game exits).
	 */
	static void choose(String command, boolean exits) throws Exception {
		GameCanvas canvas = canvas();
		canvas.commandAction((Command) field(GameCanvas.class, canvas, command), canvas);
		Thread.sleep(200);
		if (exits) {
			Assert.assertFalse(GameContext.game.isAlive());
			Assert.assertNull(field(MusicPlayer.class, null, "thread"));
		} else {
			Assert.assertFalse(MusicPlayer.isEnabled());
		}
	}

	static Player currentPlayer() throws Exception {
		return (Player) field(MusicPlayer.class, null, "currentPlayer");
	}
}
