/*
 * Lays out a bus route as a vertical strip. setParaderos gives each stop a cumulative position
 * down the view, and setMicros places each bus above the stop named by its paradero code, in
 * proportion to its remaining distance. onDraw draws stop boxes on the right and bus labels on the
 * left, with lines to the bus icons. Positions are stored unscaled and multiplied by scaleFactor
 * when measuring, drawing and hit-testing. Stops must be set before buses, because bus placement
 * reads the stop list.
 */
package cl.valmeno.transantiago.radar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.VistaPorRecorrido;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.utils.OrdenadorMicros;

import java.util.List;

public class RecorridoView extends MicrosView {
    
	/**
	 * Fallback distance in meters for stops with no usable computed distance; it is also the extra
	 * height left below the last stop.
	 */
	int defaultDist = 200;
	int totalRecorrido;
	
    private List<Paradero> paraderos;
    
    /**
     * Reused lookup key with only its code set, so indexOf finds stops by whatever Paradero.equals
     * compares.
     */
    Paradero paraderoTemplate = new Paradero();
    
    public RecorridoView(Context context) {
        super(context);
    }

    public RecorridoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RecorridoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected Radar getRadar() {
    	return (Radar) ((VistaPorRecorrido) getContext()).getApplication();
    }
    
    @Override
    protected void processTouchEvent(MotionEvent event) {
    	// Only a finished touch selects. Each stop within 25 px vertically and right of the icon
    	// column is passed to the activity in list order, so the last match wins.
    	if(event.getAction() == MotionEvent.ACTION_UP) {
    		if (paraderos != null) {
	    		for (Paradero p: paraderos) {
	    			float pp = scaleFactor * p.getPosicion();
	    			float x = event.getX();
	    			float y= event.getY();
	    			if (posX + iconWidth/2 < x && pp - 25 < y && y < pp + 25 ) {
	    				VistaPorRecorrido actividad = (VistaPorRecorrido) getContext();
		    			actividad.setParaderoSeleccionado(p);
	    			}
	    		}
    		}
	    	if(micros != null) {
				for(Micro m: micros) {
	    			float pm = scaleFactor * m.getEtiqueta();
	    			// Bus labels sit left of the icons, so the hit test uses the label height
	    			// (etiqueta), not the icon position.
	    			if (posX - iconWidth > event.getX() && pm - 25 < event.getY() && event.getY() < pm + 25 ) {
	    				Log.d("RecorridoView", m.toString());
	    				VistaPorRecorrido actividad = (VistaPorRecorrido) getContext();
		    			actividad.setMicroSeleccionada(m);
					}
				}
				return;
			}
    	}
    }
    
    @Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        
        int w = View.MeasureSpec.getSize(widthMeasureSpec);
        // With no route length yet, the view is measured as a square of the offered width.
        if (totalRecorrido == 0) {
        	int h = View.MeasureSpec.getSize(widthMeasureSpec);
        	setMeasuredDimension(w, h);
        } else {
        	// The height covers the whole route plus one default gap below the last stop, in
        	// scaled pixels.
        	setMeasuredDimension(w, (int) (scaleFactor * (totalRecorrido + defaultDist)));
		}
    }

	@Override
    protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (paraderos != null) {
			for(Paradero paradero : paraderos) {
				int dist = paradero.getDistanciaCalculada();
				String sDist = dist + " mts.";
				// A negative distance means unknown, so the text shows "--".
				if (dist < 0) {
					dist = defaultDist;
					sDist = "--";
				}
				int pp = paradero.getPosicion();
				rect.set(posX + iconWidth * 3 / 4, scaleFactor * pp - iconHeight/2, posX + iconWidth * 3 / 4 + iconWidth, scaleFactor * pp + iconHeight/2);
				canvas.drawBitmap(microsImg, microsPos.get("PARADA"), rect, p);
				p.setColor(Color.GRAY);
				rect.set(posX + iconWidth * 1.8f, scaleFactor * pp + fontHeight * -2f, getWidth() - fontHeight * 0.2f, scaleFactor * pp + fontHeight * -1.5f );
				canvas.drawRect(rect, p);
				p.setColor(Color.DKGRAY);
				rect.set(posX + iconWidth * 1.8f, scaleFactor * pp + fontHeight * -1.5f, getWidth() - fontHeight * 0.2f, scaleFactor * pp + fontHeight * 1.9f );
				canvas.drawRect(rect, p);
				p.setColor(Color.WHITE);
				// Names with a slash are split over two lines; substring(posCorte+2) skips the
				// slash and the character after it, so "A / B" gives "A " and "B". For a " ESQ. /"
				// name, that marker is dropped and the second line starts with "esq. ".
				int posCorte = paradero.getNombre().indexOf("/");
				if (posCorte >= 0) {
					int posEsq = paradero.getNombre().indexOf(" ESQ. /");
				    if (posEsq >= 0) {
				    	canvas.drawText(paradero.getNombre().substring(0, posEsq), posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * -0.6f, p);
				    	canvas.drawText("esq. "+ paradero.getNombre().substring(posCorte+2), posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * 0.4f, p);
				    } else {
				    	canvas.drawText(paradero.getNombre().substring(0, posCorte), posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * -0.6f, p);
				    	canvas.drawText(paradero.getNombre().substring(posCorte+2), posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * 0.4f, p);
					}
					canvas.drawText(sDist, posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * 1.4f, p);
				} else {
					canvas.drawText(paradero.getNombre(), posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * -0.6f, p);
					canvas.drawText(sDist, posX + iconWidth * 1.9f, scaleFactor * pp + fontHeight * 1.4f, p);
				}
				// The code is drawn 1.2 times larger and right-aligned; the text size is restored
				// afterwards so later text keeps the base size.
				float textSize = p.getTextSize();
				p.setTextSize(1.2f * p.getTextSize());
				float codWidth = p.measureText(paradero.getCodigo());
				canvas.drawText(paradero.getCodigo(), getWidth() - fontHeight * 0.3f - codWidth, scaleFactor * pp + fontHeight *1.6f, p);
				p.setTextSize(textSize);
			}
		}

		if (micros != null) {
			for(Micro m: micros) {
				int pm = m.getEtiqueta();
				p.setColor(Color.BLACK);
				rect.set(iconWidth/15 , scaleFactor * pm - fontHeight * 1.2f, posX - iconWidth * 3 / 4, scaleFactor * pm + fontHeight * 1.4f);
				canvas.drawRoundRect(rect, iconWidth/8, iconWidth/8, p);
				// The connector runs from the label's right edge at label height to the icon at
				// the bus's actual position.
				canvas.drawLine(posX - iconWidth * 3 / 4, scaleFactor * pm, posX, scaleFactor * m.getPosicion(), p);
				p.setColor(Color.WHITE);
				float textSize = p.getTextSize();
				p.setTextSize(1.4f * p.getTextSize());
				canvas.drawText(m.recorrido, iconWidth/10, scaleFactor * pm, p);
				p.setTextSize(textSize);
				canvas.drawText(m.distancia + " mts.", iconWidth/10, scaleFactor * pm + fontHeight, p);
			}
			// Icons are drawn in a second pass so they sit over every connector line; the sprite
			// is chosen by the first character of the route name.
			for(Micro m: micros) {
				int pm = m.getPosicion();
				rect.set(posX - iconWidth/2, scaleFactor * pm - iconHeight/2, posX + iconWidth/2, scaleFactor * pm + iconHeight/2);
				canvas.drawBitmap(microsImg, microsPos.get(m.recorrido.substring(0,1)), rect, p);
			}
		}
	}

	public List<Paradero> getParaderos() {
		return paraderos;
	}

	public void setParaderos(List<Paradero> paraderos) {
		this.paraderos = paraderos;
		// Recomputed here because both stop positions and route length come from this list.
		totalRecorrido = getRecorridoLength();
	}

	private void getPosicionMicros() {
		for (Micro m: getMicros()) {
			paraderoTemplate.setCodigo(m.paradero);
			// Buses whose stop code is not in the list keep their previous position.
			int pp = paraderos.indexOf(paraderoTemplate);
			if (pp >= 0) {
				Paradero paradero = paraderos.get(pp);
				int ppo = paradero.getDistanciaCalculada();
				// Zero is replaced too, which keeps the division below from dividing by zero.
				if (ppo <= 0) {
					ppo = defaultDist;
				}
				// This uses integer math, multiplying before dividing: with escalar(ppo) of 200,
				// ppo 400 and a bus 100 m away, the bus sits 200*100/400 = 50 units above its
				// stop.
				int pm = paradero.getPosicion() - escalar(ppo) * m.distancia / ppo;
				m.setPosicion(pm);
			}
		}
	}
	
	@Override
	public void setMicros(List<Micro> micros) {
		super.setMicros(micros);
		// Positions are assigned before the OrdenadorMicros calls so that sorting sees them.
		getPosicionMicros();
		OrdenadorMicros.ordenarMicros(micros);
		OrdenadorMicros.ordenarLista(micros, (int)(3 * fontHeight));
	}

	/**
	 * Each stop's position is the running sum of scaled gaps, so the first stop sits one gap down,
	 * not at zero. For example, raw gaps 100, unknown and 50 give escalar(100), then plus
	 * escalar(200), then plus escalar(50).
	 */
	private int getRecorridoLength() {
		int result = 0;
		if (paraderos != null) {
			for (Paradero p: paraderos) {
				int dist = p.getDistanciaCalculada();
				if (dist < 0)
					dist = defaultDist;
				dist = escalar(dist);
				result += dist;
				p.setPosicion(result);
			}
		}
		return result;
	}
	
	public int getPosicionParadero(String paradero) {
		for (Paradero p : paraderos) {
			if (p.getCodigo().equals(paradero)) {
				// Returns the stop's pixel offset at the current zoom, or 0 when no code matches.
				return (int) (p.getPosicion() * getScaleFactor());
			}
		}
		return 0;
	}
	
}
