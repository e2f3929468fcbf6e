/*
 * Holds a PhysWorld and advances it once per call to step. Each call first reapplies gravity, or
 * zero gravity when enableGravity is false, then calls the world's step when start is true and its
 * update otherwise.
 */
package kara.core;

import kara.physics.PhysWorld;
import kara.physics.Vector;

public class SimulationManager {
	PhysWorld w = new PhysWorld();
	boolean start;
	
	boolean enableGravity;
	Vector gravity = new Vector(0, 9.80665f);
	
	public SimulationManager() {
		this.start = false;
		this.enableGravity = true;
	}
	
	public void step() {
		if (enableGravity) {
			w.setGravity(gravity.x, gravity.y);
		} else {
			w.setGravity(0, 0);
		}
		if (start) {
			w.step();
		} else {
			w.update();
		}
	}
}
