// Stand-in for the game client, which this repository does not hold: it only drives the server.
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.Socket;
import java.util.ArrayList;

/**
 * Run against the built classes: java -cp target/classes stubs/GameClient.java ID X Y [SHOT_X SHOT_Y]...
 * Connects to port 4445 on localhost (or on the host named by -Dhost=...), sends its hero with the
 * given shots in the first message and none after, and prints each update it reads back.
 */
public class GameClient {
	@SuppressWarnings("unchecked")
	public static void main(String[] args) throws Exception {
		int id = Integer.parseInt(args[0]);
		ArrayList<Shot> shots = new ArrayList<Shot>();
		for (int i = 3; i + 1 < args.length; i += 2) {
			shots.add(new Shot(Integer.parseInt(args[i]), Integer.parseInt(args[i + 1]), id));
		}
		try (Socket socket = new Socket(System.getProperty("host", "localhost"), 4445)) {
			ObjectOutputStream oos = new ObjectOutputStream(socket.getOutputStream());
			ObjectInputStream ois = new ObjectInputStream(socket.getInputStream());
			HeroStats hero = new HeroStats(id, Double.parseDouble(args[1]), Double.parseDouble(args[2]), 0, 0, false, true, true, false, false);
			for (int round = 0; round < 10; round++) {
				// each message is one HeroStats, then one ArrayList of Shot
				oos.writeObject(hero);
				oos.writeObject(shots);
				oos.flush();
				oos.reset();
				shots = new ArrayList<Shot>();
				ArrayList<HeroStats> players = (ArrayList<HeroStats>) ois.readObject();
				ArrayList<Shot> allShots = (ArrayList<Shot>) ois.readObject();
				System.out.println("update " + round + ":");
				for (HeroStats h : players) {
					System.out.println("  player " + h.id + " at " + h.x + "," + h.y);
				}
				for (Shot s : allShots) {
					System.out.println("  shot of " + s.id + " at " + s.x + "," + s.y);
				}
			}
		}
	}
}
