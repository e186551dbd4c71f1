/*
 * Starts the game from game.jad with its default settings and drives the canvas as the phone
 * would. It checks a full, unclipped screen, a held key that moves the player until released, a
 * tap that toggles the music, hiding and showing, a size change and launchUrl. Player positions
 * come from scanning the screen for the player colour.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;

import org.junit.BeforeClass;
import org.junit.Test;
import org.microemu.app.ui.Message;
import org.microemu.app.ui.MessageListener;

/** The screen's jobs with the default settings of game.jad. */
public class ScreenTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("game.jad");
	}

	@Test
	public void fullScreenAndUnclippedByDefault() throws Exception {
		assertEquals(176, GameCanvas.screenWidth);
		assertEquals(220, GameCanvas.screenHeight);
		// The frame keeps its whole 200 width as clip, so nothing clips to 176 by default.
		assertEquals(200, Phone.paintFrame(Image.createImage(200, 240)).getClipWidth());
	}

	@Test
	public void heldKeyMovesThePlayerUntilReleased() throws Exception {
		GameCanvas canvas = Phone.canvas();
		int right = canvas.getKeyCode(Canvas.RIGHT);
		int[] start = Phone.player();
		canvas.keyPressed(right);
		Thread.sleep(300);
		canvas.keyReleased(right);
		Thread.sleep(100);
		int[] stopped = Phone.player();
		assertTrue(stopped[0] > start[0]);
		// RIGHT changes only x, so y stays the same.
		assertEquals(start[1], stopped[1]);
		Thread.sleep(300);
		// After the release no action is held, so later frames leave the player where it stopped.
		assertArrayEquals(stopped, Phone.player());
	}

	@Test
	public void tapTurnsTheMusicOffAndOn() throws Exception {
		Phone.canvas().pointerReleased(10, 10);
		assertFalse(MusicPlayer.isEnabled());
		// Turning the music off takes effect at once, with no wait, while turning it on below
		// needs the music thread and so a wait.
		assertNull(Phone.currentPlayer());
		Phone.canvas().pointerReleased(10, 10);
		Thread.sleep(300);
		assertTrue(MusicPlayer.isEnabled());
		assertEquals(Player.STARTED, Phone.currentPlayer().getState());
	}

	@Test
	public void hiddenStopsMusicAndFramesShownRedrawsAndPlays() throws Exception {
		GameCanvas canvas = Phone.canvas();
		int left = canvas.getKeyCode(Canvas.LEFT);
		canvas.keyPressed(left);
		canvas.hideNotify();
		// With the default settings hiding pauses the loop, so the held LEFT key moves nothing
		// while hidden.
		assertTrue(GameContext.paused);
		assertNull(Phone.currentPlayer());
		Thread.sleep(100);
		int[] hidden = Phone.player();
		// The mark is painted over only by a full redraw, which the check after showing looks for.
		Phone.mark();
		Thread.sleep(300);
		assertArrayEquals(hidden, Phone.player());
		canvas.keyReleased(left);
		canvas.showNotify();
		Thread.sleep(300);
		assertFalse(GameContext.paused);
		// (31, 101) lies inside the 4x4 mark at (30, 100).
		assertEquals(Phone.BACKGROUND, Phone.pixel(Phone.screen(), 31, 101));
		assertEquals(Player.STARTED, Phone.currentPlayer().getState());
	}

	@Test
	public void sizeChangeIsTakenAndRedrawsAll() throws Exception {
		// True: with the default settings a size change redraws everything.
		Phone.changeSize(200, true);
	}

	@Test
	public void launchUrlHandsTheUrlToThePhone() throws Exception {
		final StringBuffer shown = new StringBuffer();
		Message.addListener(new MessageListener() {
			public void showMessage(int level, String title, String text, Throwable throwable) {
				shown.append(text);
			}
		});
		// The headless phone shows the request and answers false.
		assertFalse(GameCanvas.launchUrl("http://localhost/help"));
		Thread.sleep(300);
		// The listener gathered each message's text, so the URL shows up in it.
		assertTrue(shown.toString().indexOf("http://localhost/help") >= 0);
	}
}
