/*
 * Bar that, while held, moves its parent widget by the pointer's change since the last update and
 * keeps the parent inside a 640 by 480 area. The bar's own image is painted once and then reused.
 */
package kara.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;

public class GDragBar extends GUI {
	private Color stroke;
	private GUI parent;
	private LinearGradientPaint gp;
	private BufferedImage bi;
	private Graphics2D bg2;
	
	public GDragBar(int x, int y, int w, int h, GUI parent) {
		this.parent = parent;
		setBounds(x, y, w, h);
		stroke = GLookAndFeel.STROKE;
		gp = GLookAndFeel.getGradientPaint(h);
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bg2 = bi.createGraphics();
		status = -1;
	}
	
	private void drawNormal(Graphics2D g2) {
		if (status == 0) return;
		status = 0;
		g2.setPaint(gp);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}

	@Override
	public void draw(Graphics2D g2) {
		drawNormal(bg2);
		g2.drawImage(bi, x, y, null);
	}
	
	@Override
	public void update() {
		if (focus && m.ml) {
			// The move is m.mx minus m.pmx (and likewise for y), added to the parent's lx and ly.
			parent.lx += (m.mx - m.pmx);
			parent.ly += (m.my - m.pmy);
			// With parent.w at 200, lx is held between 0 and 440. If the parent is wider than 640,
			// the upper clamp runs last and leaves lx negative.
			if (parent.lx < 0) parent.lx = 0;
			if (parent.ly < 0) parent.ly = 0;
			if (parent.lx > 640 - parent.w) parent.lx = 640 - parent.w;
			if (parent.ly > 480 - parent.h) parent.ly = 480 - parent.h;
		}
	}
}
