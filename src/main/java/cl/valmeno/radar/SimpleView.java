/*
 * Draws an isometric diagonal street with bus stops (paraderos) and buses (micros) that scroll
 * along it, and lets the user scroll, fling, zoom and tap bus labels. setParaderos (or
 * setParadero) gives each stop a cumulative pixel position, and setMicros must come after it,
 * because ordenarMicros places each bus upstream of the stop whose code it carries. ordenarMicros
 * then splits close buses into two rows and spaces out their labels. onDraw turns each position
 * plus the shared scrollValue into blocks of BPM pixels and then into diagonal screen coordinates.
 * Gestures change scrollValue only through actualizarScroll or the Scroller, and both stay between
 * -maxScroll and -minScroll.
 */
package cl.valmeno.radar;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.widget.Scroller;

import cl.valmeno.transantiago.radar.R;
import cl.valmeno.transantiago.radar.VistaResultados;
import cl.valmeno.transantiago.radar.dto.DistanciaMicro;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.utils.OrdenadorMicros;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SimpleView extends View {
	
	/**
	 * Pixels of position per isometric block: a position of 400 is 8 blocks along the diagonal.
	 */
	private static final float BPM = 50.0f;
	private static final float RATIO = 1.0f;
	/**
	 * Distance used for a stop whose calculated distance is -1, so that it still gets a gap from
	 * the previous stop.
	 */
	private static final int MIN_DIST = 500;

	/**
	 * Offset added to every stop, bus and label position when drawing; it is kept in the range
	 * from -maxScroll to -minScroll.
	 */
	private float scrollValue;
	protected float fontHeight = 1;
	
	/**
	 * Set by setParadero; in this mode setMicros moves the single stop according to the farthest
	 * bus before placing buses.
	 */
	private boolean vistaParadero;
	
	Paint paint = new Paint();
	private List<Paradero> paraderos; 
	private List<Micro> micros;
	
	private Micro microSeleccionada;
	protected Bitmap microsImg;
	/**
	 * View width and height in pixels, set by both onMeasure and onSizeChanged; they are 0 until
	 * the first measure, which affects scroll limits computed earlier.
	 */
	int miW, miH;
	private float minScroll;
	private float maxScroll;
	/**
	 * Block column of stop sprites when the diagonal offset is zero.
	 */
	private static final float X_PARADA = 19.5f;
	/**
	 * Block offsets of bus sprites, indexed by row (0 or 1) and then by model (0 to 3); row 1 sits
	 * further right and lower.
	 */
	private static final float[][] X_MICRO = {{19.0f, 20.1f, 21f, 20.1f},{20.5f, 21.6f, 22.7f, 21.6f}};
	private static final float[][] Y_MICRO = {{0.7f, 0.9f, 0.7f, 0.9f},{1.5f, 1.566666666f, 1.7f, 1.566666666f}};	
	RectF rect;
	
	
	/**
	 * Set here but not read by any method in this class.
	 */
	RectF selectRect;
	Map<String,Sprite> sprites;
	private GestureDetector mGestureDetector;
	
	private ScaleGestureDetector mScaleDetector;
	/**
	 * Zoom level, kept between 1 and 5 by ScaleListener; onDraw and onSingleTapUp derive block
	 * size and horizontal offset from it.
	 */
	private float mScaleFactor;
	private Scroller mScroller;
	/**
	 * Only written and read through setInicializada and isInicializada.
	 */
	private boolean inicializada;
	
	public SimpleView(Context context) {
	    super(context);
	    init(context);
	}

	public SimpleView(Context context, AttributeSet attrs) { 
	    super(context, attrs);
	    init(context);
	}
	
	/** @return Posicion del paradero en px, o -1 si no se encuentra **/
	public int getPosicionParadero(String codParadero) {
		// Linear search by stop code; the first stop with a matching code wins.
		for (Paradero p : paraderos) 
			if (p.getCodigo().equals(codParadero))
				return p.getPosicion();
		return -1;
	}

	/** Marca la vista como inicializada **/
	public void setInicializada(boolean inicializada) {
		this.inicializada = inicializada;
	}

	/** @return True si la vista esta marcada como inicializada **/
	public boolean isInicializada() {
		return inicializada;
	}

	public void setParadero(Paradero parada) {
		// Replaces any stop list with a one-element list and switches to single-stop mode;
		// positions are only computed later in setMicros.
		paraderos = new ArrayList<Paradero>();
		paraderos.add(parada);
		vistaParadero = true;
	}
    
    public void setParaderos(List<Paradero> paraderos) {
    	this.paraderos = paraderos;
    	calcularPosicionesParaderos(paraderos);
    }

	private void calcularPosicionesParaderos(List<Paradero> paraderos) {
    	// pos sums scaled gaps and unPos sums raw distances. Example with fontHeight 20 and
    	// distances -1 then 900: escalar(500)=335 and escalar(900)=450, so the positions are 335
    	// and 785, and the raw values are 500 and 1400.
    	float pos = 0;
    	float unPos = 0;
    	for (Paradero paradero : paraderos) {
    		if (paradero.getDistanciaCalculada() == -1) {
    			pos+=escalar(MIN_DIST);
        		unPos+=MIN_DIST;
    		} else {
    			pos+=escalar(paradero.getDistanciaCalculada());
    			unPos+=paradero.getDistanciaCalculada();
    		}	
    		paradero.setPosicion((int)pos);
    		paradero.setPosicionSinEscalar((int)unPos);
		}
        // Lets the last stop scroll up to half the view height; uses the current miH, which is 0
        // before layout.
        maxScroll = pos - miH/2;
	}

	public void setMicros(List<Micro> micros) {
    	this.micros = micros;
    	if (vistaParadero) {
    		int maxD = 0;
    		for (Micro m : micros)
    			if (m.distancia > maxD)
    				maxD = m.distancia;
			// The offset passed is the largest bus distance plus 1000, so that in single-stop mode
			// the stop is placed beyond the farthest bus before the positions are recomputed.
			paraderos.get(0).addPosicion(maxD + 1000);
			calcularPosicionesParaderos(paraderos);
    	}
    	ordenarMicros(micros);
    	// After sorting, the first bus has the smallest position, so minScroll lets it come down
    	// to three quarters of the view height.
    	if (micros != null && micros.size() >0)
    		minScroll = micros.get(0).getPosicion() - miH*3/4;
    	else 
    		minScroll = 0;
    }

    private void init(Context context) {
        mScaleFactor = 2.5f;
        // The isometric sprite sheet is 52 tiles wide; every sprite below is cut from it in tile
        // units.
        microsImg = (( BitmapDrawable ) getContext().getResources().getDrawable(R.drawable.isometrico)).getBitmap();
        Log.d("SimpleView","img = " + microsImg.getWidth() + " " + microsImg.getHeight());
        
        int tileSize = microsImg.getWidth() / 52;
        // Cargamos todos los sprites del bitmap
        sprites = new HashMap<String,Sprite>();
        
		// Each Sprite takes the tile size, then the column and row of its top-left tile, then its
		// width and height in tiles; bounds is used as the source rectangle and size as the width
		// and height in blocks.
		Sprite sp = new Sprite(tileSize, 0, 0, 22,  10);  sprites.put("calle",sp);
		sp = new Sprite(tileSize, 0, 0,  1,  1);  sprites.put("fondo",sp);
		// Keys have the form "g k" with k from 0 to 7. Groups 0, 1 and 2 take even k from one
		// column and odd k from the next, stepping down one sprite height per i. Group 3 maps all
		// eight keys to the same 5x5 cell.
		for(int i=0; i<4; i++) {
			sp = new Sprite(tileSize, 22, i * 6,  6,  6); sprites.put("0 "+i*2,sp);
			sp = new Sprite(tileSize, 28, i * 6,  6,  6); sprites.put("0 "+(i*2+1),sp);
			sp = new Sprite(tileSize, 34, i * 5,  5,  5); sprites.put("1 "+i*2,sp);
			sp = new Sprite(tileSize, 39, i * 5,  5,  5); sprites.put("1 "+(i*2+1),sp);
			sp = new Sprite(tileSize, 44, i * 4,  4,  4); sprites.put("2 "+i*2,sp);
			sp = new Sprite(tileSize, 48, i * 4,  4,  4); sprites.put("2 "+(i*2+1),sp);
			sp = new Sprite(tileSize, 34, 20,  5,  5); sprites.put("3 "+i*2,sp);
			sprites.put("3 "+(i*2+1),sp);
		}
		sp = new Sprite(tileSize, 44, 16,  4,  4); sprites.put("parada",sp);
		
        // The initial size does not matter, because every draw call sets rect before using it.
        rect = new RectF(0,0,704,320);
        
        selectRect = new RectF();  
        
        
        // Create our ScaleGestureDetector
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener());
        mGestureDetector = new GestureDetector(context, new GestureListener());
        mScroller = new Scroller(context);
        
        Typeface fontTS = Typeface.createFromAsset(getContext().getAssets(), "fonts/TSInfReg.otf");
    	paint.setTypeface(fontTS);
    	paint.setTextSize(getContext().getResources().getDimension(R.dimen.micro_view_font_size));
    	// Line height of the configured font; escalar and all label layouts scale with it, so it
    	// must be set before stop positions are computed.
    	fontHeight = (-paint.ascent()+paint.descent());
    }

	/** Escala la distancia a px segun el alto de la fuente **/
	protected int escalar(int dist) {
		// Distance is scaled by its square root, so that far stops stay reachable. Example: dist
		// 400 and fontHeight 20 give 3*20*20/4 = 300 px.
		return (int)(3.0 * Math.sqrt(dist) * fontHeight / (4.0));
	}

	@Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Let the ScaleGestureDetector inspect all events.
        mScaleDetector.onTouchEvent(ev);
        mGestureDetector.onTouchEvent(ev);
        // Returning true keeps this view receiving the rest of the gesture stream, so that scroll
        // and fling can be detected.
        return true;
    }	
	
	@Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		miW = w;
		miH = h;
	}

	@Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Takes whatever size the parent specifies, ignoring the mode.
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		miW = width;
		miH = height;
		setMeasuredDimension(width, height);
	}

	@Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        
		// A red fill, then the "fondo" tile stretched over the whole view.
		paint.setColor(Color.rgb(200, 0, 0));
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRect(0, 0,  miW, miH, paint);
		
        rect.set(0,0,miW,miH); 
        canvas.drawBitmap(microsImg, sprites.get("fondo").bounds, rect, paint); 
        
        // Fewer blocks fit across as zoom grows. At scale 2.5 and miW 1100 the divisor is 27.5, so
        // blockSize is 40 px; at scale 1 it is miW/32.
        float blockSize = miW / (32.0f - 3 * (mScaleFactor - 1)) ;
        // Zero at the default zoom of 2.5, and negative above it, which shifts the whole scene
        // left; at scale 5 with miW 1100, ox = -55*8.25 = -453.75.
        float ox = -blockSize * (3.3f * (mScaleFactor-2.5f));
        Sprite sp = sprites.get("calle");
        float xs = sp.size.x * blockSize;
        float ys = sp.size.y * blockSize;
        float dy = 1.0f * blockSize;
        
        // Four street tiles, each placed ys-dy further down and ys-dy further left, so that
        // consecutive tiles overlap by one block and form a continuous diagonal.
        rect.set(ox+ys,0,ox+xs+ys,ys);
        canvas.drawBitmap(microsImg, sp.bounds, rect, paint);
        rect.set(0 + ox + dy,ys-dy,ox+xs+dy,2*ys-dy);
        canvas.drawBitmap(microsImg, sp.bounds, rect, paint); 
        rect.set(ox-ys+2*dy,2*ys-2*dy,ox+xs-ys+2*dy,3*ys-2*dy);
        canvas.drawBitmap(microsImg, sp.bounds, rect, paint);
        rect.set(ox-2*ys+3*dy,3*ys-3*dy,ox+xs-2*ys+3*dy,4*ys-3*dy);
        canvas.drawBitmap(microsImg, sp.bounds, rect, paint);
        
        sp = sprites.get("parada");
        xs = sp.size.x * blockSize;
        ys = sp.size.y * blockSize;
        float textSize = paint.getTextSize();
        
        float scrollValue = this.scrollValue;
        // Dibuja paraderos
        if (paraderos!=null)
        for (Paradero paradero : paraderos) {
        	// One block of travel moves the stop one block down and one block left, following the
        	// street. Example: pos 400 with a sprite 4 blocks tall gives blocks 8, px = 15.5
        	// blocks and py = 4 blocks.
        	float pos = scrollValue + paradero.getPosicion();
            float blocks = 1.0f*pos/BPM/RATIO;
            float px = (X_PARADA-(blocks-sp.size.y)) * blockSize;
            float py = (1.0f*(blocks-sp.size.y)) * blockSize;
        	
            paint.setColor(Color.WHITE);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(blockSize/4);
            rect.set(ox+px,py,ox+px+xs,py+ys);
            canvas.drawBitmap(microsImg, sp.bounds, rect, paint);
            
            float leftBorder = 10.5f;
            // The name box spans 15 font heights, starting 11 to the left of the sprite, and sits
            // 4 font heights above it; the code is right-aligned near its right edge.
            rect.set(ox+px-(0.5f+leftBorder)*fontHeight,py-4*fontHeight,ox+px+4*fontHeight,py-0*fontHeight);
            paint.setColor(Color.GRAY);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(fontHeight / 4);
            canvas.drawRoundRect(rect, fontHeight / 2, fontHeight / 2, paint);
            paint.setColor(Color.DKGRAY);
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(rect, fontHeight / 2, fontHeight / 2, paint);
            
            paint.setColor(Color.WHITE);
            paint.setTextSize(1.5f * textSize);
            float codWidth = paint.measureText(paradero.getCodigo());
            canvas.drawText(paradero.getCodigo(), ox+px+3.5f*fontHeight-codWidth, py-2.5f*fontHeight, paint);
            
            paint.setTextSize(0.8f * textSize);
            
            String nombre = paradero.getNombre();
            // Names with "/" are split into two lines, skipping the slash and one following
            // character. Example: "A ESQ. / B" prints "A" on the first line and "esq. B" on the
            // second.
            int posCorte = nombre.indexOf("/");
            if (posCorte>=0) {
            	int posEsq = nombre.indexOf(" ESQ. /");
            	if (posEsq>=0) {
            		canvas.drawText(nombre.substring(0,posEsq), ox+px-fontHeight*leftBorder, py-1.5f*fontHeight, paint);
            		if (posCorte+2 < nombre.length())
            			canvas.drawText("esq. "+nombre.substring(posCorte+2), ox+px-fontHeight*leftBorder, py-0.5f*fontHeight, paint);
            	}
            	else {
            		canvas.drawText(nombre.substring(0,posCorte), ox+px-fontHeight*leftBorder, py-1.5f*fontHeight, paint);
            		if (posCorte+2 < nombre.length())
            			canvas.drawText(nombre.substring(posCorte+2), ox+px-fontHeight*leftBorder, py-0.5f*fontHeight, paint);
            	}
            }
            else canvas.drawText(nombre, ox+px-fontHeight*leftBorder, py-1.5f*fontHeight, paint);

            // paint is shared by all drawing, so the base text size is restored after each stop.
            paint.setTextSize(textSize);
		}
		
        if (micros != null) {
        	// Row 0 buses are drawn first, so that row 1 buses and every label are painted over
        	// them.
        	for (Micro micro : micros ) 
        		if (micro.getFila() == 0)
        			dibujarMicro(canvas, micro, blockSize, ox, paint);
        			
        	for (Micro micro : micros ) {
        	    if ( micro.fila == 1)
        	    	dibujarMicro(canvas, micro, blockSize,ox, paint);
        	    
          		dibujarEtiqueta(canvas, micro, blockSize, ox, paint);
        		
        	}
        	
        	// A selected bus is drawn again with its label above a translucent black overlay, so
        	// it stands out from the rest.
        	if (microSeleccionada != null) {   
                rect.set(0,0,miW,miH);
   		        paint.setColor(Color.argb(150, 0, 0,0));
   		        paint.setStyle(Paint.Style.FILL); 
   				canvas.drawRect(rect, paint);   				
   				
   				dibujarMicro(canvas, microSeleccionada, blockSize,ox, paint);
   		        dibujarEtiqueta(canvas, microSeleccionada, blockSize, ox, paint);
        	}
            
        }
        paint.setTextSize(textSize);
        // Each frame advances a running scroll animation; actualizarScroll posts another
        // invalidate, which keeps frames coming until the Scroller finishes.
        if (!mScroller.isFinished()) {
	    	mScroller.computeScrollOffset();
	    	actualizarScroll(mScroller.getCurrY());
	    }
    }

	private void dibujarEtiqueta(Canvas canvas, Micro micro, float blockSize, float ox, Paint paint) {
		// Labels follow getEtiqueta rather than the bus position, so that they can be spread apart
		// without moving the bus sprites.
		float pos = scrollValue + micro.getEtiqueta();
		float blocks = 1.0f*pos/BPM/RATIO;
		// The label is shifted 9 blocks to the right of the stop's diagonal line. onSingleTapUp
		// repeats this geometry for hit-testing, so both must change together.
		float px = (X_PARADA-blocks+9) * blockSize;
		float py = (0+blocks) * blockSize;
		
		
		float leftBorder = 0.0f;
		// The box is 17 font heights wide and spans from 1 to 5 font heights below py, which is
		// the 4 font-height gap passed to OrdenadorMicros.
		rect.set(ox+px+fontHeight*leftBorder,1.0f*fontHeight+py,ox+px+(17.0f+leftBorder)*fontHeight,5*fontHeight+py);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(fontHeight / 4);
		canvas.drawRoundRect(rect,fontHeight / 2,fontHeight / 2,paint); 
		paint.setColor(Color.WHITE);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawRoundRect(rect,fontHeight / 2,fontHeight / 2,paint);
		
		paint.setColor(Color.BLACK);
		paint.setTextSize(2.0f*fontHeight);
		canvas.drawText(micro.recorrido, ox+px + (0.5f+leftBorder) * fontHeight, 3.0f*fontHeight+py, paint);
		paint.setTextSize(1.0f*fontHeight);
		canvas.drawText(micro.patente, ox+px + (1.0f+leftBorder) * fontHeight, 4.25f*fontHeight+py, paint);

		rect.set(ox+px+(0.5f+leftBorder) * fontHeight,3.5f*fontHeight+py,ox+px+(5.0f+leftBorder) * fontHeight,4.5f*fontHeight+py);
		paint.setColor(Color.BLACK);
		paint.setStyle(Paint.Style.STROKE); 
		paint.setStrokeWidth(fontHeight / 8);
		canvas.drawRect(rect, paint);
		
		paint.setTextSize(1.0f*fontHeight);
		paint.setStyle(Paint.Style.FILL);
		canvas.drawText(micro.paradero + " << " + micro.distancia +" mts.", ox+px + (6.0f+leftBorder) * fontHeight, 2.5f*fontHeight+py, paint);
		// The second line uses the first DistanciaMicro entry if one exists; otherwise it shows
		// the bus's own stop code and time.
		if (micro.getDistancias()!=null && micro.getDistancias().size() > 0) {
			DistanciaMicro dist = micro.getDistancias().get(0);
			canvas.drawText(dist.getCodParadero() + " << " + dist.getTiempo() , ox+px + (6.0f+leftBorder) * fontHeight, 3.5f*fontHeight+py, paint);
		}
		else 
			canvas.drawText(micro.paradero + " << " + micro.tiempo , ox+px + (6.0f+leftBorder) * fontHeight, 3.5f*fontHeight+py, paint);

	}

	private void dibujarMicro(Canvas canvas, Micro micro,
			float blockSize, float ox, Paint paint) {
		// The sprite key comes from the bus and must match one of the "g k" keys loaded in init.
		Sprite sp = sprites.get(micro.getSpriteCod());
		
		float xs = sp.size.x * blockSize;
		float ys = sp.size.y * blockSize;
		
		float pos = scrollValue + micro.getPosicion();
		float blocks = 1.0f*pos/BPM/RATIO;// bloques desde 0,0
		// Like stops, buses move one block left and one block down per block of travel, with extra
		// offsets chosen by row and model.
		float px = (X_MICRO[micro.getFila()][micro.getModelo()]-(blocks-sp.size.y)) * blockSize;
    	float py = (Y_MICRO[micro.getFila()][micro.getModelo()]+(blocks-sp.size.y)) * blockSize;

    	rect.set(ox+px,py,ox+px+xs,py+ys);
        canvas.drawBitmap(microsImg, sp.bounds, rect, paint);
        
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.WHITE);
	}

	public void actualizarScroll(float scroll) {
		// Values above -minScroll or below -maxScroll are clamped. Example: minScroll 100 and
		// maxScroll 800 keep scrollValue between -800 and -100.
		scrollValue = scroll;
		if (scrollValue > -minScroll)
			scrollValue = -minScroll;
		if (scrollValue < -maxScroll)
			scrollValue = -maxScroll;
		postInvalidate();
	}

	public void scrollToPos(float pos) {
		mScroller.forceFinished(true); // stop fling
		// Animates scrollValue over 500 ms towards -pos + miH*3/4, so that scrollValue + pos ends
		// at three quarters of the view height; each frame goes through actualizarScroll, which
		// clamps it.
		mScroller.startScroll(0,(int)scrollValue , 0, (int)(-scrollValue-pos + miH*3/4), 500);
	}

    private Activity getActivity() {
        Context context = getContext();
        // Unwraps nested ContextWrapper layers until it finds an Activity; returns null if there
        // is none.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity)context;
            }
            context = ((ContextWrapper)context).getBaseContext();
        }
        return null;
    }
    
    private void ordenarMicros(List<Micro> micros) {
    	for (Micro m : micros) {
    		// A probe stop that carries only the code; indexOf finds a stop only if Paradero
    		// equality matches on that code.
    		Paradero p = new Paradero();
    		p.setCodigo(m.paradero);
    		int pp = paraderos.indexOf(p);
    		if (pp>=0) {
    			// A bus is placed upstream of its stop by its scaled distance. Example: a stop at
    			// 785 and 400 m with fontHeight 20 give position 485. Buses whose stop is not
    			// found keep their previous position.
    			m.setPosicion(paraderos.get(pp).getPosicion() - escalar(m.distancia));
    			m.setPosicionSinEscalar(paraderos.get(pp).getPosicionSinEscalar() - m.distancia);
    		}
    		// Rows and swap counters are reset so that ajustarMicros starts from a single row.
    		m.fila = 0;
    		m.swapCount = 0;
    	}
		Collections.sort(micros, new MicrosPorPosicion());
		
		ajustarMicros(micros);
		
		// Sorted again because ajustarMicros can move positions.
		Collections.sort(micros, new MicrosPorPosicion());
		
		// Ajustar etiquetas
		for (Micro m : micros) m.setEtiqueta(m.getPosicion());
		
		// Labels start at their bus positions and are then spaced at least 4 font heights apart,
		// the height of a label box.
		OrdenadorMicros.ordenarLista(micros, (int)(4.0f*fontHeight));
	}


	private void ajustarMicros(List<Micro> micros) {
		// Repeats full pairwise passes until a pass toggles no row; each pass is quadratic in the
		// number of buses.
		boolean swap = true;
		while (swap) {
			swap = false;
			for (Micro m1 : micros) {
				for (Micro m2 : micros) {
					if (m1!= m2) { 
						float p1 = m1.getPosicion();
						float p2 = m2.getPosicion();
						// d is the gap in scaled pixels and ds the gap in raw metres, taken
						// between the same two buses.
						float d = p2 - p1; // distancia en px
						float ds = m2.getPosicionSinEscalar() - m1.getPosicionSinEscalar(); // distancia sin escala
						if (d > 0) { // micro2 esta más abajo que micro1
							// Buses overlap when the gap is less than three quarters of the lower
							// sprite's height in blocks times BPM. Example: a 6-block sprite gives
							// 225 px.
							float sy = sprites.get(m2.getSpriteCod()).size.y*BPM*3.0f/4; // en px
							if (d < sy && m1.fila==m2.fila) { // se interfieren
								m1.fila = (m1.fila+1)%2;
								m1.swapCount++;
								// On the second toggle the upper bus is moved by 10*ds/d pixels
								// towards smaller positions, which changes the geometry so that
								// the toggling can settle.
								if (m1.swapCount>1) {
									m1.setPosicion((int)(m1.getPosicion() - 10*(ds/d))); // acerca m1 a su paradero
									m1.swapCount=0;
								}
								
								swap = true;
							}
						}
						else if (d < 0) { // micro1 esta más abajo que micro2
							d*=-1;
							float sy = sprites.get(m1.getSpriteCod()).size.y*BPM*3.0f/4;
							if (d < sy && m1.fila==m2.fila) { // se interfieren
								m2.fila = (m2.fila+1)%2;
								m2.swapCount++;
								if (m2.swapCount>1) {
									m2.setPosicion((int)(m2.getPosicion() - 10*(ds/-d))); // acerca m2 a su paradero
									m2.swapCount=0;
								}
								swap = true;
							}
						}
						else { // aqui se topan las micros
							// Buses with equal positions are separated by 1 px, so that later
							// comparisons see a direction.
							m2.setPosicion(m2.getPosicion() +1);
						}
					}
				}
			}
		}
	}
	
	/**
     *   Comparador para ordenar las micros segun su posicion
     */
    class MicrosPorPosicion implements Comparator<Micro> {
        @Override
        public int compare(Micro p1, Micro p2) {
        	 // Ascending by position, which puts the first bus at the top of the list for
        	 // minScroll.
        	 return (p1.getPosicion()>p2.getPosicion()) ? 1 : (p1.getPosicion()<p2.getPosicion()) ? -1 : 0; 
        }
    }
	

	
	class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
	    	// A touch stops any running fling, so that the list can be caught in motion.
	    	mScroller.forceFinished(true); // stop fling 
            return true;
        }
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, 
                float distanceY) {
        	// distanceY is the previous y minus the current y, so dragging down increases
        	// scrollValue.
        	actualizarScroll(scrollValue - distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, 
                float velocityY) {
        	float scale = 2;
        	// Velocity is halved. The bounds match the range used by actualizarScroll, and
        	// postInvalidate starts the onDraw loop that advances the fling.
        	mScroller.fling(0, (int)scrollValue, (int)(velocityX / scale), (int)(velocityY / scale), 0, 0, (int)-maxScroll, (int)-minScroll);
        	postInvalidate();
        	return true;
        }
    
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
        	 // Recomputes the same block size and offset as onDraw, so that hit boxes line up with
        	 // the drawn labels.
        	 float blockSize = miW / (32.0f - 3 * (mScaleFactor - 1)) ;
             float ox = -blockSize * (3.3f * (mScaleFactor-2.5f));
             Micro nuevaMicro = null;
        	if (micros != null) {
        		
        		for (Micro micro : micros) {
        			float pos = scrollValue + micro.getEtiqueta();
        			float blocks = 1.0f*pos/BPM/RATIO;
        			float px = (X_PARADA-blocks+9) * blockSize;
        			float py = (0+blocks) * blockSize;
        			
        			
        			float leftBorder = 0.0f;
        			rect.set(ox+px+fontHeight*leftBorder,1.0f*fontHeight+py,ox+px+(17.0f+leftBorder)*fontHeight,5*fontHeight+py);
        			// When label boxes overlap, the last matching bus in list order wins.
        			if (rect.contains(e.getX(), e.getY())) nuevaMicro = micro;

        		}
        	}
        	
        	// A first tap on a label selects its bus and scrolls to it, a tap on another label
        	// switches the selection, a tap outside clears it, and a second tap on the selected
        	// label opens its details in the host activity.
        	if (microSeleccionada==null) {
        		if (nuevaMicro!=null) {
	        		microSeleccionada = nuevaMicro;
	        		scrollToPos(microSeleccionada.getPosicion());
	        		postInvalidate();
        		}
        	}
        	else  {
        		if (nuevaMicro == null) {
        			microSeleccionada = null; invalidate();
        		}
        		else 
        			if (microSeleccionada != nuevaMicro )  {
	        			microSeleccionada = nuevaMicro;
	                	scrollToPos(microSeleccionada.getPosicion());
	                	postInvalidate();
        			}
        			else {
        				// The host activity is cast to VistaResultados.
        				VistaResultados v = (VistaResultados)getActivity();
        				v.mostrarInfoMicro(nuevaMicro);
        			}
        	}
        	 invalidate();
            return true;
        }

        
    }
	
	
	private class ScaleListener 
	    extends ScaleGestureDetector.SimpleOnScaleGestureListener {
	    @Override
	    public boolean onScale(ScaleGestureDetector detector) {
	        // The gesture's ratio is applied to the current zoom, then clamped between 1 and 5.
	        mScaleFactor *= detector.getScaleFactor();
	        
	        // Don't let the object get too small or too large.
	        mScaleFactor = Math.max(1.0f, Math.min(mScaleFactor, 5.0f));
	        invalidate();
	        return true;
	    }
	}

 
}
