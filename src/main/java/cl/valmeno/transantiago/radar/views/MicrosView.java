/*
 * Abstract base for a view that draws buses along a vertical track. It sets up one shared Paint
 * with a custom font and slices a single sprite sheet into source rectangles keyed by route
 * character or "PARADA". onDraw paints the background, a grey band and a dashed white track;
 * subclasses call super.onDraw and draw on top of it. Subclasses supply touch handling and the
 * Radar application. Pinch gestures go to a ScaleGestureDetector whose listener receives this
 * view, and setScaleFactor requests a new layout so subclasses can size themselves by the factor.
 */
package cl.valmeno.transantiago.radar.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import cl.valmeno.transantiago.radar.R;
import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.dto.Micro;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class MicrosView extends View {
	protected Paint p;
	protected List<Micro> micros;
	/**
	 * Source rectangles inside microsImg, keyed by the first character of a route or by "PARADA".
	 */
	protected Map<String, Rect> microsPos;
	protected Map<String, Bitmap> microsImgMap;
	protected int iconWidth, iconHeight;
	protected Bitmap microsImg;
	protected float scaleFactor = 1.f;
	protected float fontHeight = 1;
	private ScaleGestureDetector scaleDetector;
	protected RectF rect;
	private boolean inicializada;
	
	protected DashPathEffect dash;
	protected Path line;
	protected float posX;
	
	
	protected abstract void processTouchEvent(MotionEvent event);
    protected abstract Radar getRadar();

	public MicrosView(Context context) {
		super(context);
		init();
		configureScaleListeners(context);
	}

	public MicrosView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		configureScaleListeners(context);
	}

	public MicrosView(Context context, AttributeSet attributes, int i) {
		super(context, attributes, i);
		init();
		configureScaleListeners(context);
	}
	
	private void init(){
		p = new Paint();
		p.setStyle(Paint.Style.FILL);
		p.setTextSize(getContext().getResources().getDimension(R.dimen.micro_view_font_size));
		Typeface fontTS = Typeface.createFromAsset(getContext().getAssets(), "fonts/TSInfReg.otf");
		p.setTypeface(fontTS);

		// ascent is negative, so this is the full line height; it serves as the unit for dashes,
		// spacing and escalar.
		fontHeight = -p.ascent() + p.descent();
		
		rect = new RectF();
		microsImg = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.micros_vector3)).getBitmap();
		int mw = microsImg.getWidth();
		int mh = microsImg.getHeight();
		
		// The sheet is read as two columns by nine rows: a 200x450 sheet gives 100x50 cells.
		int w = mw/2;
		int h = mh/9;
		
		int x = 0, y = 0;
		microsPos = new HashMap<String, Rect>();
		// The left column holds B to J from top to bottom.
		microsPos.put("B", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("C", new Rect(x, y, x + w, y + h));
		y += h;

		microsPos.put("D", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("E", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("F", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("G", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("H", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("I", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("J", new Rect(x, y, x + w, y + h));
		
		// The right column holds 1 to 5, then PARADA, then 7.
		x = w;
		y = 0;
		microsPos.put("1", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("2", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("3", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("4", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("5", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("PARADA", new Rect(x, y, x + w, y + h));
		y += h;
		
		microsPos.put("7", new Rect(x, y, x + w, y + h));

		// Icons are drawn at half a cell in each dimension: a 100x50 cell gives 50x25.
		iconWidth = w*2/4;
		iconHeight = h*2/4;
				
		// The dash and the gap are each one line height long.
		dash = new DashPathEffect(new float[]{fontHeight, fontHeight}, 0);

		line = new Path();
	}
	
	private void configureScaleListeners(Context context){
		
		scaleDetector = new ScaleGestureDetector(context, new ViewScalingListener(this));
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		processTouchEvent(event);
		// The subclass sees each event before the scale detector; returning true keeps the whole
		// gesture stream coming to this view.
		scaleDetector.onTouchEvent(event);
		return true;
	}

	public List<Micro> getMicros() {
		return micros;
	}

	public void setMicros(List<Micro> micros) {
		this.micros = micros;
	}

	protected int escalar(int dist){
		// Square root compression: with fontHeight 40, distance 400 maps to 3*20*40/4 = 600 and
		// distance 100 maps to 300, so far buses crowd less. The result is truncated to int.
		return (int)(3*Math.sqrt(dist)*fontHeight/4);
	}

	public float getScaleFactor() {
		return scaleFactor;
	}

	public void setScaleFactor(float scaleFactor) {
		this.scaleFactor = scaleFactor;
		requestLayout();
	}

	public boolean isInicializada() {
		return inicializada;
	}

	public void setInicializada(boolean inicializada) {
		this.inicializada = inicializada;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		p.setStyle(Paint.Style.FILL);
		p.setColor(Color.rgb(213, 226, 194));
		canvas.drawRect(0, 0, getWidth(), getHeight(), p);

		// The track sits at 30% of the width, and the grey band reaches just past it.
		posX = 0.3F*getWidth();

		p.setColor(Color.rgb(200, 200, 200));
		canvas.drawRect(0, 0, posX + iconWidth*3/4, getHeight(), p);
		
		p.setColor(Color.WHITE);
		p.setStyle(Paint.Style.STROKE);
		float sw = p.getStrokeWidth();
		p.setStrokeWidth(iconWidth/10);
		p.setPathEffect(dash);

		int h = getHeight();
		// l is an int, so each float step is truncated. Segments are 1000 pixels long, separated
		// by a fontHeight gap.
		for (int l = 0; l < h; l += 1000.0F + fontHeight){

			line.reset();
			line.moveTo(posX, l);
			line.lineTo(posX, l + 1000);
			canvas.drawPath(line, p);
		}
		// Restores the fill style, the stroke width and no path effect, so subclasses start from a
		// plain paint.
		p.setStyle(Paint.Style.FILL);
		p.setStrokeWidth(sw);
		p.setPathEffect(null);
		p.setColor(Color.BLUE);
	}
	
	
}
