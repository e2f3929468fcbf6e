/*
 * Shared colours and gradient factories for the widgets. Each factory builds a new vertical
 * LinearGradientPaint from y 0 to the given height, with colour stops at 0, 0.4 and 1. A widget
 * therefore passes its own height so the gradient spans it, and NO_CYCLE holds the end colours
 * beyond those limits.
 */
package kara.gui;

import java.awt.Color;
import java.awt.LinearGradientPaint;
import java.awt.MultipleGradientPaint;

public class GLookAndFeel {
	public static final Color STROKE = new Color(0x24, 0x28, 0x40);
	public static final Color FILL = new Color(0x40, 0x48, 0x50);
	public static final Color TEXT_COLOR = new Color(0xff, 0xff, 0xff);
	public static final Color PRESS_FILL = new Color(0x48, 0x50, 0x60);
	
	public static final Color GRADIENT1 = new Color(0x80, 0x90, 0xa0);
	public static final Color GRADIENT2 = new Color(0x48, 0x50, 0x60);
	public static final Color GRADIENT3 = new Color(0x40, 0x48, 0x50);
	
	public static final Color ROLLOVER_GRADIENT1 = new Color(0x80, 0xa0, 0xa0);
	public static final Color ROLLOVER_GRADIENT2 = new Color(0x48, 0x60, 0x60);
	public static final Color ROLLOVER_GRADIENT3 = new Color(0x40, 0x50, 0x50);
	
	/**
	 * The private constructor leaves only static members to use.
	 */
	private GLookAndFeel() {
	}
	
	public static LinearGradientPaint getGradientPaint(int height) {
		// For height 20, the middle colour falls at y 8. A height of 0 makes the start and end
		// points equal, which LinearGradientPaint rejects with IllegalArgumentException.
		return new LinearGradientPaint(0, 0, 0, height, new float[] { 0f, 0.4f, 1f }, new Color[] { GRADIENT1, GRADIENT2, GRADIENT3 }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
	
	public static LinearGradientPaint getRolloverGradientPaint(int height) {
		return new LinearGradientPaint(0, 0, 0, height, new float[] { 0f, 0.4f, 1f }, new Color[] { ROLLOVER_GRADIENT1, ROLLOVER_GRADIENT2, ROLLOVER_GRADIENT3 }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
	
	public static LinearGradientPaint getPressedGradientPaint(int height) {
		// The pressed versions list the same three colours in reverse order and darkened, so the
		// darkest colour is at the top and the lightest at the bottom.
		return new LinearGradientPaint(0, 0, 0, height, new float[] { 0f, 0.4f, 1f }, new Color[] { GRADIENT3.darker(), GRADIENT2.darker(), GRADIENT1.darker() }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}
	
	public static LinearGradientPaint getPressedRolloverGradientPaint(int height) {
		return new LinearGradientPaint(0, 0, 0, height, new float[] { 0f, 0.4f, 1f }, new Color[] { ROLLOVER_GRADIENT3.darker(), ROLLOVER_GRADIENT2.darker(), ROLLOVER_GRADIENT1.darker() }, MultipleGradientPaint.CycleMethod.NO_CYCLE);
	}	
}
