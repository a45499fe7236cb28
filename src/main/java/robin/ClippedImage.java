/*
 * Stores an image with a rectangle inside it and draws only that rectangle. Each draw saves the
 * caller's clip, replaces it with a clip the size of the rectangle at the target point, draws the
 * whole image shifted so the rectangle's corner lands there, then restores the clip. drawAtPoint
 * also passes the stored transform to the Nokia DirectGraphics draw, while drawAt ignores it. A
 * region must be set before drawing, and clear sets it back to null.
 */
package robin;

import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class ClippedImage {
	private Image image;
	private Rect region;
	private int transform;
	
	public void setRegion(Image image, short x, short y, short width, short height) {
		this.image = image;
		region = new Rect((short)0, (short)0, (short)0, (short)0);
		region.set(x, y, width, height);
	}
	
	public static ClippedImage fromImage(Image image) {
		ClippedImage clippedImage = new ClippedImage();
		clippedImage.setRegion(image, (short)0, (short)0, (short)image.getWidth(), (short)image.getHeight());
		return clippedImage;
	}
	
	public static  ClippedImage fromRegion(Image image, short x, short y, short width, short height) {
		ClippedImage clippedImage = new ClippedImage();
		clippedImage.setRegion(image, x, y, width, height);
		return clippedImage;
	}
	
	public void reset(Image image, short x, short y, short width, short height) {
		this.image = image;
		region = new Rect((short)0, (short)0, (short)0, (short)0);
		region.set(x, y, width, height);
		// no transform
		transform = 0;
	}
	
	public void clear() {
		image = null;
		region = null;
	}
	
	public void drawAt(Graphics g, short x, short y) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		g.setClip(x, y, region.width, region.height);
		// Example: a region at (16, 8) drawn at (100, 50) puts the image origin at (84, 42), so
		// source pixel (16, 8) falls on (100, 50).
		g.drawImage(image, x - region.x, y - region.y, Graphics.LEFT | Graphics.TOP);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public void drawAtPoint(Graphics g, Point pos) {
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipHeight = g.getClipHeight();
		int clipWidth = g.getClipWidth();
		g.setClip(pos.x, pos.y, region.width, region.height);
		DirectGraphics dg = DirectUtils.getDirectGraphics(g);
		dg.drawImage(image, pos.x - region.x, pos.y - region.y, Graphics.LEFT | Graphics.TOP, transform);
		g.setClip(clipX, clipY, clipWidth, clipHeight);
	}
	
	public Image getImage(){
		return image;
	}
	
	public void setTransform(int transform) {
		this.transform = transform;
	}
}
