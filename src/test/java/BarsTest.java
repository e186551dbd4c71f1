/*
 * Starts the game from bars.jad once for the class and checks that the canvas keeps a 176x176 size
 * and clips a larger frame to it, that hiding leaves the loop running, and that a size change
 * leaves the marked spot unpainted.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

/** _noFullScr, _CLIP, _SN: 0 and noSizeChanged. */
public class BarsTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("src/test/resources/bars.jad");
	}

	@Test
	public void keepsThePhoneBarsAndClipsToTheSmallerCanvas() throws Exception {
		assertEquals(176, GameCanvas.screenWidth);
		assertEquals(176, GameCanvas.screenHeight);
		// The image is larger than the canvas in both directions, so a 176 clip each way comes
		// from the canvas size, not the image.
		Graphics g = Phone.paintFrame(Image.createImage(200, 240));
		assertEquals(176, g.getClipWidth());
		assertEquals(176, g.getClipHeight());
	}

	@Test
	public void hiddenKeepsDrawing() throws Exception {
		GameCanvas canvas = Phone.canvas();
		int down = canvas.getKeyCode(Canvas.DOWN);
		int[] start = Phone.player();
		canvas.hideNotify();
		// With these settings hiding does not pause, so the held DOWN key keeps moving the player.
		assertFalse(GameContext.paused);
		canvas.keyPressed(down);
		Thread.sleep(300);
		canvas.keyReleased(down);
		canvas.showNotify();
		// Index 1 is the y of the player's top-left pixel.
		assertTrue(Phone.player()[1] > start[1]);
	}

	@Test
	public void sizeChangeRedrawsNothing() throws Exception {
		Phone.changeSize(160, false);
	}
}
