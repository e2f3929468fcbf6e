/*
 * A filled panel with a rounded border that builds its own title bar. The bar is a GDragBar along
 * the top 24 pixels and holds a close button. The button's action removes the window, which fades
 * it and its children out until GUIManager drops them. The panel background is painted once into
 * an offscreen image.
 */
package kara.gui;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;

import kara.util.ImageLoader;

public class GWindow extends GUI{

  private Color fill,stroke;
  private BufferedImage bi;
  private Graphics2D bg2;
  /**
   * Loaded once and shared by every window.
   */
  private static Image closeIcon=ImageLoader.loadImage("close.png");

  public GWindow(int x,int y,int w,int h){
    setBounds(x, y, w, h);

    stroke=GLookAndFeel.STROKE;
    fill=GLookAndFeel.FILL;

    GDragBar bar=new GDragBar(0, 0, w, 24, this);

    // Placed 2 pixels inside the bar's right edge: w-42 plus a width of 40 ends at w-2.
    GButton b=new GButton(w-42, 2, 40, 20);
    b.setToolTipText("閉じる");
    b.setIconOffset(12, 2);
    b.addActionListener(new GActionListener(){
      @Override
      public void action() {
        // remove() marks the whole window subtree; the manager keeps it while alpha fades and
        // drops it at 0.
        GWindow.this.remove();
      }
    });
    bar.addGUI(b);
    addGUI(bar);

    b.setIcon(closeIcon);

    bi=new BufferedImage(w, h, BufferedImage.TYPE_INT_ARGB);
    bg2=bi.createGraphics();

    status=-1;

  }

  private void drawNormal(Graphics2D g2){
    if(status==0) return;
    status=0;
    g2.setColor(fill);
    g2.fillRect(1, 1, w-2, h-2);
    g2.setColor(stroke);
    g2.drawRoundRect(0, 0, w-1, h-1, 6, 6);
  }

	@Override
	public void draw(Graphics2D g2) {
    drawNormal(bg2);
    g2.drawImage(bi,x,y,null);
	}

	@Override
	public void update() {
	}

}
