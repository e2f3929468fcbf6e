/*
 * Toggle button whose selection can be shared through an optional GButtonGroup. draw picks one of
 * six looks from select, focus, rollover and m.ml, each with its own status code from 0 to 5. A
 * look method repaints the cached image only when its code differs from status, and -1 at
 * construction forces the first paint. update selects the button when m.ml is false, m.pml is true
 * and the button has focus and rollover. It then lets the group clear the others before calling
 * action on l.
 */
package kara.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.image.BufferedImage;

public class GRadioButton extends GUI {
	private Color stroke, fill;
	private LinearGradientPaint gp, gp2, gp3, gp4;
	private BufferedImage bi;
	private Graphics2D bg2;
	/**
	 * Set by GButtonGroup.add and cleared by remove. Null means the button stands alone.
	 */
	GButtonGroup group;
	
	private boolean select;
	
	public GRadioButton(int x, int y, int w, int h) {
		setBounds(x, y, w, h);
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bg2 = bi.createGraphics();
		stroke = GLookAndFeel.STROKE;
		fill = GLookAndFeel.PRESS_FILL;
		gp = GLookAndFeel.getGradientPaint(h);
		gp2 = GLookAndFeel.getRolloverGradientPaint(h);
		// The pressed gradients run dark at the top; they are used for the selected looks.
		gp3 = GLookAndFeel.getPressedGradientPaint(h);
		gp4 = GLookAndFeel.getPressedRolloverGradientPaint(h);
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
	
	private void drawPress(Graphics2D g2) {
		if (status == 1) return;
		status = 1;
		g2.setColor(fill);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}
	
	private void drawRollover(Graphics2D g2) {
		if (status == 2) return;
		status = 2;
		g2.setPaint(gp2);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}
	
	private void drawSelectedNormal(Graphics2D g2) {
		if (status == 3) return;
		status = 3;
		g2.setPaint(gp3);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}
	
	private void drawSelectedPress(Graphics2D g2) {
		if (status == 4) return;
		status = 4;
		// A selected press uses the same flat fill as an unselected press, so both look alike
		// while held.
		g2.setColor(fill);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}
	
	private void drawSelectedRollover(Graphics2D g2) {
		if (status == 5) return;
		status = 5;
		g2.setPaint(gp4);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
	}

	@Override
	public void draw(Graphics2D g2) {
		if (select) {
			if (focus) {
				if (rollover) {
					if (m.ml) {
						drawSelectedPress(bg2);
					} else {
						drawSelectedRollover(bg2);
					}
				} else {
					drawSelectedRollover(bg2);
				}
			} else {
				drawSelectedNormal(bg2);
			}
		} else {
			if (focus) {
				if (rollover) {
					if (m.ml) {
						drawPress(bg2);
					} else {
						drawRollover(bg2);
					}
				} else {
					drawRollover(bg2);
				}
			} else {
				drawNormal(bg2);
			}
		}
		g2.drawImage(bi, x, y, null);
		// Unlike in GButton, the icon is drawn onto g2 on every call, outside the cached image. It
		// appears at x + iox, y + ioy whatever the status.
		g2.drawImage(icon, x + iox, y + ioy, null);
	}
	
	@Override
	public void update() {
		if (!m.ml && m.pml && focus && rollover) {
			// A click never unselects: select becomes true even if it already was.
			select = true;
			if (group != null) group.update(this);
			if (l != null) l.action();
		}
	}
	
	/**
	 * Does not call the group, so other members keep their state. The look changes on the next
	 * draw, because the selected and unselected codes differ.
	 */
	public void setSelected(boolean select) {
		this.select = select;
	}
	
	public boolean isSelect() {
		return select;
	}
}
