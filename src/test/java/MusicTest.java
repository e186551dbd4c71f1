/*
 * Starts the game with the loop paused and drives MusicPlayer directly, reading its private fields
 * by reflection to see which player the music thread is on. Each test enables the music and
 * realizes two tracks first. The tests cover playing each format, a request that waits for the
 * current track, stopping, disabling and shutting down, and a looped track that restarts each time
 * it ends.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/** "music" has a .mid, "tone" only a .wav. */
public class MusicTest {
	@BeforeClass
	public static void start() throws Exception {
		Phone.start("game.jad");
		// With paused set the game loop only sleeps, so no frames are drawn during these tests.
		GameContext.paused = true;
	}

	@Before
	public void realize() {
		MusicPlayer.setEnabled(true);
		// Done before each test, since stopDisableAndShutdown leaves no players behind.
		MusicPlayer.realizePlayers(new String[] { "music", "tone" });
	}

	private static Player track(int index) throws Exception {
		// The owner is null because players is a static field.
		return ((Player[]) Phone.field(MusicPlayer.class, null, "players"))[index];
	}

	/** Selects a track and gives the music thread time to act. */
	private static void select(int index, boolean loop) throws Exception {
		MusicPlayer.selectPlayer(index, loop);
		Thread.sleep(200);
	}

	@Test
	public void eachFormatPlaysWhenSelected() throws Exception {
		select(0, false);
		assertSame(track(0), Phone.currentPlayer());
		assertEquals(Player.STARTED, track(0).getState());
		MusicPlayer.stopPlayback();
		select(1, false);
		assertSame(track(1), Phone.currentPlayer());
		// "tone" has only a .wav file, so its player reports the wav content type.
		assertEquals("audio/x-wav", track(1).getContentType());
	}

	@Test
	public void requestWaitsWhileATrackPlaysUnlessStopped() throws Exception {
		select(0, false);
		select(1, false);
		// The second request does not cut into track 0, which plays on until stopPlayback; the
		// waiting index 1 is taken after that.
		assertSame(track(0), Phone.currentPlayer());
		MusicPlayer.stopPlayback();
		Thread.sleep(200);
		assertSame(track(1), Phone.currentPlayer());
		// Past the last track: ignored.
		select(2, false);
		assertSame(track(1), Phone.currentPlayer());
	}

	@Test
	public void stopDisableAndShutdown() throws Exception {
		select(0, false);
		Player midi = track(0);
		MusicPlayer.stopPlayback();
		assertNull(Phone.currentPlayer());
		assertNotEquals(Player.STARTED, midi.getState());
		select(0, false);
		MusicPlayer.setEnabled(false);
		// Disabling stops the playing track, and a selection made while disabled starts nothing.
		assertNotEquals(Player.STARTED, midi.getState());
		select(0, false);
		assertNull(Phone.currentPlayer());
		MusicPlayer.setEnabled(true);
		select(0, false);
		assertEquals(Player.STARTED, midi.getState());
		Thread thread = (Thread) Phone.field(MusicPlayer.class, null, "thread");
		MusicPlayer.shutdown();
		assertFalse(thread.isAlive());
		assertEquals(Player.CLOSED, midi.getState());
		assertNull(Phone.field(MusicPlayer.class, null, "players"));
		// Restarts the music thread so that tests run after this one still have one.
		MusicPlayer.startThread("NORM_PRIORITY");
	}

	@Test
	public void loopingTrackPlaysOnAndOn() throws Exception {
		// No file: an empty slot, so looping is on with nothing playing.
		MusicPlayer.realizePlayers(new String[] { "none" });
		select(0, true);
		// One-element arrays let the anonymous handler change the state and count the starts.
		final int[] state = { Player.REALIZED };
		final int[] starts = { 0 };
		final Vector listeners = new Vector();
		// A Player proxy that counts start calls, keeps its listeners and reports the state the
		// test sets; every other call returns null.
		Player track = (Player) Proxy.newProxyInstance(Player.class.getClassLoader(), new Class[] { Player.class },
				new InvocationHandler() {
					public Object invoke(Object proxy, Method method, Object[] args) {
						String name = method.getName();
						if (name.equals("start")) {
							starts[0]++;
							state[0] = Player.STARTED;
						} else if (name.equals("addPlayerListener")) {
							listeners.addElement(args[0]);
						} else if (name.equals("removePlayerListener")) {
							listeners.removeElement(args[0]);
						} else if (name.equals("getState")) {
							return state[0];
						}
						return null;
					}
				});
		// The track ends and tells its listeners, as a player does; the first time only the music
		// thread listens. The last play is left running, so no request outlives the test.
		listeners.addElement(Phone.field(MusicPlayer.class, null, "instance"));
		for (int play = 1; play <= 3; play++) {
			// Each end drops the state to PREFETCHED, as a player at its end; the music thread
			// must start the track again, so after the second end starts is 2.
			state[0] = Player.PREFETCHED;
			// Going backwards lets a listener remove itself during its callback without another
			// being skipped.
			for (int i = listeners.size() - 1; i >= 0; i--) {
				((PlayerListener) listeners.elementAt(i)).playerUpdate(track, "endOfMedia", null);
			}
			Thread.sleep(200);
			assertEquals(play, starts[0]);
		}
	}
}
