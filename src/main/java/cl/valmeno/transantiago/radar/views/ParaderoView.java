/*
 * Draws one stop and the buses approaching it on the MicrosView track. setMicros derives the total
 * height from the farthest distance and places each bus at totalDistancia minus its scaled
 * distance minus margen, so nearer buses sit lower. It then sorts the buses by position and
 * spreads their label values at least three line heights apart. onMeasure sets the height to that
 * total times scaleFactor. onDraw paints the stop sign near the bottom and a label box on the left
 * for each bus, with a leader line to its icon on the track.
 */
package cl.valmeno.transantiago.radar.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.MotionEvent;

import cl.valmeno.transantiago.radar.Radar;
import cl.valmeno.transantiago.radar.VistaPorParadero;
import cl.valmeno.transantiago.radar.dto.Micro;
import cl.valmeno.transantiago.radar.dto.Paradero;
import cl.valmeno.transantiago.radar.utils.OrdenadorMicros;

import java.util.List;

public class ParaderoView extends MicrosView {
	
	private Paradero paradero;
	/**
	 * Unscaled content height; it stays zero until setMicros runs.
	 */
	int totalDistancia;
	/**
	 * Padding above the farthest bus and below the stop.
	 */
	int margen = 50;

	public ParaderoView(Context context) {
		super(context);
	}

	public ParaderoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ParaderoView(Context context, AttributeSet attributes, int i) {
		super(context, attributes, i);
	}

	protected Radar getRadar(){
		return (Radar)( (VistaPorParadero)getContext() ).getApplication();
	}

	@Override
	protected void processTouchEvent(MotionEvent event) { }

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		int width = MeasureSpec.getSize(widthMeasureSpec);

		if (totalDistancia == 0){
			// With no buses measured yet, the height is taken from the width spec, which gives a
			// square view.
			int height = MeasureSpec.getSize(widthMeasureSpec);
			setMeasuredDimension(width, height);
		}
		else{
			setMeasuredDimension(width, (int)( totalDistancia*scaleFactor ));
		}
		
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		
		super.onDraw(canvas);
		
		if (paradero != null){
			
			// This is the same spot a bus at distance 0 would take, since escalar(0) is 0.
			int posicion = totalDistancia - margen;
			
			rect.set(posX + iconWidth*3/4, posicion*scaleFactor - iconHeight/2,
					posX + iconWidth*3/4 + iconWidth,
					posicion*scaleFactor + iconHeight/2);
			canvas.drawBitmap(microsImg, microsPos.get("PARADA"), rect, p);

			p.setColor(Color.GRAY);
			rect.set(posX + iconWidth*1.8F , posicion*scaleFactor + fontHeight*-2,
					getWidth() - fontHeight*0.2F, posicion*scaleFactor + fontHeight*-1.5F);
			canvas.drawRect(rect, p);
			
			p.setColor(Color.DKGRAY);
			rect.set(posX + iconWidth*1.8F , posicion*scaleFactor + fontHeight*-1.5F,
					getWidth() - fontHeight*0.2F, posicion*scaleFactor + fontHeight*1.9F);
			canvas.drawRect(rect, p);
			
			p.setColor(Color.WHITE);
			// Names are split at "/" into two lines. For "A ESQ. / B" the lines are "A" and "esq.
			// B"; the +2 skips the slash and the character after it.
			int posCorte = paradero.getNombre().indexOf("/");
			if (posCorte >= 0){
				int posEsq = paradero.getNombre().indexOf(" ESQ. /");
				if (posEsq >= 0){
					canvas.drawText(
							paradero.getNombre().substring(0, posEsq), 
							posX + iconWidth*1.9F, 
							posicion*scaleFactor + fontHeight*-0.6F, p);
					canvas.drawText("esq. " + paradero.getNombre().substring(posCorte + 2), posX + iconWidth*1.9F, 
							posicion*scaleFactor + fontHeight*0.4F, p);
				}
				else{
					canvas.drawText(
							paradero.getNombre().substring(0, posCorte), 
							posX + iconWidth*1.9F, 
							posicion*scaleFactor + fontHeight*-0.6F, p);
					canvas.drawText(paradero.getNombre().substring(posCorte + 2), posX + iconWidth*1.9F, 
							posicion*scaleFactor + fontHeight*0.4F, p);					
				}
			}
			else{
				canvas.drawText(
						paradero.getNombre(), 
						posX + iconWidth*1.9F, 
						posicion*scaleFactor + fontHeight*-0.6F, p);
			}
			
			// The stop code is drawn right-aligned at 1.2 times the text size, and the size is
			// restored afterwards.
			float textSize = p.getTextSize();
			p.setTextSize(1.2F*textSize);
			float codWidth = p.measureText(paradero.getCodigo());
			canvas.drawText(paradero.getCodigo(), getWidth() - fontHeight*0.3F - codWidth, 
					posicion*scaleFactor + fontHeight*1.6F, p);
			p.setTextSize(textSize);
			
		}
		
		if (micros != null){
			//Dibuja las etiquetas de los micros
			for (Micro micro : micros){
				int pm = micro.getEtiqueta();

				p.setColor(Color.BLACK);
				// The box spans about 2.6 line heights around the label value. That is why
				// setMicros spaces labels 3 line heights apart. The leader line runs from the box
				// edge to the bus's real position on the track.
				rect.set(iconWidth/15, pm*scaleFactor - fontHeight*1.2F, posX - iconWidth*3/4, pm*scaleFactor + 1.4F*fontHeight);
				canvas.drawRoundRect(rect, iconWidth/8, iconWidth/8, p);

				canvas.drawLine(posX - iconWidth*3/4, pm*scaleFactor, posX, micro.getPosicion()*scaleFactor, p);
				p.setColor(Color.WHITE);
				
				float textSize = p.getTextSize();
				p.setTextSize(1.4F*textSize);
				// The route is drawn at 1.4 times the text size, with the distance on the next
				// line at normal size.
				canvas.drawText(micro.recorrido, iconWidth/10, pm*scaleFactor, p);
				p.setTextSize(textSize);
				canvas.drawText(micro.distancia + " mts.", iconWidth/10, pm*scaleFactor + fontHeight, p);
			}
			//Dibujar el micro real
			for (Micro micro : micros){
				int pm = micro.getPosicion();
				rect.set(posX - iconWidth/2, pm*scaleFactor - iconHeight/2,
						posX + iconWidth/2,
						pm*scaleFactor + iconHeight/2);
				canvas.drawBitmap(microsImg, microsPos.get(micro.recorrido.substring(0, 1)), rect, p);
			}
		}
		
	}



	public Paradero getParadero() {
		return paradero;
	}

	public void setParadero(Paradero paradero) {
		this.paradero = paradero;
	}
	
	private void getPosicionMicros(){
		for (Micro micro : getMicros()){
			// With fontHeight 40 and distances 100 and 400, totalDistancia is 600+100 = 700. The
			// far bus lands at 700-600-50 = 50 and the near one at 700-300-50 = 350; the stop is
			// at 650.
			int pm = totalDistancia - escalar(micro.distancia) - margen;
			micro.setPosicion(pm);
		}
	}

	public void setMicros(List<Micro> micros) {
		super.setMicros(micros);
		
		// The order matters: positions need totalDistancia, and the label spacing needs the list
		// sorted by position.
		totalDistancia = calculateDistancia() ;
		getPosicionMicros();
		OrdenadorMicros.ordenarMicros(micros);
		OrdenadorMicros.ordenarLista(micros, (int)(3*fontHeight));
	}

	private int calculateDistancia(){
		
		int maxDist = 0;
		if (micros != null){
			for (Micro micro : micros){
				if (micro.distancia > maxDist)maxDist = micro.distancia;
			}
		}
		// With no buses this is 2*margen, but onMeasure only uses it when it is nonzero.
		return escalar(maxDist) + margen*2;
	}

}
