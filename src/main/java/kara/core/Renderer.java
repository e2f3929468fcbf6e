/*
 * Contract for drawing a PhysWorld and its bodies, shapes and joints onto the Graphics2D that
 * setGraphics provides.
 */
package kara.core;

import java.awt.Graphics2D;

import kara.physics.Body;
import kara.physics.Joint;
import kara.physics.PhysWorld;
import kara.physics.Shape;

public interface Renderer {
	public void drawScene(PhysWorld world, float scale, float offX, float offY);

	public void drawBody(Body body);
	
	public void drawShape(Shape shape);
	
	public void drawJoint(Joint joint);
	
	public void setGraphics(Graphics2D g);
}
