/*
 * Owns the top-level widgets and runs each frame. updateGUIs closes or opens the single tooltip
 * and finds the hovered widget. It records the widget under a fresh press as clickedAt, updates
 * every tree and clears all focus. Then it gives rollover and focus back to clickedAt or to the
 * hovered widget. When nothing is hovered, an off-list background button receives focus instead,
 * which isFocusBackground reports.
 */
package kara.gui;

import java.awt.Font;
import java.awt.Graphics2D;
import java.util.ArrayList;

public class GUIManager {

	private ArrayList<GUI>guis;
	private GUI clickedAt,background;
	private GToolTip tooltip;
	private GUI tooltipParent;
	private static Font font;

	public GUIManager(Font f){
		// Kept at size 1 and resized on request; the field is static, so every caller of getFont
		// uses the font of the most recently constructed manager.
		font=f.deriveFont(1.0F);
		guis=new ArrayList<>();
		clickedAt=null;
		background=new GButton(0, 0, 1, 1);
	}

	public static Font getFont(float size){
		return font.deriveFont(size);
	}

	public void addGUI(GUI gui){
		guis.add(gui);
	}

	public void removeGUI(GUI gui){
		guis.remove(gui);
	}

	public void drawGUIs(Graphics2D g2){
		for(int i=0;i<guis.size();i++){
			GUI c=guis.get(i);
			c.drawGUIs(g2);
		}
	}

	public void updateGUIs(MouseData md){
		background.focus=false;
		GUI rollover=background;
		if(tooltipParent!=null){
			// The tooltip closes when its owner loses hover, has been hovered past 250 frames, the
			// tooltip itself is hovered, or either button is down.
			if(!tooltipParent.rollover||tooltipParent.focusCount>250||tooltip.focus||md.ml||md.mr){
				tooltip.remove();
				tooltip=null;
				tooltipParent=null;
			}
		}
		for(int i=0;i<guis.size();i++){
			GUI c=guis.get(i);
			if(c.remove&&c.alpha==0){
				guis.remove(i);
				i--;
			}else{
				c=guis.get(i).getRollOverGUI(md);
				if(c!=null){
					// Opens only after 31 to 249 steady hover frames, and only once that tooltip
					// has fully faded out from any earlier showing.
					if(tooltipParent==null&&c.focusCount>30&&c.focusCount<250&&tooltip!=c.tooltip&&c.tooltip.alpha==0){
						tooltip=c.tooltip;
						tooltip.setPosition(md.mx+8,md.my+18);
						tooltip.show();
						// Added last at top level, so it is drawn over the other widgets.
						guis.add(tooltip);
						tooltipParent=c;
					}
					rollover=c;
				}
			}
		}
		if(!md.ml&&!md.mr) clickedAt=null;
		else{
			// Latches only on a press edge, so holding a button and sliding onto another widget
			// does not move the click target.
			if(clickedAt==null&&((md.ml&&!md.pml)||(md.mr&&!md.pmr))) clickedAt=rollover;
		}
		for(int i=0;i<guis.size();i++){
			GUI c=guis.get(i);
			c.x=c.lx;
			c.y=c.ly;
			c.updateGUIs(md);
			// Each tree's update sees the flags from the previous frame; clearing them afterwards
			// lets the code below assign this frame's flags.
			c.noFocus();
		}
		if(clickedAt!=null){
			clickedAt.focus=true;
			if(clickedAt==rollover){
				clickedAt.rollover=true;
			}
		}else{
			rollover.rollover=true;
			rollover.focus=true;
		}
	}

	public boolean isFocusBackground(){
		return background.focus;
	}

}
