/*
 * A mutable rectangle whose four short fields can be overwritten in place with set.
 */
package robin;

public class Rect {
	
	public short x, y, width, height;
	
	public Rect(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

	public void set(short x, short y, short width, short height) {
		this.x = x;
		this.y = y;
		this.width = width;
		this.height = height;
	}

}
