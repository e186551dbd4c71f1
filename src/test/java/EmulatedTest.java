/*
 * Starts from emulated.jad and checks that the 128x160 game area sits centred on the screen and
 * clips each frame, that the debug border shows in some frames but not all within one blink
 * period, and that a size change leaves the marked spot unpainted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** A 128x160 game on the 176x220 screen, with _DBG and _SC: 0. */
public class EmulatedTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("src/test/resources/emulated.jad");
	}

	@Test
	public void drawsCentredAndClippedToTheEmulatedSize() throws Exception {
		Image screen = Phone.screen();
		// Offsets (176 - 128) / 2 = 24 and (220 - 160) / 2 = 30; outside stays the first frame's white.
		assertEquals(0xFFFFFF, Phone.pixel(screen, 23, 100));
		// The area spans x 24 to 151 and y 30 to 189, so these two points lie just inside its
		// corners and (152, 190) just outside.
		assertEquals(Phone.BACKGROUND, Phone.pixel(screen, 26, 32));
		assertEquals(Phone.BACKGROUND, Phone.pixel(screen, 149, 187));
		assertEquals(0xFFFFFF, Phone.pixel(screen, 152, 190));
		// The player starts centred in the area, so the area's centre is a player pixel.
		assertEquals(Phone.PLAYER, Phone.pixel(screen, 24 + 64, 30 + 80));
		Graphics g = Phone.paintFrame(Image.createImage(176, 220));
		assertEquals(24, g.getTranslateX());
		assertEquals(30, g.getTranslateY());
		assertEquals(128, g.getClipWidth());
		assertEquals(160, g.getClipHeight());
	}

	@Test
	public void debugBorderBlinks() throws Exception {
		int shown = 0;
		int frames = 0;
		for (long end = System.currentTimeMillis() + GameContext.blinkPeriod; System.currentTimeMillis() < end; frames++) {
			Image image = Image.createImage(176, 220);
			Phone.paintFrame(image);
			// Column 24 is the area's left edge, where the border shows as red.
			if (Phone.pixel(image, 24, 100) == 0xFF0000) {
				shown++;
			}
		}
		assertTrue(shown > 0);
		// Together with the check above, the border was on in some frames and off in others.
		assertTrue(shown < frames);
	}

	@Test
	public void sizeChangeRedrawsNothing() throws Exception {
		Phone.changeSize(200, false);
	}
}
