/*
 * Keeps a list of radio buttons, with back-references from each button, so that selecting one
 * clears the rest.
 */
package kara.gui;

import java.util.ArrayList;

public class GButtonGroup {
	private ArrayList<GRadioButton> buttons;
	
	public GButtonGroup() {
		buttons = new ArrayList<GRadioButton>();
	}
	
	public void add(GRadioButton b) {
		buttons.add(b);
		b.group = this;
	}
	
	public void remove(GRadioButton b) {
		buttons.remove(b);
		b.group = null;
	}
	
	/**
	 * Does nothing unless b is selected. Then every other member is set unselected, and b keeps
	 * its state.
	 */
	public void update(GRadioButton b) {
		if (!b.isSelect()) return;
		for (int i = 0; i < buttons.size(); i++) {
			if (b == buttons.get(i)) continue;
			buttons.get(i).setSelected(false);
		}
	}
}
