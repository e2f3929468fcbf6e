/*
 * Base class for widgets that form a tree. Each node holds a local offset (lx, ly), an absolute
 * position (x, y) that its parent computes, a size and a list of children. Each frame the manager
 * calls updateGUIs and drawGUIs. updateGUIs fades alpha toward 255 or 0, runs the subclass update,
 * counts steady hover frames, drops fully faded removed children and recurses. drawGUIs draws the
 * node and then its children with an alpha composite. hide, show and remove spread down the whole
 * subtree.
 */
package kara.gui;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.util.ArrayList;

public abstract class GUI {

	protected int x,y,w,h,lx,ly,iox,ioy;
	protected int status;
	protected boolean rollover,focus;
	protected MouseData m;
	protected Image  icon;
	protected GActionListener l;
	private ArrayList<GUI>guis=new ArrayList<>();
	GToolTip tooltip;
	int alpha,focusCount;
	boolean hide,remove;

	public void setToolTipText(String text){
		tooltip=new GToolTip(text);
	}

	GToolTip getToolTip(){
		return tooltip;
	}

	public void addGUI(GUI gui){
		// Adding the same child twice is ignored.
		if(guis.contains(gui)) return;
		guis.add(gui);
	}

	public void removeGUI(GUI gui){
		guis.remove(gui);
	}

	public void addActionListener(GActionListener listener){
		l=listener;
	}

	public void setIconOffset(int offx,int offy){
		iox=offx;
		ioy=offy;
	}

	public int getIconOffsetY(){
		return ioy;
	}

	public int getIconOffsetX(){
		return iox;
	}

	public void hide(){
		hide=true;
		for(int i=0;i<guis.size();i++){
			guis.get(i).hide();
		}
	}

	public void show(){
		hide=false;
		remove=false;
		for(int i=0;i<guis.size();i++){
			guis.get(i).show();
		}
	}

	public void remove(){
		hide=true;
		remove=true;
		for(int i=0;i<guis.size();i++){
			guis.get(i).remove();
		}
	}

	public abstract void draw(Graphics2D g2);
	public abstract void update();

	void drawGUIs(Graphics2D g2){
		// A fully faded node skips drawing for itself and all its children.
		if(alpha==0) return;
		Composite cPush=g2.getComposite();
		if(alpha==255){
			g2.setComposite(AlphaComposite.SrcOver);
		}else g2.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,((float)alpha)/255));
		draw(g2);
		for(int i=0;i<guis.size();i++){
			guis.get(i).drawGUIs(g2);
		}
		g2.setComposite(cPush);
	}

	void updateGUIs(MouseData md){
		if(hide){
			// A step of 24 per frame fades from 0 to 255 in 11 frames: 240 after ten steps, then
			// clamped to 255.
			alpha-=24;
			if(alpha<0) alpha=0;
		}else{
			alpha+=24;
			if(alpha>255) alpha=255;
		}

		m=md;
		if(alpha>0) update();
		else{
			rollover=false;
			focus=false;
		}
		// Counts consecutive frames hovered and focused with no button held; GUIManager opens a
		// tooltip between 31 and 249 such frames.
		if(focus&&rollover&&!m.ml&&!m.mr) focusCount++;
		else focusCount=0;

		if(focusCount>65535) focusCount=65535;

		for(int i=0;i<guis.size();i++){
			GUI c=guis.get(i);
			if(c.remove&&c.alpha==0){
				guis.remove(i);
				// Step back so the element that shifted into slot i is not skipped.
				i--;
			}else{
				// The absolute position is set before recursing, so grandchildren build on the
				// updated value.
				c.x=c.lx+x;
				c.y=c.ly+y;
				c.updateGUIs(md);
			}
		}
	}

	void noFocus(){
		rollover=false;
		focus=false;
		for(int i=0;i<guis.size();i++){
			guis.get(i).noFocus();
		}
	}

	public boolean isOverlap(float px, float py) {
		// Half-open bounds: a point at x+w or y+h is outside.
		if (px >= x && py >= y && px < x + w && py < y + h) {
			return true;
		}
		return false;
	}

	public GUI getRollOverGUI(MouseData md){
		if(alpha==0) return null;
		GUI res=(isOverlap(md.mx,md.my)?this:null);
		for(int i=0;i<guis.size();i++){
			GUI c=guis.get(i).getRollOverGUI(md);
			// A later child overrides earlier matches and the node itself, so the last-listed
			// visible descendant under the pointer wins.
			if(c!=null&&c.alpha!=0) res=c;
		}
		return res;
	}

	public void setBounds(SizeData bounds){
		lx=bounds.x;
		ly=bounds.y;
		w=bounds.w;
		h=bounds.h;
	}

	public void setBounds(int x,int y,int w,int h){
		lx=x;
		ly=y;
		this.w=w;
		this.h=h;
	}

	public SizeData getBounds(){
		return new SizeData(x,y,w,h);
	}

	public void setIcon(Image icon){
		this.icon=icon;
	}

	public Image getIcon(){
		return icon;
	}

	public void repaint() {
		status=-1;
	}

}
