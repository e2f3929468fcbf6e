/*
 * The pointer position and button state for this frame, and the values from the previous frame in
 * the p fields.
 */
package kara.gui;

public class MouseData {

	public int mx,my,pmx,pmy;
	public boolean ml,mr,pml,pmr;

}
