/*
 * A mutable pair of short coordinates, used as a screen position and, in move(), as a direction.
 */
package robin;

public class Point {

   public short x;
   public short y;

   public void setPosition(short x, short y) {
      this.x = x;
      this.y = y;
   }

   public void move(Point direction, short speed) {
      x += direction.x * speed;
      y += direction.y * speed;
   }
}
