/*
 * Static helpers for 2D drawing, image caching, audio and simple math, built around one shared
 * Canvas and one shared Paint. Images are decoded from resources once, scaled by MyActivity.scalex
 * and scaley, and cached by resource id. Draw calls either paint straight onto the static canvas
 * or, through the add* methods, record DrawData entries in a 100-slot pool; sort() then orders
 * that pool by layer, and drawAll() paints it and clears it. Every draw method changes the single
 * Paint p before using it, so draw calls should not overlap. Sound and music calls go to
 * SoundPlayer and MusicPlayer instances, which sound_init and music_init must create first.
 */
package tools;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.MediaPlayer;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.Random;

import me.llkps.MusicPlayer;
import me.llkps.MyActivity;
import me.llkps.SoundPlayer;

public class Tools {
	/**
	 * 缓存Bitmap的表
	 */
	private static HashMap<Integer, Bitmap> bitmaps = new HashMap<Integer, Bitmap>();
	/**
	 * Target of every immediate draw and of drawAll. It must be assigned before any draw call,
	 * since none of them check it.
	 */
	public static Canvas canvas;
	
	//-----------------------------------------------------------------------
	public static short SCREEN_WIDTH;
	public static short SCREEN_HEIGHT;
	public static short SCREEN_WIDTH_H;
	public static short SCREEN_HEIGHT_H;
	
	/**
	 * Transform flags for the mod argument. Bit value 2 mirrors horizontally and bit value 1 flips
	 * vertically. TRANS_ROT180 sets both bits, which equals a 180-degree turn.
	 */
	public static final byte TRANS_NONE          = 0;
    public static final byte TRANS_MIRROR        = 2;
    public static final byte TRANS_MIRROR_ROT180 = 1;
    public static final byte TRANS_ROT180        = 3;
    /**
     * Anchor flags combine by OR: TC is TOP|HCENTER (17), TL is TOP|LEFT (20), BR is BOTTOM|RIGHT
     * (40), and CENTER is HCENTER|VCENTER. LEFT and TOP cause no shift, since x and y already give
     * the left and top edge. BOTTOM is tested before VCENTER and RIGHT before HCENTER, so those
     * win when both bits are set.
     */
    public static final byte HCENTER = 1;
    public static final byte VCENTER = 2;
    public static final byte CENTER = 3;
    public static final byte LEFT = 4;
    public static final byte RIGHT = 8;
    public static final byte TOP = 16;
    public static final byte TC = 17;
    public static final byte TL = 20;
    public static final byte TR = 24;
    public static final byte BOTTOM = 32;
    public static final byte BC = 33;
    public static final byte BL = 36;
    public static final byte BR =40;
    /**
     * Scratch rectangles reused by many methods to avoid allocation. Their contents hold only
     * until the next call that sets them.
     */
    private static RectF temp_RectF=new RectF();
    private static Rect temp_Rect=new Rect();
    
    public static float DEF_TEXTSIZE=12;
    public static float DEF_STROKEWIDTH=0;
    /**
     * The one Paint shared by all draw methods. Each method sets the color, style and width it
     * needs; any value a method does not set carries over from the previous call.
     */
    public static Paint p=new Paint();
    static{
    	// Captures the default Paint text size and stroke width before any draw call changes p, so
    	// the DEF_ values used by the short overloads stay the Paint defaults.
    	DEF_TEXTSIZE=p.getTextSize();
    	DEF_STROKEWIDTH=p.getStrokeWidth();
    }
    
    
    /**
     * Stores the screen size and halves each side with a right shift; 800x480 gives SCREEN_WIDTH_H
     * 400 and SCREEN_HEIGHT_H 240.
     */
    public static final void setScreen(int w, int h){
    	System.out.println("w==="+w+"h==="+h);
    	SCREEN_WIDTH = (short)w;
    	SCREEN_HEIGHT = (short)h;
    	SCREEN_WIDTH_H = (short)(SCREEN_WIDTH >> 1);
    	SCREEN_HEIGHT_H = (short)(SCREEN_HEIGHT >> 1);
    }
    
    private static int mapsize;
    /**
     * Returns the cached bitmap for a resource id, decoding it on first use while holding a lock
     * on Tools.class. The first decode reads only the bounds. Those are multiplied by
     * MyActivity.scalex and scaley and truncated to int by the compound assignment, so a 100x50
     * image with both scales at 1.5 becomes 150x75. The full decode is rescaled only when its size
     * differs from that target, and the unscaled copy is then recycled.
     */
    public static final Bitmap getImage(int id){
    	synchronized(Tools.class){
		Bitmap back = bitmaps.get(id);
		if (back == null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(
					MyActivity.context.getResources(), id, options);
			options.outWidth *= MyActivity.scalex;
			options.outHeight *= MyActivity.scaley;
			
			Bitmap temp = BitmapFactory.decodeResource(MyActivity.context
					.getResources(), id);
			if (options.outWidth != temp.getWidth()
					|| options.outHeight != temp.getHeight()) {
				back = Bitmap.createScaledBitmap(temp, options.outWidth,
						options.outHeight, true);
				temp.recycle();
				temp = null;
				System.gc();
			}else{
				// When the decoded size already matches the target, the decoded bitmap itself is
				// cached without a copy.
				back=temp;
			}
			bitmaps.put(id, back);
		}
		return back;
    	}
    }
    
    protected static final Resources getResources(){
    	return MyActivity.context.getResources();
    }
    /**
     * Removes one cache entry and recycles its bitmap. The id must be a boxed Integer to match the
     * map keys; an absent id does nothing. A bitmap recycled here can no longer be drawn, even by
     * code that still holds a reference to it.
     */
    public static final void cleanImage(Object id){
    	synchronized (bitmaps) {
    		Bitmap temp=bitmaps.remove(id);
    		if (temp!=null) {
    			temp.recycle();	
    			temp=null;
			}
		}
    }
    /**
     * The parameter shadows the cache field. Each int is boxed to Integer and handed to the Object
     * overload above.
     */
    public static final void cleanImage(int [] bitmaps){
    	for (int bitmap : bitmaps) {
			cleanImage(bitmap);
		}
    }
    public static final void cleanImageAll(){
    	synchronized (bitmaps) {
    		// Keys are copied to an array first because cleanImage removes entries from the map,
    		// which would break iteration over the live key set.
    		Object [] keys=bitmaps.keySet().toArray();
    		for (int i = 0; i < keys.length; i++) {
    			cleanImage(keys[i]);
			}
    		bitmaps.clear();
    		keys=null;
    		mapsize=0;
    		System.gc();
		}
    }

    /**
     * Draws the sw x sh region at (sx, sy) of img at the anchored destination. Anchoring moves dx
     * and dy by the region size: BR with sw 20 and sh 10 at (100, 50) draws from (80, 40).
     */
    public static final void drawImage(Bitmap img,float sx, float sy, float sw, float sh, float dx, float dy,int anchor, int mod)
    {
    	if ((anchor & BOTTOM)!=0)
		{
			dy-=sh;
		}
		else if ( (anchor & VCENTER )!=0 )
		{
			dy-=(sh/2);
		}
		if ( (anchor & RIGHT )!=0 	)
		{
			dx-=sw;
		}
		else if ( (anchor & HCENTER )!=0 )
		{
			dx-=(sw/2);
		}
    	temp_Rect.set((int)sx, (int)sy, (int)(sx+sw), (int)(sy+sh));
    	// With a transform, the region is copied into a new bitmap through a scale matrix of -1 on
    	// the flagged axes. That copy is drawn and then recycled right away.
    	if (mod!=TRANS_NONE) {
    		Matrix matrix=new Matrix();
        	matrix.setScale(((mod & TRANS_MIRROR)!=0)?-1:1, ((mod & TRANS_MIRROR_ROT180)!=0)?-1:1);
    		Bitmap tempmap=Bitmap.createBitmap(img, (int)sx, (int)sy, (int)sw, (int)sh,matrix,false);
    		canvas.drawBitmap(tempmap, dx, dy, p);
    		tempmap.recycle();
    		tempmap=null;
    	}else{
    		// Without a transform, the canvas is clipped to the destination box and the whole
    		// image is drawn shifted by the source origin. Source pixel (sx, sy) then lands on
    		// (dx, dy); with sx 32 and dx 100 the image starts at x 68. Save and restore keep the
    		// clip from affecting later draws.
    		canvas.save();
    		canvas.clipRect(dx,dy ,dx+sw,dy+sh);
    		canvas.drawBitmap(img, dx-sx, dy-sy, p);
    		canvas.restore();
    	}
    }
    
    /**
     * Anchors by the full image size, then draws directly. With a transform, it passes the whole
     * image to the region version with anchor 0, since the shift is already applied.
     */
    public static final void drawImage(Bitmap img, float dx, float dy,int anchor, int mod)
    {
    	if ((anchor & BOTTOM)!=0)
		{
			dy-=img.getHeight();
		}
		else if ( (anchor & VCENTER )!=0 )
		{
			dy-=(img.getHeight()/2);
		}
		if ( (anchor & RIGHT )!=0 	)
		{
			dx-=img.getWidth();
		}
		else if ( (anchor & HCENTER )!=0 )
		{
			dx-=(img.getWidth()/2);
		}
    	if (mod==TRANS_NONE) {
    		canvas.drawBitmap(img, dx, dy, p);
		}else{
			drawImage(img, 0, 0, img.getWidth(), img.getHeight(), dx, dy, 0, mod);
		}
    }

	/**
	 * Fixed pool of 100 reusable draw records. index counts the records queued since the last
	 * drawAll or cleanDraw. getData hands out the next slot without a bound check, so at most 100
	 * adds may come between flushes; a 101st throws ArrayIndexOutOfBoundsException.
	 */
	private static DrawData [] datas=new DrawData[100];
	private static int index=0;
	static {
		// Slots are allocated once here and overwritten by each add call. Fields that a new add
		// does not set keep their values from the slot's earlier use.
		for (int i = 0; i < datas.length; i++) {
			datas[i]=new DrawData();	
		}
	}
	private static final DrawData getData(){
		return datas[index++];
	}
	/**
	 * Insertion sort of the queued records by ascending layer. The strict less-than comparison
	 * keeps records with equal layers in the order they were added, so within a layer later adds
	 * draw on top.
	 */
	public static final void sort(){
		for (int i = 1,j; i < index; i++) {
			if (datas[i].layer<datas[i-1].layer) {
				final DrawData temp=datas[i];
				j=i-1;
				do{
					datas[j+1]=datas[j];
				}while (--j>=0&&temp.layer<datas[j].layer);
				datas[j+1]=temp;
			}
		}
	}
	/**
	 * Paints the queued records in their current order by type code: 1 image region, 2 rectangle,
	 * 3 line, 4 arc, 5 text, 6 whole image, 7 rounded rectangle. sort() must run first for layers
	 * to take effect. The queue is cleared afterwards.
	 */
	public static final void drawAll(){
		for(int i=0;i<index;i++){
			switch (datas[i].type) {
			case 1:
				{
					// For type 1, x2 and y2 hold the source origin and x1 and y1 the destination.
					drawImage(datas[i].img, (int)datas[i].x2, (int)datas[i].y2, (int)datas[i].w, (int)datas[i].h, datas[i].x1, datas[i].y1, datas[i].anchor, datas[i].mod);
				}
				break;
			case 2:
				{
					_drawRect(datas[i].x1, datas[i].y1, datas[i].w, datas[i].h, datas[i].weight, datas[i].style, datas[i].color, datas[i].anchor);
				}
				break;
			case 3:
				{
					_drawLine(datas[i].x1, datas[i].y1, datas[i].x2, datas[i].y2, datas[i].color, datas[i].weight);
				}
				break;
			case 4:
				{
					temp_RectF.set(datas[i].x1, datas[i].y1, datas[i].x2, datas[i].y2);
					_drawArc(temp_RectF, datas[i].sangle, datas[i].weepangle, datas[i].color, datas[i].style, datas[i].weight);
				}
				break;
			case 5:
				{
					// For type 5, x2 and y2 hold the start and end character indexes, cast back to
					// int here.
					_drawString(datas[i].str, (int)datas[i].x2,(int) datas[i].y2, datas[i].x1, datas[i].y1, datas[i].color,  datas[i].anchor, datas[i].style, datas[i].textSize, datas[i].weight);
				}
				break;
			case 6:
				{
					drawImage(datas[i].img, datas[i].x1, datas[i].y1, datas[i].anchor, datas[i].mod);
				}
				break;
			case 7:
				{
					_drawRoundRect(datas[i].x1, datas[i].y1, datas[i].w, datas[i].h, datas[i].x2, datas[i].y2, datas[i].weight, datas[i].style, datas[i].color, datas[i].anchor);
				}
				break;
			default:
				break;
			}
		}
		cleanDraw();
	}
	public static final void cleanDraw(){
		index=0;
	}
    /**
     * Queues an image region. A recycled bitmap is skipped without taking a slot, so it is never
     * drawn.
     */
    public static final void addImage(Bitmap img,int sx, int sy, int sw, int sh, float dx, float dy,int anchor, int mod,int layer)
    {
	   	if(!img.isRecycled()){
	    	DrawData data=getData();
	    	data.type=1;
			data.img=img;
			data.x2=sx;
			data.y2=sy;
			data.w=sw;
			data.h=sh;
			data.x1=dx;
			data.y1=dy;
			data.anchor=anchor;
			data.mod=mod;
			data.layer=layer;
    	}
    }
    public static final void addImage(Bitmap img, float x, float y,int anchor, int mod,int layer)
    {
    	if(!img.isRecycled()){
    		DrawData data=getData();
    		data.type=6;
    		data.img=img;
    		data.x1=x;
    		data.y1=y;
    		data.anchor=anchor;
    		data.mod=mod;
    		data.layer=layer;
    	}
    }
    public static final void addRect(float x, float y, float w, float h,float strokewidth, Style style,int color,int anchor,int layer)
    {
    	DrawData data=getData();
    	data.type=2;
    	data.x1=x;
    	data.y1=y;
    	data.w=w;
    	data.h=h;
    	data.weight=strokewidth;
    	data.style=style;
    	data.color=color;
    	data.anchor=anchor;
    	data.layer=layer;
    }
    public static final void addRect(float x, float y, float w, float h, int color,int anchor,int layer)
    {
    	addRect(x, y, w, h,DEF_STROKEWIDTH, Paint.Style.STROKE, color, anchor,layer);
    }
    /**
     * Queues an arc and truncates its bounds to whole pixels. The corners are copied out of rectf,
     * so callers may reuse the rectangle, as the overloads below do with temp_RectF.
     */
    public static final void addArc(RectF rectf,float startAngle, float sweepAngle, int color,Paint.Style style,float strokewidth,int layer)
    {
    	DrawData data=getData();
    	data.type=4;
    	data.x1=(int)rectf.left;
    	data.y1=(int)rectf.top;
    	data.x2=(int)rectf.right;
    	data.y2=(int)rectf.bottom;
    	data.color=color;
    	data.style=style;
    	data.weight=strokewidth;
    	data.sangle=startAngle;
    	data.weepangle=sweepAngle;
    	data.layer=layer;
    }
    public static final void addArc(float x, float y, float w, float h,float startAngle, float sweepAngle, int color,int layer)
    {
    	temp_RectF.set(x, y, x+w, y+h);
   		addArc(temp_RectF, startAngle, sweepAngle, color, Style.STROKE,DEF_STROKEWIDTH,layer);
    }
    public static final void addLine(float sx, float sy, float dx, float dy,int strokecolor,float strokewidth,int layer)
    {
    	DrawData data=getData();
    	data.type=3;
    	data.color=strokecolor;
    	data.weight=strokewidth;
    	data.x1=sx;
    	data.y1=sy;
    	data.x2=dx;
    	data.y2=dy;
    	data.layer=layer;
    }
    public static final void addLine(float sx, float sy, float dx, float dy,int strokecolor,int layer)
    {
   		addLine(sx, sy, dx, dy, strokecolor, DEF_STROKEWIDTH,layer);
    }
    /**
     * Queues text, with x2 and y2 carrying start and end. The string reference is kept until
     * drawAll runs.
     */
    public static final void addString(String str, int start, int end,float dx, float dy,int color, int anchor,Style style,float textsize,float strokewidth,int layer){
    	DrawData data=getData();
    	data.type=5;
    	data.str=str;
    	data.x1=dx;
    	data.y1=dy;
    	data.x2=start;
    	data.y2=end;
    	data.style=style;
    	data.anchor=anchor;
    	data.textSize=textsize;
    	data.color=color;
    	data.weight=strokewidth;
    	data.layer=layer;
    }
    /**
     * Queues the whole string anchored LEFT|TOP, with fill style and the Paint default size and
     * width.
     */
    public static final void addString(String str,float dx, float dy, int color,int layer){
    	addString(str, 0, str.length(), dx, dy, color, LEFT|TOP,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH,layer);
    }
    
    public static final void addString(String str,float dx, float dy, int color, int anchor,int layer){
    	addString(str, 0, str.length(), dx, dy, color, anchor,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH,layer);
    }
    
    public static final void addSubString(String str,int start, int end,float dx, float dy, int color,int layer){
    	addString(str, start, end, dx, dy, color, LEFT|TOP,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH,layer);
    }
    
    public static final void addSubString(String str,int start, int end,float dx, float dy, int color, int anchor,int layer){
    	addString(str, start, end, dx, dy, color, anchor,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH,layer);
    }
    
    public static final void addfillArc(float x, float y, float w, float h,float startAngle, float sweepAngle, int color,int layer){
    	temp_RectF.set(x, y, x+w, y+h);
    	addArc(temp_RectF, startAngle, sweepAngle, color, Style.FILL,DEF_STROKEWIDTH,layer);
    }
    public static final void addfillArc( RectF rectf,float startAngle, float sweepAngle, int color,int layer){
    	addArc(rectf, startAngle, sweepAngle, color, Style.FILL, DEF_STROKEWIDTH,layer);
    }
    public static final void addfillRect(float x, float y, float w, float h, int color,int anchor,int layer){
    	addRect(x, y, w, h, DEF_STROKEWIDTH, Paint.Style.FILL,color,anchor,layer);
    }
    
    public static final void drawString(String str,float dx, float dy,int color, int anchor ){
    	_drawString(str, 0, str.length(), dx, dy, color, anchor,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH);
    }
    public static final void drawString(String str,float dx, float dy,int color, int anchor ,float strSize,float strHeight){
    	_drawString(str, 0, str.length(), dx, dy, color, anchor,Style.FILL,strSize,strHeight);
    }
    public static final void drawSubString(String str,int start,int end,float dx, float dy, int color, int anchor){
    	_drawString(str, start, end, dx, dy, color, anchor,Style.FILL,DEF_TEXTSIZE,DEF_STROKEWIDTH);
    }
    
    /**
     * The text y is a baseline, so the TOP anchor, and anchor 0, add the measured text height to
     * put the top of the glyphs at dy. VCENTER adds half of it.
     */
    public static final void _drawString(String str, int start, int end,float dx, float dy, int color, int anchor,Style style,float textSize,float strokeWidth){
    	p.setColor(color);
    	p.setStyle(style);
    	p.setTextSize(textSize);
    	p.setStrokeWidth(strokeWidth);
    	//抗锯齿
    	p.setFlags(Paint.ANTI_ALIAS_FLAG);
        if(anchor==0){
        	p.getTextBounds(str, start, end, temp_Rect);
        	dy+=temp_Rect.height();
        }else{
        	p.getTextBounds(str, start, end, temp_Rect);
        	if ((anchor&TOP)!=0)
        	{
        		dy+=temp_Rect.height();
        	}
        	else if ((anchor&VCENTER)!=0)
        	{
        		dy+=temp_Rect.height()>>1;
        	}
        	// Horizontal anchoring uses the measured bounds width: HCENTER with a 60-pixel-wide
        	// string moves dx left by 30. BOTTOM has no branch, so a BOTTOM anchor leaves dy as
        	// the baseline.
        	if ((anchor&RIGHT)!=0)
        	{
        		dx-=temp_Rect.width();
        	}
        	else if ((anchor&HCENTER)!=0)
        	{
        		dx-=temp_Rect.width()>>1;
        	}
        }
    	canvas.drawText(str, start, end, dx, dy, p);
    }
    
    public static final void drawRect(float x, float y, float w, float h, int tcolor, int anchor){
    	_drawRect(x, y, w, h, DEF_STROKEWIDTH, Paint.Style.STROKE, tcolor, anchor);
    }
    
    public static final void fillRect(float x, float y, float w, float h, int tcolor,int anchor){
    	_drawRect(x, y, w, h, DEF_STROKEWIDTH, Paint.Style.FILL, tcolor,anchor);
    }
    /**
     * Shifts the top-left corner by the anchor, then draws w x h. CENTER with w 40 and h 20 at
     * (100, 100) spans x 80..120 and y 90..110.
     */
    public static final void _drawRect(float x, float y, float w, float h,float strokewidth,Paint.Style style, int tcolor, int anchor){
    	p.setColor(tcolor);
    	p.setStyle(style);
    	p.setStrokeWidth(strokewidth);
    	if ((anchor&BOTTOM)!=0)
		{
			y-=h;
		}
		else if ( (anchor&VCENTER )!=0 )
		{
			y-=(h/2);
		}
		if ( (anchor&RIGHT )!=0 	)
		{
			x-=w;
		}
		else if ( (anchor&HCENTER )!=0 )
		{
			x-=(w/2);
		}
    	canvas.drawRect(x, y, x+w, y+h, p);
    }
    
    public static final void drawLine(float sx,float sy,float dx, float dy,int strokecolor){
    	_drawLine(sx, sy, dx, dy, strokecolor, DEF_STROKEWIDTH);
    }
    
    /**
     * Sets only color and width, so the line uses whatever style p last had.
     */
    public static final void _drawLine(float sx,float sy,float dx, float dy,int strokecolor,float strokewidth){
    	p.setColor(strokecolor);
    	p.setStrokeWidth(strokewidth);
    	canvas.drawLine(sx, sy, dx, dy,p);
    }
    
    public static final void drawArc(float x, float y, float w, float h,float startAngle, float sweepAngle, int color){
    	temp_RectF.set(x, y, x+w, y+h);
    	_drawArc(temp_RectF, startAngle, sweepAngle, color, Style.STROKE,DEF_STROKEWIDTH);
    }
    public static final void drawArc( RectF rectf,float startAngle, float sweepAngle, int color){
    	_drawArc(rectf, startAngle, sweepAngle, color, Style.STROKE,DEF_STROKEWIDTH);
    }
    public static final void fillArc(float x, float y, float w, float h,float startAngle, float sweepAngle,int color){
    	temp_RectF.set(x, y, x+w, y+h);
    	_drawArc(temp_RectF, startAngle, sweepAngle, color, Style.FILL,DEF_STROKEWIDTH);
    }
    public static final void fillArc( RectF rectf,float startAngle, float sweepAngle, int color){
    	_drawArc(rectf, startAngle, sweepAngle, color, Style.FILL, DEF_STROKEWIDTH);
    }
    /**
     * useCenter is true, so the arc is drawn as a wedge joined to the oval's center. With FILL
     * this gives a pie slice.
     */
    public static final void _drawArc(RectF rectf, float startAngle,float sweepAngle, int color, Paint.Style style,float strokewidth) {
    	p.setColor(color);
    	p.setStyle(style);
    	p.setStrokeWidth(strokewidth);
    	canvas.drawArc(rectf, startAngle, sweepAngle, true, p);
    }
    private static Random random = new Random();

	public static final int nextInt() {
		return random.nextInt();
	}

	public static final int nextInt(int i) {
		return random.nextInt(i);
	}

	/**
	 * Rejection sampling: draws from 0 to bound-1 until a value is at least min, which gives a
	 * uniform result in min..bound-1. bound must be positive and min below bound, or nextInt
	 * throws or the loop never ends.
	 */
	public static final int nextInt(int min, int bound) {
		int temp = random.nextInt(bound);
		while (temp < min) {
			temp = random.nextInt(bound);
		}
		return temp;
	}
	
	public static final void drawImage(int imgid, float dx, float dy,int anchor, int mod){
    	drawImage(Tools.getImage(imgid),dx, dy, anchor, mod);
    }
    public static final void addImage(int imgid, float x, float y,int anchor, int mod,int layer){
    	addImage(Tools.getImage(imgid), x, y, anchor, mod, layer);
    }
    public static final void drawImage(int imgid,float sx, float sy, float sw, float sh, float dx, float dy,int anchor, int mod){
    	drawImage(Tools.getImage(imgid), sx, sy, sw, sh, dx, dy, anchor, mod);
    }
    public static final void addImage(int imgid, int sx, int sy, int sw, int sh,float dx, float dy, int anchor, int mod, int layer) {
    	addImage(Tools.getImage(imgid), sx, sy, sw, sh, dx, dy, anchor, mod, layer);
    }
    /**
     * For type 7, x2 and y2 carry the corner radii.
     */
    public static final void addRoundRect(float x, float y, float w, float h,float radiusx,float radiusy, float strokewidth,Style style, int color, int anchor,int layer){
    	DrawData data=getData();
    	data.type=7;
    	data.color=color;
    	data.anchor=anchor;
    	data.style=style;
    	data.weight=strokewidth;
    	data.x1=x;
    	data.y1=y;
    	data.w=w;
    	data.h=h;
    	data.x2=radiusx;
    	data.y2=radiusy;
    	data.layer=layer;
    }
    public static final void addRoundRect(float x, float y, float w, float h,float radiusx,float radiusy,int color, int anchor,int layer){
    	addRoundRect(x, y, w, h, radiusx, radiusy, DEF_STROKEWIDTH, Paint.Style.STROKE, color, anchor,layer);
    }
    public static final void addfillRoundRect(float x, float y, float w, float h,float radiusx,float radiusy,int color, int anchor,int layer){
    	addRoundRect(x, y, w, h, radiusx, radiusy, DEF_STROKEWIDTH, Paint.Style.FILL, color, anchor,layer);
    }
    
    /**
     * Anchored the same way as _drawRect, then drawn through temp_RectF.
     */
    public static final void _drawRoundRect(float x, float y, float w, float h,float radiusx,float radiusy, float strokewidth,Style style, int color, int anchor){
    	p.setColor(color);
    	p.setStyle(style);
    	p.setStrokeWidth(strokewidth);
    	if ((anchor&BOTTOM)!=0)
		{
			y-=h;
		}
		else if ( (anchor&VCENTER )!=0 )
		{
			y-=(h/2);
		}
		if ( (anchor&RIGHT )!=0 	)
		{
			x-=w;
		}
		else if ( (anchor&HCENTER )!=0 )
		{
			x-=(w/2);
		}
		temp_RectF.set(x, y, x+w, y+h);
    	canvas.drawRoundRect(temp_RectF, radiusx, radiusy, p);
    }
    public static final void drawRoundRect(float x, float y, float w, float h,float radiusx,float radiusy, int color, int anchor){
    	_drawRoundRect(x, y, w, h, radiusx, radiusy, DEF_STROKEWIDTH, Style.STROKE, color, anchor);
    }
    public static final void fillRoundRect(float x, float y, float w, float h,float radiusx,float radiusy, int color, int anchor){
    	_drawRoundRect(x, y, w, h, radiusx, radiusy, DEF_STROKEWIDTH, Style.FILL, color, anchor);
    }
    
    //音效开关
	public static boolean sound_open=true;
	//音乐开关
	public static boolean music_open=true;
	/**
	 * Created once by sound_init. Every other sound_ method dereferences it, so sound_init must
	 * run first.
	 */
	private static SoundPlayer soundPools;
	
	/**
	 * 初始化音效
	 * @param context
	 */
	public static final void sound_init(Context context){
		if (soundPools==null) {
			soundPools=new SoundPlayer(context);
		}
	}
	public static final void sound_load(int resId){
		soundPools.LoadRes(resId);
	}
	/**
	 * 移除加载过的资源
	 * @param resId 需要移除的ID
	 */
	public static final void sound_unload(int resId){
		soundPools.unload(resId);
	}
	/**
	 * 移除加载过的音效
	 */
	public static final void sound_unloadAll(){
		soundPools.removeAllSound();
		System.gc();
	}
	/**
	 * Does nothing while sound_open is false; the sound is not kept for later.
	 */
	public static final void sound_play(int resId){
		if (sound_open) {
			soundPools.Play(resId);
		}
	}
	/**
	 * 设置音效开关
	 * @param isopen
	 */
	public static final void sound_open(boolean isopen){
		if (sound_open!=isopen) {
			sound_open=isopen;
		}
	}
	private static MusicPlayer music;
	/**
	 * 初始化音乐
	 * @param context
	 */
	public static final void music_init(Context context){
		if (music==null) {
			music=new MusicPlayer(context);
		}
	}
	/**
	 * Last requested track and loop flag, kept so music_open(true) can restart them. playid is -1
	 * until music_play is called.
	 */
	private static int playid=-1;
	private static boolean playloop=false;
	/**
	 * The request is recorded even while music is off, so turning music on later plays it.
	 */
	public static final void music_play(int resId,boolean loop){
		playid=resId;
		playloop=loop;
		if (music_open) {
			music.Play(resId,loop);
		}
	}
	/**
	 * 设置播放完事件
	 * @param listener
	 */
	public static final void music_setOnCompletionListener(MediaPlayer.OnCompletionListener listener){
		music.setAlllistener(listener);
	}
	public static final void music_pause(){
		music.Pause();
	}
	public static final void music_resume(){
		if (music_open) {
			music.Resume();
		}
	}
	/**
	 * Acts only on a change of state: turning on replays the last requested track from playid, and
	 * turning off pauses.
	 */
	public static final void music_open(boolean isopen){
    	System.out.println("music_open="+music_open);
		if (music_open!=isopen) {
			music_open=isopen;
			if (music_open) {
				music.Play(playid,playloop);
			}else{
				music.Pause();
			}
		}
	}
	/**
	 * 是否点击矩形范围
	 * @param dx
	 * @param dy
	 * @param x1 left
	 * @param y1 top
	 * @param x2 right
	 * @param y2 bottom
	 * @return
	 */
	public static boolean _isHitRect(float dx,float dy,float x1,float y1,float x2,float y2){
		// Edges are inclusive, so a point on any side counts as a hit: (10, 5) against 0..10 by
		// 0..10 returns true.
		return
			!(dx<x1)&&
			!(dy<y1)&&
			!(dx>x2)&&
			!(dy>y2);
	}
	
	public static boolean isHitRect(float dx,float dy,float x,float y,float w,float h){
		return _isHitRect(dx, dy, x, y, x+w, y+h);
	}
	
	/**
	 * Returns the direction from (x1, y1) to (x2, y2) in degrees in screen coordinates: 0 points
	 * toward growing y, 90 toward growing x, 180 toward smaller y and 270 toward smaller x. atan2
	 * of the absolute offsets gives the angle from the vertical, and the quadrant tests place it.
	 * For example, (0,0) to (10,0) gives 180 - 90 = 90. Equal points give 180.
	 */
	public static float getAngle(float x1, float y1, float x2, float y2) {
		double rotateDegree = (float) (Math.atan2(Math.abs(x1 - x2), Math
				.abs(y1 - y2)) * 180 / Math.PI);
		if (y1 >= y2) {
			if (x1 >= x2) {// 第一象限
				rotateDegree = 180 + rotateDegree;
			} else {// 第二象限
				rotateDegree = 180 - rotateDegree;
			}
		} else {
			if (x1 <= x2) {// 第三象限
			} else {// 第四象限
				rotateDegree = 360 - rotateDegree;
			}
		}
		return (float) rotateDegree; // 旋转角度

	}//getAngle

	public static float getAngle(PointF p1, PointF p2) {
		return getAngle(p1.x, p1.y, p2.x, p2.y);
	}
	
	/**
	 * Converts a design size to screen pixels, using the same factor getImage applies to images.
	 */
	public static float scaleSzieX(float size){
		return MyActivity.scalex*size;
	}
	
	public static float scaleSzieY(float size){
		return MyActivity.scaley*size;
	}

	private static File rootpath;

	/**
	 * Builds and caches a "jyyx" File under external storage on first call. The directory is not
	 * created on disk here.
	 */
	public static File getRootPath() {
		if (rootpath == null) {
			rootpath = Environment.getExternalStorageDirectory();
			rootpath = new File(rootpath, "jyyx");
		}
		return rootpath;
	}

	/**
	 * MyActivity.vibrator must be set before this is called.
	 */
	public static void vibrate(long milliseconds) {
		MyActivity.vibrator.vibrate(milliseconds);
	}
	
	/**
	 * Treats the image as a strip of ten equal digit frames, 0 to 9 from left to right, and draws
	 * num starting at x with TL anchoring.
	 */
	public static void drawImgNum(int imgIndex, int num, float x, float y) {
		
		Tools.drawNum(imgIndex, num, x, y, Tools.getImage(imgIndex).getWidth()*1.0f/10, Tools.getImage(imgIndex).getHeight(), Tools.TL);

	}

	public static void drawImgNum(int imgIndex, int num, float x, float y,
			float clipw, float cliph, byte trans) {
		Tools.drawNum(imgIndex, num, x, y, clipw, cliph, Tools.TL);

	}
	public static void drawImgNum(int imgIndex, int num, float x, float y,byte antor){
		float w=Tools.getImage(imgIndex).getWidth()*1.0f/10;
		float h=Tools.getImage(imgIndex).getHeight();
		Tools.drawNum(imgIndex, num, x, y, w, h,antor);
	}
	/**
	 * Recurses on num / 10 first, so digits are drawn most significant first. Each call returns
	 * the x just after its digit: with cw 8, 305 at x 0 draws 3 at 0, 0 at 8 and 5 at 16, then
	 * returns 24. The anchor applies to each digit on its own, not to the whole number.
	 */
	private static float drawNum(int imgIndex, int num, float x, float y,
			float cw, float ch, byte anchor) {

		if (num >= 10) {
			x = drawNum(imgIndex, num / 10, x, y, cw, ch, anchor);
		}

		drawImage(imgIndex, num % 10 * cw, 0, cw, ch, x, y, anchor, TRANS_NONE);
		x += cw;
		return x;
	}
	/**
	 * Builds a random permutation of send. Each step picks an index among the first len entries,
	 * copies that value out, then swaps it to the end of the shrinking range so it cannot be
	 * picked again. send is reordered in place. An empty input gives an empty array.
	 */
	public static int[] randoms(int [] send){
		Random random=new Random();
		int len=send.length;
		int [] returnValue=new int[len];
		for (int i = 0; i < send.length; i++) {
			int temp1=Math.abs(random.nextInt())%len;
			returnValue[i]=send[temp1];
			int temp2=send[temp1];
			send[temp1]=send[len-1];
			send[len-1]=temp2;
			len--;
		}
		return returnValue;
	}
	/**
	 * w and h are scale factors, not sizes: w 0.5 on a 200-pixel-wide cached image gives 100. The
	 * cached image is left as is and a new bitmap is returned.
	 */
	public static Bitmap createBitMap(int source,double w,double h){
		Bitmap temp = Tools.getImage(source);
		Matrix m = new Matrix();
		m.setScale((float) w, (float) h);
		return Bitmap.createBitmap(temp, 0, 0, temp.getWidth(), temp
						.getHeight(), m, true);
	}
	/**
	 * The pre-concatenated matrix rotates the bitmap by Angle degrees about (px, py) in its own
	 * coordinates, then moves its origin to (x, y). The Paint passed is null, so p's settings do
	 * not apply.
	 */
	public static void drawRotationBitmap(int img, float x, float y, float px, float py,
			float Angle) {
		Matrix matrix = new Matrix(); 
	    matrix.preTranslate(x, y); 
	    matrix.preRotate(Angle, px, py); 
	    Tools.canvas.drawBitmap(Tools.getImage(img), matrix,null);
	}
	
	/**
	 * Right-aligns num in maxLen+1 cells of width cw and fills the unused leading cells with frame
	 * 0. Example: 42 with maxLen 4 puts 2 at x+4cw, 4 at x+3cw, and zeros at x, x+cw and x+2cw.
	 */
	public static void drawBgNumImg(int imgIndex, int num, float x, float y,
			float cw, float ch, int maxLen) {
		int n = 0;
		while (num >= 10) {
			drawImage(imgIndex, num % 10 * cw, 0, cw, ch, maxLen * cw + x-n*cw, y,
					TL, TRANS_NONE);
			num /= 10;
			n++;
		}
		drawImage(imgIndex, num * cw, 0, cw, ch, maxLen * cw + x -n*cw, y, TL, TRANS_NONE);
		if (maxLen > n) {
			for (int i = 0; i < maxLen - n; i++) {
				drawImage(imgIndex, 0, 0, cw, ch, x + i * cw, y, TL, TRANS_NONE);
			}
		}
	}


	/**
	 * Same layout as the overload above, with cw taken as one tenth of the strip width and ch as
	 * its height.
	 */
	public static void drawBgNumImg(int imgIndex, int num, float x, float y,  int maxLen) {
		int n = 0;
		float cw = Tools.getImage(imgIndex).getWidth()*1.0f/10;
		float ch = Tools.getImage(imgIndex).getHeight();
		while (num >= 10) {
			drawImage(imgIndex, num % 10 * cw, 0, cw, ch, maxLen * cw + x-n*cw, y,
					TL, TRANS_NONE);
			num /= 10;
			n++;
		}
		drawImage(imgIndex, num * cw, 0, cw, ch, maxLen * cw + x -n*cw, y, TL, TRANS_NONE);
		if (maxLen > n) {
			for (int i = 0; i < maxLen - n; i++) {
				drawImage(imgIndex, 0, 0, cw, ch, x + i * cw, y, TL, TRANS_NONE);
			}
		}
	}	
	
	/**
	 * Draws the text four times in backColor, shifted one pixel left, right, up and down, then
	 * once in color on top, which gives an outline.
	 */
	public static void drawShadowString(String str,float x,float y,int backColor,int color,int anchor,float strSize){
		Tools.drawString(str, x-1, y, backColor, anchor, strSize, 5);
		Tools.drawString(str, x+1, y, backColor, anchor, strSize, 5);
		Tools.drawString(str, x, y-1, backColor, anchor, strSize, 5);
		Tools.drawString(str, x, y+1, backColor, anchor, strSize, 5);
		Tools.drawString(str, x,y, color, anchor, strSize, 5);
	}
}
