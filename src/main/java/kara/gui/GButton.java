/*
 * Icon button that paints itself into a private ARGB image and copies that image to the screen on
 * each draw. draw picks a look from focus, rollover and m.ml. Each look method repaints the image
 * only when status differs from its own code, so the image is redrawn just when the look changes.
 * The initial status of -1 forces the first paint. update calls action on l when m.ml is false,
 * m.pml is true and the button has both focus and rollover.
 */
package kara.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;

public class GButton extends GUI {
	private Color stroke, fill;
	private LinearGradientPaint gp, gp2;
	private BufferedImage bi;
	private Graphics2D bg2;
	
	public GButton(int x, int y, int w, int h) {
		setBounds(x, y, w, h);
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bg2 = bi.createGraphics();
		stroke = GLookAndFeel.STROKE;
		fill = GLookAndFeel.PRESS_FILL;
		gp = GLookAndFeel.getGradientPaint(h);
		gp2 = GLookAndFeel.getRolloverGradientPaint(h);
		status = -1;
	}
	
	private void drawNormal(Graphics2D g2) {
		if (status == 0) return;
		status = 0;
		g2.setPaint(gp);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
		// The icon is baked into the cached image, so a new icon appears only after the next
		// change of look.
		g2.drawImage(icon, iox, ioy, null);
	}
	
	private void drawPress(Graphics2D g2) {
		if (status == 1) return;
		status = 1;
		g2.setColor(fill);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
		g2.drawImage(icon, iox, ioy, null);
	}
	
	private void drawRollover(Graphics2D g2) {
		if (status == 2) return;
		status = 2;
		g2.setPaint(gp2);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
		g2.drawImage(icon, iox, ioy, null);
	}

	@Override
	public void draw(Graphics2D g2) {
		if (focus) {
			if (rollover) {
				if (m.ml) {
					drawPress(bg2);
				} else {
					drawRollover(bg2);
				}
			} else {
				// Focus without rollover still shows the rollover look, not the normal one.
				drawRollover(bg2);
			}
		} else {
			drawNormal(bg2);
		}
		g2.drawImage(bi, x, y, null);
	}
	
	/**
	 * True for as long as the button has focus and m.ml is set, whether or not rollover is set.
	 */
	public boolean isPressed() {
		if (focus && m.ml) return true;
		else return false;
	}

	@Override
	public void update() {
		if (!m.ml && m.pml && focus && rollover) {
			if (l != null) l.action();
		}
	}
}
