/*
 * Zooms a MicrosView in fixed 5% steps per pinch event, whatever the finger movement, clamped
 * between 0.5 and 2.0.
 */
package cl.valmeno.transantiago.radar.views;

import android.view.ScaleGestureDetector;

public class ViewScalingListener 
extends ScaleGestureDetector.SimpleOnScaleGestureListener {

	MicrosView parent;
	
	public ViewScalingListener(MicrosView parent) {
		super();
		this.parent = parent;
	}

	@Override
	public boolean onScale(ScaleGestureDetector detector) {
		float scaleFactor = parent.getScaleFactor();
        // A factor of exactly 1 leaves zoom unchanged; zooming in from 1.95 gives 2.0475, which
        // the clamp cuts to 2.0.
        if (detector.getScaleFactor() > 1) {
        	scaleFactor = (float) (scaleFactor * 1.05);
        } else if (detector.getScaleFactor() < 1) {
        	scaleFactor = (float) (scaleFactor * .95);
        }
		 
        // don't let the object get too small or too large.
        scaleFactor = Math.max(0.5f, Math.min(scaleFactor, 2.0f));
        
        parent.setScaleFactor(scaleFactor);
        return true;
	}
	
}
