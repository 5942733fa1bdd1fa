/*
 * Package-private holder for the parameters of one drawing operation: bitmap, colour, coordinates,
 * size, text, angles and paint style.
 */
package tools;

import android.graphics.Bitmap;
import android.graphics.Paint;

class DrawData {

	Bitmap img;
	int color, mod, anchor, layer;
	byte type;
	float w;
	float h;
	float x1;
	float x2;
	float y1;
	float y2;
	float textSize;
	String str;
	
	float sangle;
	float weepangle;
	Paint.Style style;
	float weight;

}
