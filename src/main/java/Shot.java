/*
 * Serializable projectile with an integer position, two extra integers q and c, and an owner id.
 * The id defaults to -1 when a constructor without it is used. Hit boxes are anchored at the
 * top-left corner x, y.
 */
import java.awt.Rectangle;
import java.io.Serializable;

public class  Shot implements Serializable{
	//trieda strela
	public int x; //x a y strely
	public int y;
	public int q,c;
	public int id = -1;
	
	public Shot(int x,int y){
		this.x = x;
		this.y = y;
		q = 0;
		c = 0;
	}

	public Shot(int x,int y,int id){
		this.x = x;
		this.y = y;
		q = 0;
		c = 0;
		this.id = id;
	}
	
	public Shot(int x,int y,int q, int c){
		this.x = x;
		this.y = y;
		this.q = q;
		this.c = c;
	}
	
	public Shot(int x,int y,int q, int c,int id){
		this.x = x;
		this.y = y;
		this.q = q;
		this.c = c;
		this.id = id;
	}
	
	/**
	 * Square hitbox of side size; the server's collision check uses 5.
	 */
	public Rectangle getRectangle(int size){
		return new Rectangle(x,y,size,size);
	}
	
	public Rectangle getRectangle(int sizeX, int sizeY){
		return new Rectangle(x,y,sizeX,sizeY);
	}
}
