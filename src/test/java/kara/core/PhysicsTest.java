/*
 * Runs the physics engine the way SimulationManager steps it and checks where bodies come to rest.
 * Each test starts with a fixed 20 x 1 box centred at y 1.75 as ground, so its top is at y 1.25
 * with y growing downwards, and with time already started. add() puts a one-shape body into the
 * world, run() calls step() 60 times per simulated second, and settle() demands that, after 3 s, 2
 * more seconds leave every body within 0.002 of where it was.
 */
package kara.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import kara.physics.Body;
import kara.physics.BoxShape;
import kara.physics.CircleShape;
import kara.physics.ConcavePolygonShape;
import kara.physics.Joint;
import kara.physics.Shape;
import kara.physics.Vector;

//物理エンジンをSimulationManagerが動かすとおりに試す (地面の上面はy=1.25)
public class PhysicsTest {
	private SimulationManager sim = new SimulationManager();

	public PhysicsTest() {
		add(true, new BoxShape(0, 1.75f, 20, 1, 0, 1));
		sim.start = true;
	}

	private Body add(boolean fixed, Shape s) {
		Body b = new Body(0, fixed, new Shape[]{s});
		sim.w.addBody(b);
		return b;
	}

	private void run(float seconds) {
		// 0.5 s gives i < 30.0, that is 30 steps.
		for (int i = 0; i < seconds * 60; i++) sim.step();
	}

	//3秒で止まり、その後も動かない
	private void settle() {
		run(3);
		Body[] bodies = sim.w.getBodies();
		// Three slots per body: x, y and angle.
		float[] rest = new float[bodies.length * 3];
		for (int i = 0; i < bodies.length; i++) {
			rest[3 * i] = bodies[i].getPosition().x;
			rest[3 * i + 1] = bodies[i].getPosition().y;
			rest[3 * i + 2] = bodies[i].getAngle();
		}
		run(2);
		for (int i = 0; i < bodies.length; i++) {
			assertEquals(rest[3 * i], bodies[i].getPosition().x, 0.002f);
			assertEquals(rest[3 * i + 1], bodies[i].getPosition().y, 0.002f);
			assertEquals(rest[3 * i + 2], bodies[i].getAngle(), 0.002f);
		}
	}

	@Test
	public void boxesCircleAndConcaveOutlineInEitherWindingRestOnTheGround() {
		Body box = add(false, new BoxShape(-3, 0, 0.5f, 0.4f, 0, 1));
		Body circle = add(false, new CircleShape(-1.5f, 0, 0.2f, 0, 1));
		add(false, new BoxShape(3, 0, 0.5f, 0.4f, 0.5f, 1));
		//L字(重心は下端から0.22), 両回り
		float[] xs = {0, 0, 0.6f, 0.6f, 0.2f, 0.2f}, ys = {0, 0.6f, 0.6f, 0.4f, 0.4f, 0};
		Body l = add(false, new ConcavePolygonShape(xs, ys, 1));
		float[] rxs = new float[6], rys = new float[6];
		// The same L in reverse order, shifted 1.5 m right, so the outline has the other winding.
		for (int i = 0; i < 6; i++) { rxs[i] = xs[5 - i] + 1.5f; rys[i] = ys[5 - i]; }
		Body reversed = add(false, new ConcavePolygonShape(rxs, rys, 1));
		settle();
		// A 0.4 m tall box and a 0.2 m radius circle both rest with their centres 0.2 above the
		// ground top: 1.25 - 0.2 = 1.05.
		assertEquals(1.05f, box.getPosition().y, 0.01f);
		assertEquals(1.05f, circle.getPosition().y, 0.01f);
		// The L's centroid is 0.22 above its bottom edge at y 0.6: areas 0.12 at y 0.3 and 0.08 at
		// y 0.5 give 0.38. It rests at 1.25 - 0.22 = 1.03.
		assertEquals(1.03f, l.getPosition().y, 0.01f);
		assertEquals(1.03f, reversed.getPosition().y, 0.01f);
	}

	@Test
	public void boxesAndCirclesRestOnEachOther() {
		add(false, new BoxShape(0, 0.9f, 1, 0.5f, 0, 1));
		Body box = add(false, new BoxShape(0.1f, 0.3f, 0.6f, 0.4f, 0, 1));
		add(false, new CircleShape(2, 0.9f, 0.3f, 0, 1));
		Body circle = add(false, new CircleShape(2, 0.2f, 0.2f, 0, 1));
		settle();
		// The lower box's top is at 0.75, so the 0.4 tall box on it rests at 0.55; the r 0.3
		// circle's top is at 0.65, so the r 0.2 circle rests at 0.45.
		assertEquals(0.55f, box.getPosition().y, 0.015f);
		assertEquals(0.45f, circle.getPosition().y, 0.015f);
	}

	@Test
	public void withoutGravityNothingFalls() {
		sim.enableGravity = false;
		Body box = add(false, new BoxShape(0, 0, 0.5f, 0.5f, 0, 1));
		run(1);
		assertEquals(0, box.getPosition().y, 0);
	}

	@Test
	public void hingesKeepTheirPointAndTurn() {
		Body plank = add(false, new BoxShape(0, -1, 1, 0.1f, 0, 1));
		Body next = add(false, new BoxShape(1, -1, 1, 0.1f, 0, 1));
		// A joint with null as its second body pins the plank to the world at (-0.45, -1).
		Joint pin = new Joint(plank, null, -0.45f, -1);
		sim.w.addJoint(pin);
		sim.w.addJoint(new Joint(plank, next, 0.5f, -1));
		// The shared hinge point in each body's local frame; after running, both must map back to
		// the same world point.
		Vector end = next.toLocal(0.5f, -1), hinge = plank.toLocal(0.5f, -1);
		run(0.5f);
		assertEquals(-0.45f, pin.getPosition().x, 0.01f);
		assertEquals(-1, pin.getPosition().y, 0.01f);
		assertEquals(plank.toWorld(hinge).x, next.toWorld(end).x, 0.01f);
		assertEquals(plank.toWorld(hinge).y, next.toWorld(end).y, 0.01f);
		// Most of the plank lies right of the pin, so gravity swings it past 0.5 rad in half a
		// second.
		assertTrue(plank.getAngle() > 0.5f);
	}

	@Test(timeout = 10000)
	public void anOutlineThatCrossesItselfStillFallsOntoTheGround() {
		// A figure-eight with small jitter, crossing itself at the origin; the timeout fails the
		// test if the split never ends.
		float[] xs = new float[200], ys = new float[200];
		for (int i = 0; i < 200; i++) {
			double t = Math.PI * i / 100;
			xs[i] = (float)(0.5 * Math.sin(t) + 0.01 * Math.sin(i * 7.3));
			ys[i] = (float)(0.3 * Math.sin(2 * t));
		}
		Body eight = add(false, new ConcavePolygonShape(xs, ys, 1));
		run(3);
		float y = eight.getPosition().y;
		assertTrue(y > 0.8f && y < 1.25f);
	}
}
