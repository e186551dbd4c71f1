/*
 * Plays one background track at a time through a polling thread. Callers never start a player
 * directly: selectPlayer and the loop listener put a player into the static pendingPlayer, and the
 * thread started by startThread checks it about every 15 ms. The thread starts that player once no
 * other is in the STARTED state. realizePlayers builds the player table from resource names, each
 * tried in several formats. shutdown stops the thread before releasing the players.
 */
import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;

public final class MusicPlayer implements Runnable, PlayerListener {
	private static MusicPlayer instance;
	private static Thread thread;
	private static Player[] players;
	private static Player currentPlayer;
	private static Player pendingPlayer;
	private static boolean looping = false;
	private static boolean running;
	private static boolean enabled = false;

	/**
	 * Any string other than the two names gives the minimum priority. This must run before looping
	 * works, because the instance it creates is the loop listener.
	 */
	public static void startThread(String priority) {
		running = true;
		instance = new MusicPlayer();
		thread = new Thread(instance);
		if (priority.equals("NORM_PRIORITY")) {
			thread.setPriority(Thread.NORM_PRIORITY);
		} else if (priority.equals("MAX_PRIORITY")) {
			thread.setPriority(Thread.MAX_PRIORITY);
		} else {
			thread.setPriority(Thread.MIN_PRIORITY);
		}

		thread.start();
	}

	public final void run() {
		while (running) {
			// A new request waits while the current track is still playing,
			// unless the track was stopped first.
			if (pendingPlayer != null && (currentPlayer == null || currentPlayer.getState() != Player.STARTED)) {
				// A request made while this one starts stays pending for the next pass.
				Player requested = pendingPlayer;
				try {
					stopPlayback();
					requested.prefetch();
					// Only looping tracks get the listener. stopPlayback removes it before
					// stopping, so a stop made through stopPlayback does not re-queue the track
					// through that listener.
					if (looping) {
						requested.addPlayerListener(instance);
					}

					requested.start();
					currentPlayer = requested;
				} catch (Exception e) {
					// On failure the requested player is made current so that stopPlayback
					// releases whatever prefetch had taken.
					currentPlayer = requested;
					stopPlayback();
				}

				if (pendingPlayer == requested) {
					pendingPlayer = null;
				}
			}

			Thread.yield();

			try {
				Thread.sleep(15L);
			} catch (Exception e) {
			}
		}

	}

	public final void playerUpdate(Player player, String event, Object data) {
		// Looping works by queuing the same player again; run restarts it once it has left the
		// STARTED state.
		if (looping && (event.equals(PlayerListener.END_OF_MEDIA) || event.equals(PlayerListener.STOPPED))) {
			pendingPlayer = player;
		}

	}

	/**
	 * For each name, the formats are tried in array order and the first that creates and realizes
	 * wins. For example, "theme" tries "theme.mid" before "theme.amr". A name with no loadable
	 * file leaves a null entry; selecting it queues null, which run ignores.
	 */
	public static void realizePlayers(String[] names) {
		String[] mimeTypes = new String[] { "audio/midi", "audio/amr", "audio/x-wav", "audio/mpeg" };
		String[] extensions = new String[] { ".mid", ".amr", ".wav", ".mp3" };
		releasePlayers();
		players = new Player[names.length];
		GameContext.sleep(GameContext.frameDelay >> 1);

		for (int i = 0; i < names.length; ++i) {
			players[i] = null;

			for (int j = 0; players[i] == null && j < mimeTypes.length; ++j) {
				try {
					players[i] = Manager.createPlayer(
							GameContext.openResource(new StringBuffer().append(names[i]).append(extensions[j]).toString()),
							mimeTypes[j]);
					players[i].realize();
				} catch (Exception e) {
					players[i] = null;
				}
			}

			GameContext.sleep(GameContext.frameDelay >> 1);
		}

	}

	/**
	 * The request is only recorded here; the thread starts it later. While disabled or before any
	 * players are realized, calls are ignored.
	 */
	public static void selectPlayer(int index, boolean loop) {
		if (enabled && players != null && index < players.length) {
			looping = loop;
			pendingPlayer = players[index];
		}

	}

	public static void stopPlayback() {
		if (currentPlayer != null) {
			currentPlayer.removePlayerListener(instance);
			if (currentPlayer.getState() == Player.STARTED) {
				try {
					currentPlayer.stop();
				} catch (Exception e) {
				}
			}

			// Deallocating frees the resources that prefetch took.
			if (currentPlayer.getState() == Player.PREFETCHED) {
				currentPlayer.deallocate();
			}

			currentPlayer = null;
			System.gc();
		}

	}

	/**
	 * After this the table is null, so selectPlayer does nothing until realizePlayers runs again.
	 */
	private static void releasePlayers() {
		stopPlayback();
		pendingPlayer = null;
		currentPlayer = null;
		if (players != null) {
			for (int i = 0; i < players.length; ++i) {
				if (players[i] != null) {
					players[i].close();
					players[i] = null;
				}
			}
		}

		players = null;
		System.gc();
	}

	/**
	 * The thread is stopped before the players are released, so it cannot start a player while it
	 * is being closed.
	 */
	public static void shutdown() {
		running = false;

		try {
			thread.join();
		} catch (Exception e) {
		}

		releasePlayers();

		thread = null;
		System.gc();
	}

	/**
	 * Disabling stops the current track at once, and later selectPlayer calls are ignored while
	 * disabled.
	 */
	public static void setEnabled(boolean flag) {
		enabled = flag;
		if (!enabled) {
			stopPlayback();
		}

	}

	public static boolean isEnabled() {
		return enabled;
	}
}
