/*
 * Collects the vertices of a polygon outline in world coordinates in two parallel float arrays,
 * which double in size when full.
 */
package kara.core;

import java.util.Arrays;

//ポリゴンツールで描いている外形(ワールド座標)
public class PolygonDrawer {
	float[] xs = new float[64], ys = new float[64];
	int numVertices;

	public void reset() {
		numVertices = 0;
	}

	public void addVertex(float x, float y) {
		if (numVertices >= xs.length) {
			xs = Arrays.copyOf(xs, xs.length * 2);
			ys = Arrays.copyOf(ys, ys.length * 2);
		}
		xs[numVertices] = x;
		ys[numVertices] = y;
		numVertices++;
	}
}
