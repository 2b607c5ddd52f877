/*
 * Tests a game server by starting Communicator.main once on a daemon thread and driving it through
 * socket clients on localhost port 4445 that exchange Java-serialized objects. Each Player sends a
 * hero object followed by a list of shots, and reads back updates made of a list of HeroStats and
 * then a list of Shot. The until method keeps reading updates until a condition holds. The static
 * connected list records every Player, so leave can close them all after each test and then wait
 * for the server to notice.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.function.Predicate;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Starts the server once through Communicator.main and drives it over sockets on localhost, as
 * players do.
 */
public class CommunicatorTest {
	/**
	 * Each Player constructor adds itself here, and leave closes and clears the list, so no socket
	 * carries over into the next test.
	 */
	private static final List<Player> connected = new ArrayList<Player>();

	@BeforeClass
	public static void startServer() throws Exception {
		// Communicator.main does not return while it serves, so it runs on its own thread; the
		// daemon flag lets the JVM exit without stopping it.
		Thread server = new Thread(() -> Communicator.main(new String[0]));
		server.setDaemon(true);
		server.start();
		// Tries to connect up to 101 times, 50 ms apart, about five seconds in all; after the last
		// failure the IOException is rethrown and every test in the class fails.
		for (int i = 0; ; i++) {
			try {
				new Socket("localhost", 4445).close();
				break;
			} catch (IOException e) {
				if (i == 100) throw e;
				Thread.sleep(50);
			}
		}
		Thread.sleep(300);
	}

	@After
	public void leave() throws Exception {
		for (Player p : connected) p.socket.close();
		connected.clear();
		// lets the server see every player leave before the next test begins
		Thread.sleep(300);
	}

	@Test(timeout = 5000)
	public void startingWhileThePortIsTakenReturns() {
		// Port 4445 is already held by the server from startServer, so this constructor must
		// return instead of blocking; if it hangs, the timeout fails the test.
		new Communicator();
	}

	@Test
	public void playerStateIsKeptOneEntryPerId() throws Exception {
		Player a = new Player(), b = new Player();
		a.send(hero(11, 100, 400));
		// List equality also checks order, so 11 must come before 12.
		a.until(p -> ids(p).equals(List.of(11)));
		b.send(hero(12, 700, 400));
		a.until(p -> ids(p).equals(List.of(11, 12)));
		a.send(hero(11, 150, 400));
		// Resending id 11 changes its entry in place: the list stays [11, 12] and its x becomes
		// 150.
		a.until(p -> ids(p).equals(List.of(11, 12)) && p.heroes.get(0).x == 150);

		// another player's message read while this one's is half read: both states are stored
		a.out.writeObject(hero(13, 100, 400));
		a.out.flush();
		Thread.sleep(100);
		b.send(hero(14, 700, 400));
		Thread.sleep(100);
		a.out.writeObject(new ArrayList<Shot>());
		a.out.flush();
		a.until(p -> p.hero(13) != null && p.hero(14) != null);
	}

	@Test
	public void shotMovesTenPerTickUntilItReachesTheDivider() throws Exception {
		Player a = new Player();
		// The shot starts at x 400 and is expected at 410, 420 and so on up to 490 on successive
		// updates, then it is gone.
		a.send(hero(21, 20, 400), new Shot(400, 300, 21));
		List<Integer> xs = new ArrayList<Integer>();
		a.until(p -> {
			Shot s = p.shot(21);
			if (s != null) xs.add(s.x);
			return s == null && !xs.isEmpty();
		});
		assertEquals(List.of(410, 420, 430, 440, 450, 460, 470, 480, 490), xs);
	}

	@Test
	public void shotStopsAtAnotherPlayerButPassesItsOwn() throws Exception {
		Player a = new Player(), b = new Player();
		b.send(hero(42, 300, 200));
		a.until(p -> p.hero(42) != null);
		// Shot 41 flies toward hero 42 at x 300; shot 42 has the same path but belongs to that
		// hero.
		a.send(hero(41, 20, 400), new Shot(200, 220, 41), new Shot(200, 230, 42));
		int[] reached = new int[2];
		// reached keeps the largest x seen for each shot until both have been seen and both have
		// vanished.
		a.until(p -> {
			for (int i = 0; i < 2; i++) {
				Shot s = p.shot(41 + i);
				if (s != null) reached[i] = Math.max(reached[i], s.x);
			}
			return reached[0] > 0 && reached[1] > 0 && p.shot(41) == null && p.shot(42) == null;
		});
		assertTrue("stopped at the other player: " + reached[0], reached[0] < 300);
		assertTrue("passed its own player: " + reached[1], reached[1] > 330);
	}

	@Test
	public void leavingOrSendingAnotherClassClearsThePlayers() throws Exception {
		Player a = new Player(), b = new Player();
		a.send(hero(31, 100, 400));
		b.send(hero(32, 700, 400));
		b.until(p -> p.hero(31) != null && p.hero(32) != null);
		// Closing a's socket empties b's list, including b's own hero 32.
		a.socket.close();
		b.until(p -> p.heroes.isEmpty());

		// a String where a HeroStats belongs: the list is cleared and the player no longer heard
		b.send(hero(32, 700, 400));
		b.until(p -> p.hero(32) != null);
		b.send("not a hero");
		b.until(p -> p.heroes.isEmpty());
		b.send(hero(32, 700, 400));
		// After the bad message the server still sends b updates, but twenty of them in a row show
		// no players.
		for (int i = 0; i < 20; i++) {
			b.read();
			assertTrue(b.heroes.isEmpty());
		}

		// a class outside the filter, inside the shot list
		Player c = new Player();
		c.send(hero(33, 100, 400));
		b.until(p -> p.hero(33) != null);
		c.send(hero(33, 100, 400), new Date());
		b.until(p -> p.heroes.isEmpty());
	}

	@Test
	public void playersConnectingBackToBackBothGetUpdates() throws Exception {
		// Five pairs are opened back to back without being closed; a read that waits longer than
		// the 3000 ms socket timeout throws and fails the test.
		for (int pair = 0; pair < 5; pair++) {
			Player a = new Player(), b = new Player();
			for (int round = 0; round < 3; round++) {
				a.send(hero(51, 100, 100));
				b.send(hero(52, 200, 100));
				a.read();
				b.read();
			}
		}
	}

	@Test
	public void threePlayersSendingShotsAllKeepGettingUpdates() throws Exception {
		ExecutorService pool = Executors.newFixedThreadPool(3);
		List<Future<Object>> runs = new ArrayList<Future<Object>>();
		for (int id = 61; id <= 63; id++) {
			Player p = new Player();
			HeroStats hero = hero(id, 100 * (id - 60), 100);
			runs.add(pool.submit(() -> {
				for (long end = System.currentTimeMillis() + 2000; System.currentTimeMillis() < end; ) {
					p.send(hero, new Shot(20, 300, hero.id), new Shot(20, 310, hero.id));
					p.read();
				}
				return null;
			}));
		}
		// get rethrows any exception from a player's thread, such as a read timeout.
		for (Future<Object> run : runs) run.get();
		pool.shutdown();
	}

	@Test
	public void shotSentInTurnComesBack() throws Exception {
		Player a = new Player(), b = new Player();
		for (int round = 0; round < 5; round++) {
			// A different y each round keeps this round's shot apart from those of earlier rounds.
			int y = 400 + round;
			a.send(hero(71, 20, 100), new Shot(20, y, 71));
			b.send(hero(72, 20, 200));
			a.until(p -> p.shots.stream().anyMatch(s -> s.id == 71 && s.y == y));
		}
	}

	static HeroStats hero(int id, double x, double y) {
		return new HeroStats(id, x, y, 0, 0, false, true, true, false, false);
	}

	static List<Integer> ids(Player p) {
		List<Integer> ids = new ArrayList<Integer>();
		for (HeroStats h : p.heroes) ids.add(h.id);
		return ids;
	}

	/** A client: each message is one object for the hero and one list of shots. */
	static class Player {
		final Socket socket;
		final ObjectOutputStream out;
		ObjectInputStream in;
		ArrayList<HeroStats> heroes;
		ArrayList<Shot> shots;

		Player() throws IOException {
			socket = new Socket("localhost", 4445);
			// A missing update throws a SocketTimeoutException after 3000 ms instead of hanging
			// the test.
			socket.setSoTimeout(3000);
			// Built in the constructor because it writes the stream header at once, and the
			// server's input stream must read that header before it can read any object.
			out = new ObjectOutputStream(socket.getOutputStream());
			connected.add(this);
		}

		void send(Object hero, Object... shots) throws IOException {
			out.writeObject(hero);
			out.writeObject(new ArrayList<Object>(Arrays.asList(shots)));
			out.flush();
			// reset clears the table of objects already written, so a hero resent with changed
			// fields is written in full and not as a back-reference.
			out.reset();
		}

		/** Reads the next update: all players, then all shots. */
		@SuppressWarnings("unchecked")
		void read() throws Exception {
			// Created lazily because the ObjectInputStream constructor blocks until it has read
			// the header that the server sends.
			if (in == null) in = new ObjectInputStream(socket.getInputStream());
			heroes = (ArrayList<HeroStats>) in.readObject();
			shots = (ArrayList<Shot>) in.readObject();
		}

		/** Reads updates until the condition holds, for five seconds at the most. */
		void until(Predicate<Player> condition) throws Exception {
			for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; ) {
				read();
				if (condition.test(this)) return;
			}
			fail("no such update; last players " + ids(this) + ", " + shots.size() + " shots");
		}

		HeroStats hero(int id) {
			// Returns null when no entry has this id, which the tests use to see that a player or
			// shot is gone.
			for (HeroStats h : heroes) if (h.id == id) return h;
			return null;
		}

		Shot shot(int id) {
			for (Shot s : shots) if (s.id == id) return s;
			return null;
		}
	}
}
