/*
 * Holds a position and a size as four public ints, with no checks.
 */
package kara.gui;

public class SizeData {

	public int x,y,w,h;

	public SizeData(int x,int y,int w,int h){
		this.x=x;
		this.y=y;
		this.w=w;
		this.h=h;
	}

}
