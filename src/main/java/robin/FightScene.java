/*
 * Moves one enemy sprite through an attack cycle: from off-screen it walks right to a column,
 * drops to y 177, walks right to x 149, then climbs toward the hero and holds. update moves it by
 * velocity scaled by animTicks on every second call. takeDamage can switch it to retreat, which
 * speeds up each step until y passes 207 and the scene is defeated. loadFrames must run before
 * update or draw, since both index frames by state.
 */
package robin;

import com.nokia.mid.ui.DirectGraphics;

import javax.microedition.lcdui.Image;

public class FightScene extends Scene {
	
	private final int startFrame;
	public static final short STATE_STRIKE = 1, STATE_DEFEAT = 4,
			STATE_RETREAT = 3, STATE_HOLD = 2, STATE_READY = 0;
	private int damageTimer;
	
	public FightScene() {
		startFrame = 1;
		position.setPosition((short)30, (short)4);
		state = STATE_READY;
		velocity.setPosition((short)0, (short)0);
		tickCounter = 0;
		active = true;
	}

	/**
	 * Five animations, one per state: hold is the second ready frame mirrored horizontally, and
	 * retreat and defeat show the same region.
	 */
	public void loadFrames(Image spriteSheet) {

		extraCounter = 5;
		frames = new Animation[extraCounter];
		for (int i = 0; i < extraCounter; i++) {
			frames[i] = new Animation(0);
		}
		frames[0].addFrame(ClippedImage.fromRegion(spriteSheet, (short)30, (short)0, (short)30, (short)30));
		frames[0].addFrame(ClippedImage.fromRegion(spriteSheet, (short)60, (short)0, (short)30, (short)30));
		frames[1].addFrame(ClippedImage.fromRegion(spriteSheet, (short)120, (short)0, (short)30, (short)30));
		ClippedImage img = ClippedImage.fromRegion(spriteSheet, (short)60, (short)0, (short)30, (short)30);
		img.setTransform(DirectGraphics.FLIP_HORIZONTAL);
		frames[2].addFrame(img);
		frames[3].addFrame(ClippedImage.fromRegion(spriteSheet, (short)90, (short)0, (short)30, (short)30));
		frames[4].addFrame(ClippedImage.fromRegion(spriteSheet, (short)90, (short)0, (short)30, (short)30));
	}

	public void start(short heightIndex, short animateSpeed, short enemyHealth) {

		position.setPosition((short) -30, (short) -4);
		// Remainder 0 keeps x 0, 1 gives 20 and 2 gives 43, so heightIndex 5 targets x 43.
		short x = (short) (heightIndex % 3);
		if (x == 1) {
			x = 20;
		} else if (x == 2) {
			x = 43;
		}
		target.setPosition(x, (short) -4);
		health = enemyHealth;
		state = STATE_READY;
		velocity.setPosition((short)1, (short)0);
		animTicks = animateSpeed;
		tickCounter = 0;
		active = false;

	}

	public void takeDamage(int amount) {

		health -= amount;
		if (health <= 0)
			state = STATE_RETREAT;

	}

	public boolean isReadyToStrike() {
		return position.x == 149 && state == STATE_STRIKE;
	}

	public void update(Point robin) {

		// tickCounter is reset to 0 after each move, so the next call returns here and the one
		// after it moves; hold never moves.
		if(tickCounter++ < 1 || state == STATE_HOLD) return;
		if (state == STATE_READY) {
			if (tickCounter < 2) {
				return;
			}
			position.move(velocity, (short) (animTicks * 2));
			frames[state].advance();
		} else {
			frames[state].advance();
			position.move(velocity, animTicks);
		}
		tickCounter = 0;
		if (state == STATE_RETREAT) {
			animTicks++;
			if (position.y > 207) {
				state = STATE_DEFEAT;
			}
		} else if (isReadyToStrike()){
			if (position.y > target.y) {
				return;
			}
			position.setPosition((short) 149, target.y);
			state = STATE_HOLD;
		} else if (position.x < target.x || position.y < target.y) {
			return;
		} else {
			position.setPosition(target.x, target.y);
			switch (state) {
			// Arriving at a column (x at most 43), it turns downward toward y 177. Arriving at x
			// 149, it turns upward toward the hero, and it lowers the caller's robin point by 27
			// when that point's y is over 50.
			case STATE_READY:
				if (position.x > 100) {
					state++;
					velocity.setPosition((short)0, (short)-1);
					if (robin.y > 50) {
						robin.y -= 27;
					}
					target.setPosition(robin.x, robin.y);
				} else {
					state++;
					velocity.setPosition((short)0, (short)1);
					target.setPosition(target.x, (short) 177);
				}
				break;
			case STATE_STRIKE:
				state = STATE_READY;
				velocity.setPosition((short)1, (short)0);
				target.setPosition((short) 149, target.y);
				break;
			default:			
			}
		}

	}

}
