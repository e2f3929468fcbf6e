/*
 * A single-line text label sized at construction from its measured text, with 4 pixels of padding
 * on each side. It is painted once into an offscreen image and copied to the screen each frame.
 * GUIManager places it near the pointer through setPosition; update does nothing.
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

public class GToolTip extends GUI{

  private Color stroke,textColor;
  private LinearGradientPaint normalPaint;
  private String text;
  private int th;
  private BufferedImage bi;
  private Graphics2D bg2;

  public GToolTip(String text){
    this.text=text;
    Font f=GUIManager.getFont(12);
    TextLayout tl=new TextLayout(text, f, new FontRenderContext(null, true, true));
    setBounds(0, 0, (int)tl.getAdvance()+8, (int)tl.getAscent()+8);
    // Baseline that vertically centres the glyphs: half the height plus half of (ascent minus
    // descent). With h=20, ascent 12 and descent 3 this gives 10+4.5, truncated to 14.
    th=(int)(h/2+(tl.getAscent()-tl.getDescent())/2);

    bi=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    bg2=bi.createGraphics();
		bg2.setFont(f);
		bg2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
    stroke=GLookAndFeel.STROKE;
    textColor=GLookAndFeel.TEXT_COLOR;
    normalPaint=GLookAndFeel.getGradientPaint(h);
    status=-1;
  }

  public void setPosition(int px,int py){
    // Only the local offset is set; the absolute x and y are copied from it by GUIManager on each
    // update.
    lx=px;
    ly=py;
  }

  private void drawNormal(Graphics2D g2){
    if(status==0) return;
    status=0;
    g2.setPaint(normalPaint);
    g2.fillRect(1, 1, w-2, h-2);
    g2.setColor(stroke);
    g2.drawRoundRect(0, 0, w-1, h-1, 6, 6);
    g2.setColor(textColor);
    g2.drawString(text,4,th);
  }

	@Override
	public void draw(Graphics2D g2) {
    drawNormal(bg2);
    g2.drawImage(bi, x, y, null);
	}

	@Override
	public void update() {
	}
}
