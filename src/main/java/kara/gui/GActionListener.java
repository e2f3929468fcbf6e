/*
 * Single-method callback interface that takes no arguments and returns nothing.
 */
package kara.gui;

public interface GActionListener {
	public void action();
}
