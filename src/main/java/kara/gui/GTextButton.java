/*
 * Text button that sizes and centres its label once in the constructor, then paints into a cached
 * image the same way GButton does, redrawing only when the look changes. With spring set, the
 * given width is replaced by the label's advance plus 8 pixels. This must happen before setBounds
 * and before the image is allocated.
 */
package kara.gui;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextLayout;
import java.awt.image.BufferedImage;

public class GTextButton extends GUI {
	private Color stroke, fill, textColor;
	private String text;
	private LinearGradientPaint gp, gp2;
	private BufferedImage bi;
	private Graphics2D bg2;
	private int tx, ty;
	
	public GTextButton(int x, int y, int w, int h, String text, boolean spring) {
		Font font = GUIManager.getFont(12f);
		// The label is measured in a render context with antialiasing and fractional metrics
		// turned on.
		TextLayout layout = new TextLayout(text, font, new FontRenderContext(null, true, true));
		if (spring) {
			w = (int)(layout.getAdvance() + 8f);
		}
		this.text = text;
		// w / 2 is integer division, done before the float subtraction. With w 100 and an advance
		// of 40, tx is 50 - 20 = 30.
		tx = (int)(w / 2 - layout.getAdvance() / 2f);
		// Baseline that centres the glyphs vertically. With h 24, ascent 12 and descent 3, it is
		// 12 + 4.5, truncated to 16.
		ty = (int)(h / 2 + (layout.getAscent() - layout.getDescent()) / 2f);
		setBounds(x, y, w, h);
		bi = new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
		bg2 = bi.createGraphics();
		// The font and text antialiasing are set on the image graphics once, and every look method
		// draws its text with them.
		bg2.setFont(font);
		bg2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
		stroke = GLookAndFeel.STROKE;
		fill = GLookAndFeel.PRESS_FILL;
		textColor = GLookAndFeel.TEXT_COLOR;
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
		g2.setColor(textColor);
		g2.drawString(text, tx, ty);
	}
	
	private void drawPress(Graphics2D g2) {
		if (status == 1) return;
		status = 1;
		g2.setColor(fill);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
		g2.setColor(textColor);
		g2.drawString(text, tx, ty);
	}
	
	private void drawRollover(Graphics2D g2) {
		if (status == 2) return;
		status = 2;
		g2.setPaint(gp2);
		g2.fillRect(1, 1, w - 2, h -2);
		g2.setColor(stroke);
		g2.drawRoundRect(0, 0, w -1, h -1, 6, 6);
		g2.setColor(textColor);
		g2.drawString(text, tx, ty);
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
				drawRollover(bg2);
			}
		} else {
			drawNormal(bg2);
		}
		g2.drawImage(bi, x, y, null);
	}

	@Override
	public void update() {
		if (!m.ml && m.pml && focus && rollover) {
			if (l != null) l.action();
		}
	}
}
