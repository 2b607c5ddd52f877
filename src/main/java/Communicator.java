/*
 * Runs a multiplayer game server on TCP port 4445 and relays player state between clients. Each
 * accepted connection gets two threads on the same socket. One thread reads a HeroStats and a list
 * of Shot objects from the client and merges them into the shared list and shotList. The other
 * thread, about every 10 ms, writes the whole player list to the client, moves the shots, drops
 * any that hit a wall or another player, and writes the surviving shots. The player list's monitor
 * guards both collections.
 */
import java.awt.Rectangle;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputFilter;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Iterator;

public class Communicator {
	private int removeIndexFromList;
	/**
	 * Latest HeroStats per player id, replaced in place when a newer one arrives; read and written
	 * only while synchronized on this object.
	 */
	private ArrayList<HeroStats> list = new ArrayList<HeroStats>();
	/**
	 * Receive threads append incoming shots here; checkShotCollisions replaces the reference with
	 * the filtered working copy after each send tick.
	 */
	ArrayList<Shot> shotList = new ArrayList<Shot>(); 
	/**
	 * Working copy built by each send tick: cloned from shotList, moved, filtered, then sent and
	 * published back as shotList.
	 */
	private ArrayList<Shot> shotList2 = new ArrayList<Shot>(); 
	private Socket socket = null; // socket ktory vytvori server pri pripojeni sa noveho hraca
    /**
     * Starts at -1 so the first accepted connection brings it to 0; it is incremented once per
     * connection.
     */
    private int numberOfPlayers = -1;
    private ServerSocket ss = null;
    private final Communicator c = this;
    private boolean newClient;
    private HeroStats stat = new HeroStats();
    private HeroStats pokus = new HeroStats();
    /**
     * Amount added to each shot's x on every send tick, so shots only travel toward larger x.
     */
    private int SHOT_SPEED = 10;
    private final Communicator communicator = this;
	
    /**
     * Returns only if port 4445 can't be opened; otherwise establishConnection loops forever
     * accepting clients.
     */
    public Communicator(){
   	 establishConnection(); //zapne server
    }

    public static void main(String[] args) {
   	 new Communicator();
    }
    
	/**
	 * Binds once and then loops on accept; an exception while handling one connection is printed
	 * and the loop waits for the next client.
	 */
	public void establishConnection() {
		try {
			ss = new ServerSocket(4445);  // vytvori server socket na porte 4445
		} catch (IOException e) {
			e.printStackTrace();
			System.out.println("Server error");
			return;
		}
		
		while(true) {
			try {
				socket = ss.accept(); // ceka na novu prichadzajucu komunikaciu na porte 4445
				numberOfPlayers++;
				// Both ServerThread constructors copy the socket field right away, so this
				// connection's threads keep their socket even after the next accept overwrites the
				// field.
				receive();
				send();
				System.out.println("connection Established");
			} catch(Exception e) {
				e.printStackTrace();
				System.out.println("Connection Error");
			}
		}
	}
	
	public void receive() {
		Thread serverThread = new ServerThread(socket) {
      	   public void run() {
      		   
      		   InputStream is = null;
      		   ObjectInputStream ois = null;
    		   String threadName = null;
    		   HeroStats stat = new HeroStats(); // this player's own state; the field stat is shared by every receive thread
    		   
    		   boolean stop = false;
    		   
    		   try {
    			   s.setTcpNoDelay(true);
	    		   is = s.getInputStream();
	    		   ois = new ObjectInputStream(is);
	    		   // Deserialization accepts only HeroStats, Shot, ArrayList and Object; the
	    		   // trailing "!*" rejects every other class.
	    		   ois.setObjectInputFilter(ObjectInputFilter.Config.createFilter(
	    				   "HeroStats;Shot;java.util.ArrayList;java.lang.Object;!*"));
    		   } catch(Exception e){
    			   System.out.println(e);
    			   stop = true;
    		   }
    		   
    		   // Each pass reads exactly two objects, a HeroStats followed by a shot list, so the
    		   // client must write them in that order.
    		   while(stop != true){
    			   ArrayList<Shot> shots = new ArrayList<Shot>();
    			   try{
	    			   stat = (HeroStats)ois.readObject(); // nove udaje o hracovi od klienta
	    			   shots = (ArrayList<Shot>)ois.readObject(); // nove strely od klienta
    			   } catch (IOException e){
    				   System.out.println(e);
    				   threadName = this.getName(); // meno vlakna klienta
    				   System.out.println("IO Error/ Client " + threadName + " terminated abruptly");
    				   stop = true;
    			   } catch (NullPointerException e){
    				   threadName = this.getName(); // meno vlakna klienta
    				   System.out.println("Client " + threadName + " Closed");
    				   stop = true;
    			   } catch(Exception e){
    				   System.out.println(e+"chyba je v receive");
    				   stop = true;
    			   }
	    		   
	    		   // After a failed read, the block below still runs once. At that point stat
	    		   // holds the previous value, or a default with id 0 if nothing was read, and
	    		   // shots is empty. Only after this run does stop end the loop.
	    		   boolean idFound = false;
	    		   synchronized(list){         //synchronizacia
	    			   // The shot list is extended under the list lock, which send also holds
	    			   // while it clones shotList, so no shots are added during a clone.
	    			   shotList.addAll(shots);
	    			   // aktualizuj hraca s rovnakym id, inak ho pridaj
	    			   for (int i = 0; i < list.size(); i++) {
	    				   if (list.get(i).id == stat.id) {
	    					   list.set(i, stat);
	    					   idFound = true;
	    				   }
	    			   }
	    			   if (!idFound) {
	    				   list.add(stat);
	    			   }
	    			   // When any client stops, the entire player list is cleared. Other players
	    			   // reappear when their next message arrives.
	    			   if(stop){
	    				   list.clear();
	    			   }
	    		   }
    		   }
      	   }
       };
       serverThread.start();
 }
	
	public void send() {
		Thread serverThread = new ServerThread(socket) {
	      	   public void run() {
	      		   
	      		   OutputStream os = null;
	      		   ObjectOutputStream oos = null;
	    		   
	    		   String threadName = null;
	    		   boolean stop = false;
	    		   
	    		   try {
	    			    os = s.getOutputStream();
	    				oos = new ObjectOutputStream(os);
	    		   } catch (NullPointerException e){
	    			   threadName = this.getName(); // meno vlakna klienta
	    			   System.out.println("Client " + threadName + " Closed");
	    			   stop = true;
	    		   } catch(Exception e){
	    			   System.out.println(e+"chyba je v send");
	    			   stop = true;
	    		   }
	    		   
	    		   while(stop != true){
	    			   try {
						// Paces the loop at no more than about 100 updates per second; an
						// interruption is only printed and the loop continues.
						Thread.sleep(10);
	    			   }catch(Exception e){
	    				   System.out.println(e);
	    			   }

	    			   try{
	    				   synchronized(list){ // synchronizacia
	    				       // The list is serialized while its lock is held, so no receive
	    				       // thread can change it in the middle of a write.
	    				       oos.writeObject(list);
	    				       synchronized(shotList){
	    				    	   // ArrayList.clone is shallow, so moving a shot in the copy also
	    				    	   // moves the same Shot object still referenced from shotList.
	    				    	   shotList2 =  (ArrayList<Shot>)  shotList.clone();
	    				    	   // Shots are moved before the collision check, so hits are
	    				    	   // tested at the new positions. Every send thread's tick
	    				    	   // advances every shot.
	    				    	   shotMove();
	    				    	   checkShotCollisions();
		    				     oos.writeObject(shotList2);
	    				       }

		    				     
	    					   oos.flush();
	    					   // reset clears the stream's record of objects already written, so
	    					   // the same list and HeroStats instances are sent again with their
	    					   // current values instead of as back-references.
	    					   oos.reset();
	    				   }

	    			   	} catch (IOException e){
	    			   		System.out.println(e);
	    			   		threadName = this.getName(); // meno vlakna klienta
	    			   		System.out.println("IO Error/ Client " + threadName + " terminated abruptly");
	    			   		stop = true;
	    			   	} catch (NullPointerException e){
	    			   		threadName = this.getName(); // meno vlakna klienta
	    			   		System.out.println("Client " + threadName + " Closed");
	    			   		stop = true;
	    			   } catch(Exception e){
	    				   System.out.println(e+"chyba je v send2");
	    				   stop = true;
	    			   }
	    		   }
	      	   }
	       };
	       serverThread.start();
	 }
	
	// pohyb strel naprieč plochou
	public void shotMove(){
		// Example: a shot at x=100 moves to x=110 with SHOT_SPEED 10.
		Iterator<Shot> it = shotList2.iterator();
		while(it.hasNext()){
			Shot tmp = it.next();
			tmp.x = tmp.x+SHOT_SPEED;
		}
		
	}
	// kolizia stiel 
	public void checkShotCollisions(){
		
		//mapa kolizii
		ArrayList<Rectangle> mapList = new ArrayList<Rectangle>();
		// Seven solid rectangles (x, y, width, height): four strips along the edges, a vertical
		// divider at x=500, and two horizontal strips at y=650 and y=590.
		mapList.add(new Rectangle(0,0,1008,5));
		mapList.add(new Rectangle(0,0,5,740));
		mapList.add(new Rectangle(0,710,1008,5));
		mapList.add(new Rectangle(1008,0,5,740));
		mapList.add(new Rectangle(500,0,5,740));
		mapList.add(new Rectangle(100,650,250,5));
		mapList.add(new Rectangle(200,590,400,5));
		Iterator<Shot> it = shotList2.iterator();
		while(it.hasNext()){
			Shot s = it.next();
			// Each shot's hitbox is a 5×5 square anchored at its x, y. Example: a shot at x=496
			// spans 496–501 and overlaps the divider starting at 500, so it is removed; at x=495
			// it ends exactly at 500 and does not overlap.
			Rectangle shotRectangle = s.getRectangle(5);
			boolean removed = false;
			//kolizia so stenou
			for(Rectangle wall : mapList){
				if(shotRectangle.intersects(wall)){
					it.remove();
					removed = true;
					break;
				}
			}
			if(removed){
				// Skipping the player check ensures the iterator removes an element at most once;
				// a second remove would throw IllegalStateException.
				continue;
			}
			
			//kolizia s hracom
			for(HeroStats h : list){
				Rectangle hero = h.getRectangle();
				// A shot is not stopped by the player whose id matches the shot's id.
				if(shotRectangle.intersects(hero) && h.id!=s.id){
					it.remove();
					break;
				}
			}
		}
		shotList = shotList2;
	}

	//trieda pre klienta
	class ServerThread extends Thread {
	    /**
	     * Socket captured at construction. The base run does nothing, so receive and send supply
	     * the real loops as anonymous subclasses.
	     */
	    Socket s;
	    public ServerThread(Socket s) {
	       this.s = s;
	    }
	    @Override
		public void run() {}
	}
}
