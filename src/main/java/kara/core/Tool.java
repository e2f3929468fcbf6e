/*
 * The editing tools that can be chosen; the enum itself carries no behaviour.
 */
package kara.core;

public enum Tool {
	CIRCLE,
	BOX,
	POLYGON,
	HINGE,
	DRAG,
	MOVE,
	ROTATE
}
