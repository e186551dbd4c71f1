import java.lang.reflect.Field;

import javax.microedition.media.Player;

import org.microemu.app.Headless;
import org.microemu.device.DeviceFactory;

/** Starts the game on MicroEmulator's headless phone, as a phone starts it from a JAD. */
final class Phone {
	static void start(String jad) throws Exception {
		Headless.main(new String[] { "--usesystemclassloader", "--propertiesjad", jad, "GameContext" });
		for (int i = 0; i < 200 && GameContext.game == null; i++) {
			Thread.sleep(50);
		}
		// A few frames of the loop.
		Thread.sleep(500);
	}

	/** The colour of one pixel of the phone's screen. */
	static int screen(int x, int y) {
		int[] rgb = new int[1];
		DeviceFactory.getDevice().getDeviceDisplay().getDisplayImage().getRGB(rgb, 0, 1, x, y, 1, 1);
		return rgb[0] & 0xFFFFFF;
	}

	static Object musicField(String name) throws Exception {
		Field field = MusicPlayer.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(null);
	}

	static Player currentPlayer() throws Exception {
		return (Player) musicField("currentPlayer");
	}
}
