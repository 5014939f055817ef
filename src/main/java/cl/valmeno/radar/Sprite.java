package cl.valmeno.radar;

import android.graphics.Point;
import android.graphics.Rect;

public class Sprite {
	public Rect bounds;
	public Point size;
	
	public Sprite(int tileSize, int x, int y, int w , int h) {
		// Bounds are in pixels and size is in tiles. With tileSize 8, x=2, y=1, w=3, h=2 this
		// gives Rect(16, 8, 40, 24) and size (3, 2).
		bounds = new Rect(x * tileSize, y * tileSize, (x + w) * tileSize, (y + h) * tileSize);
		size = new Point(w , h);
	}
}
