import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;

/**
 * The game: one player sprite on a plain background, moved by the held key, with looping music.
 */
public final class Game {
	private static final int BACKGROUND = 0x204060;
	private static final int STEP = 2;
	private static Sprite player;
	private static int playerX;
	private static int playerY;
	private static boolean redrawAll = true;

	public static void load() {
		Sprite.loadBundle("sprites.bin");
		player = Sprite.create("player");
		// Shift binds looser than minus, so this is (screenWidth - width) / 2, which centres the
		// sprite.
		playerX = GameCanvas.screenWidth - player.width >> 1;
		playerY = GameCanvas.screenHeight - player.height >> 1;
		MusicPlayer.realizePlayers(new String[] { "music" });
		MusicPlayer.setEnabled(true);
		MusicPlayer.selectPlayer(0, true);
	}

	public static void paint() {
		Graphics g = GameCanvas.currentGraphics;
		g.setColor(BACKGROUND);
		// A full redraw runs once per request and also clears whatever other drawing was left on
		// the screen.
		if (redrawAll) {
			redrawAll = false;
			g.fillRect(0, 0, GameCanvas.screenWidth, GameCanvas.screenHeight);
		} else {
			// Only the player moves, so only its last place needs clearing.
			g.fillRect(playerX, playerY, player.width, player.height);
		}

		// The old place was cleared above before the move, so that clear has to stay ahead of this
		// switch.
		switch (GameContext.heldAction) {
		case Canvas.UP:
			playerY -= STEP;
			break;
		case Canvas.DOWN:
			playerY += STEP;
			break;
		case Canvas.LEFT:
			playerX -= STEP;
			break;
		case Canvas.RIGHT:
			playerX += STEP;
			break;
		}

		// Clamped after the move, so a key held at an edge leaves the player where it is.
		playerX = Math.max(0, Math.min(playerX, GameCanvas.screenWidth - player.width));
		playerY = Math.max(0, Math.min(playerY, GameCanvas.screenHeight - player.height));
		player.draw(g, playerX, playerY);
	}

	public static void requestRedraw() {
		redrawAll = true;
	}

	public static void onHide() {
		MusicPlayer.stopPlayback();
	}

	public static void onShow() {
		requestRedraw();
		// Ignored while the music is off.
		MusicPlayer.selectPlayer(0, true);
	}
}
