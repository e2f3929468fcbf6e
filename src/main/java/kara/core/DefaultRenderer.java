/*
 * Draws a physics world onto a Graphics2D supplied through setGraphics, which must be called
 * before any draw method. drawScene saves the current transform, shifts it by the offset, draws
 * each shape of each body and then each joint, and restores the transform at the end. World
 * coordinates are multiplied by the scale field by hand rather than by scaling g2. drawShape wraps
 * its own translate and rotate in a push/pop pair, so one shape's transform never carries over to
 * the next.
 */
package kara.core;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import kara.physics.Body;
import kara.physics.BoxShape;
import kara.physics.CircleShape;
import kara.physics.ConcavePolygonShape;
import kara.physics.ConvexPolygonShape;
import kara.physics.Joint;
import kara.physics.PhysWorld;
import kara.physics.Shape;
import kara.physics.Vector;

public class DefaultRenderer implements Renderer{
	private Graphics2D g2;
	/**
	 * Saved transforms for push and pop. At most 32 can be held, and drawScene plus drawShape nest
	 * only two deep.
	 */
	private AffineTransform[] stack = new AffineTransform[32];
	private int numStacks;
	/**
	 * Set by drawScene and read by drawShape and drawJoint, so calling those directly uses the
	 * scale of the last scene, or 0 before any scene.
	 */
	private float scale;

	/**
	 * These geometry objects are reused and overwritten on every call rather than created per
	 * shape.
	 */
	private Rectangle2D rect = new Rectangle2D.Float();
	private Ellipse2D ellipse = new Ellipse2D.Float();
	private Line2D line = new Line2D.Float();
	private GeneralPath gp = new GeneralPath();
	
	/**
	 * Because coordinates are scaled by hand and g2 is only translated and rotated here, this 1.8
	 * width stays fixed at every zoom level.
	 */
	private Stroke stroke = new BasicStroke(1.8f, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_BEVEL);

	@Override
	public void drawScene(PhysWorld world, float scale, float offX, float offY) {
		this.scale = scale;
		
		push();

		// The stroke is set inside the push, but pop restores only the transform, so this stroke
		// stays on g2 after drawScene returns.
		g2.setStroke(stroke);
		
		g2.translate(offX, offY);

		Body[] bodies = world.getBodies();
		for (int i = 0; i < bodies.length; i++) {
			Shape[] shapes = bodies[i].getShapes();
			for (int j = 0; j < shapes.length; j++) {
				drawShape(shapes[j]);
			}
		}
		Joint[] joints = world.getJoints();
		for (int i = 0; i < joints.length; i++) {
			drawJoint(joints[i]);
		}
		
		pop();
	}
	
	@Override
	public void drawBody(Body body) {
	}
	
	@Override
	public void drawShape(Shape shape) {
		push();
		
		Vector pos = shape.getPosition();
		g2.setColor(shape.getColor());
		
		switch (shape.getType()) {
		case BOX_SHAPE: {
			BoxShape box = (BoxShape)shape;
			g2.translate(pos.x * scale, pos.y * scale);
			g2.rotate(shape.getAngle());
			// setFrameFromCenter takes a corner, so half extents give the full size. For example,
			// width 2 at scale 50 puts the corner at x 50 and gives a box 100 pixels wide, centred
			// on the shape position.
			rect.setFrameFromCenter(0, 0, box.getWidth() * 0.5f * scale, box.getHeight() * 0.5f * scale);
			g2.fill(rect);
			
			// The outline is drawn after the fill so that it lies on top of it.
			g2.setColor(shape.getStrokeColor());
			g2.draw(rect);
			break;
		}
		case CIRCLE_SHAPE: {
			CircleShape circle = (CircleShape)shape;
			g2.translate(pos.x * scale, pos.y * scale);
			g2.rotate(shape.getAngle());
			float rad = circle.getRadius(); 
			ellipse.setFrameFromCenter(0, 0, rad * scale, rad * scale);
			g2.fill(ellipse);
			
			g2.setColor(shape.getStrokeColor());
			g2.draw(ellipse);
			// The radius line is drawn in the rotated frame, which makes the circle's angle
			// visible.
			line.setLine(0, 0, rad * scale, 0);
			g2.draw(line);
			break;
		}
		case CONCAVE_SHAPE: {
			ConcavePolygonShape concave = (ConcavePolygonShape)shape;
			// Vertices are only scaled, with no translate or rotate for the shape position or
			// angle, so the path uses them as given.
			Vector[] vertices = concave.getVertices();
			gp.reset();
			for (int i = 0; i < vertices.length; i++) {
				if (i == 0) {
					gp.moveTo(vertices[0].x * scale, vertices[0].y * scale);
				} else {
					gp.lineTo(vertices[i].x * scale, vertices[i].y * scale);
				}
			}
			gp.closePath();
			g2.fill(gp);
			
			g2.setColor(shape.getStrokeColor());
			g2.draw(gp);
			break;
		}
		case CONVEX_SHAPE: {
			ConvexPolygonShape convex = (ConvexPolygonShape)shape;
			// Built exactly as the concave path is: vertices are scaled, joined in order and
			// closed.
			Vector[] vertices = convex.getVertices();
			gp.reset();
			for (int i = 0; i < vertices.length; i++) {
				if (i == 0) {
					gp.moveTo(vertices[0].x * scale, vertices[0].y * scale);
				} else {
					gp.lineTo(vertices[i].x * scale, vertices[i].y * scale);
				}
			}
			gp.closePath();
			g2.fill(gp);
			
			g2.setColor(shape.getStrokeColor());
			g2.draw(gp);
			break;
		}
		default:
			break;
		}
		
		pop();
	}
	
	@Override
	public void drawJoint(Joint joint) {
		Vector pos = joint.getPosition();
		// r is the distance from the centre to the corner, so the dot is 2r wide. That is 0.1
		// world units, or 10 pixels at scale 100.
		float r = 0.05f * scale;
		ellipse.setFrameFromCenter(pos.x * scale, pos.y * scale, pos.x * scale + r, pos.y * scale + r);
		g2.setColor(Color.WHITE);
		g2.fill(ellipse);
		g2.setColor(Color.DARK_GRAY);
		g2.draw(ellipse);
	}
	
	@Override
	public void setGraphics(Graphics2D g) {
		g2 = g;
	}

	/**
	 * When all 32 slots are full, push logs a message and stores nothing.
	 */
	private void push() {
		if (numStacks >= stack.length) {
			System.out.println("Stack push error[" + numStacks + "]");
			return;
		}
		stack[numStacks] = g2.getTransform();
		numStacks++;
	}

	/**
	 * On an empty stack, pop logs a message and leaves the transform unchanged.
	 */
	private void pop() {
		if (numStacks <= 0) {
			System.out.println("Stack pop error[" + numStacks + "]");
			return;
		}
		numStacks--;
		g2.setTransform(stack[numStacks]);
	}
}
