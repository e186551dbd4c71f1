/*
 * Starts the game from game.jad and checks that the loop thread exists, the player is drawn at the
 * screen centre over the background, and the music is playing.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import javax.microedition.media.Player;

import org.junit.Test;

public class StartTest {
	@Test
	public void startsTheGameWithThePlayerAndTheMusic() throws Exception {
		Phone.start("game.jad");
		assertNotNull(GameContext.game);
		assertEquals(Phone.PLAYER, Phone.pixel(Phone.screen(), GameCanvas.screenWidth / 2, GameCanvas.screenHeight / 2));
		assertEquals(Phone.BACKGROUND, Phone.pixel(Phone.screen(), 2, 2));
		assertEquals(Player.STARTED, Phone.currentPlayer().getState());
	}
}
