/*
 * Serializable snapshot of one player's state, exchanged between client and server. The server
 * matches entries by id, replacing any entry with the same id, and builds the player's hit box
 * from x, y, width and height. Position is kept as doubles; direction and motion are kept as
 * boolean flags.
 */
import java.awt.Rectangle;
import java.io.Serializable;

public class HeroStats implements Serializable{
	public int id;
	public double x;
	public double y;
	public int checkXPositive;
	public int checkXNegative;
	/**
	 * Default hit box is 30 wide and 50 tall; no constructor or fillStats changes it.
	 */
	public int width = 30;
	public int height = 50;
	public boolean jump;
	public boolean isOnGround;
	public boolean isStanding;
	public boolean isLeft; //smer
	public boolean isRunning; //ci hrdina bezi
	public boolean disconnect=false; //ci je hrdina odpojeny
	/**
	 * Leaves id at 0, so an unfilled instance matches any stored entry whose id is also 0.
	 */
	public HeroStats(){
		x = 0;
	}
	// konstruktor so vsetkymi udajmi
	public HeroStats(int id, double x, double y, int checkXPositive, int checkXNegative, boolean jump, boolean isOnGround, boolean isStanding, boolean isLeft, boolean isRunning){
		this.id = id;
		this.x = x;
		this.y = y;
		this.checkXPositive = checkXPositive;
		this.checkXNegative = checkXNegative;
		this.jump = jump;
		this.isOnGround = isOnGround;
		this.isStanding = isStanding;
		this.isLeft = isLeft;
		this.isRunning = isRunning;
	}
	
	// naplni udaje na hracovi
	public void fillStats(int id, double x, double y, int checkXPositive, int checkXNegative, boolean jump, boolean isOnGround, boolean isStanding, boolean isLeft, boolean isRunning){
		this.id = id;
		this.x = x;
		this.y = y;
		this.checkXPositive = checkXPositive;
		this.checkXNegative = checkXNegative;
		this.jump = jump;
		this.isOnGround = isOnGround;
		this.isStanding = isStanding;
		this.isLeft = isLeft;
		this.isRunning = isRunning;
	}
	
	public void disconnect(){
		disconnect = true;
	}
	
	/**
	 * Casting truncates the coordinates toward zero, so x=12.9 gives a rectangle starting at 12.
	 */
	public Rectangle getRectangle(){
		return new Rectangle((int)x,(int)y,width,height);
	}
}
