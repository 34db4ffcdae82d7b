package app.util;

import android.media.MediaPlayer;

import java.util.ArrayList;

public class MediaPlayers {

	protected static ArrayList<PlayerHolder> players = new ArrayList<>();

	/**
	 * Stops and releases each player, logging failures so the rest still run, then replaces the
	 * list. A player that can't be stopped is still released.
	 */
	public static synchronized void releaseAll() {
		for (PlayerHolder p : players) {
			try {
				p.player.stop();
			} catch(Exception e) {
				e.printStackTrace();
			}
			p.player.release();
		}
		players = new ArrayList<>();
	}

	static class PlayerHolder {
		final MediaPlayer player;
		public PlayerHolder() {
			player = new MediaPlayer();
		}
	}

}
