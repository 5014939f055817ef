/*
 * Shows a dialog with four bus sprites cut from one sprite sheet, a list of times and radio
 * buttons for choosing a bus model. It reads the arguments "marca", "tiempos" and "modelo". On
 * confirm, it passes the chosen model index to the host activity, which must be a VistaResultados,
 * and closes. With nothing chosen, it shows a toast instead.
 */
package cl.valmeno.transantiago.radar;

import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Toast;

public class InfoDialog extends DialogFragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.info_dialog, null);
		
		Bitmap microsImg = ((BitmapDrawable) getContext().getResources().getDrawable(R.drawable.isometrico)).getBitmap();
		// The sheet is treated as 52 tiles wide, so a 1040 px image gives tileSize 20.
		int tileSize = microsImg.getWidth() / 52;
		
		int marca = getArguments().getInt("marca");
		// Takes a 6x6 tile frame at column 22 for an even marca or 28 for an odd one, and row 6
		// times marca/2 rounded down. For marca 3 that is column 28, row 6. The frame is then
		// scaled to 3x3 tiles.
		Bitmap newBitmap = Bitmap.createBitmap(microsImg, (22 + (marca % 2) * 6) * tileSize, (6 * ((marca - (marca % 2))/2)) * tileSize, 6 * tileSize, 6 * tileSize, null, false);
		newBitmap = Bitmap.createScaledBitmap(newBitmap, tileSize * 3, tileSize * 3, false);
		ImageView iv = (ImageView) v.findViewById(R.id.modelo1);
		// CENTER shows the scaled bitmap at its pixel size without stretching it.
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageBitmap(newBitmap);
		
		// -- Micro tipo mediana
		newBitmap = Bitmap.createBitmap(microsImg, (34 + (marca % 2) * 5) * tileSize, (5 * ((marca - (marca % 2))/2)) * tileSize, 5 * tileSize, 5 * tileSize, null, false);
		// The crop above uses 5x5 frames at column 34 or 39 and rows in steps of 5. The int cast
		// truncates 2.5 tiles, so tileSize 15 gives 37 px.
		newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) (2.5f * tileSize), (int) (2.5f * tileSize), false);
		iv = (ImageView) v.findViewById(R.id.modelo2);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageBitmap(newBitmap);
		
		// -- Micro tipo pequena
		newBitmap = Bitmap.createBitmap(microsImg, (44 + (marca % 2) * 4) * tileSize, (4 * ((marca - (marca % 2))/2)) * tileSize, 4 * tileSize, 4 * tileSize, null, false);
		// The crop above uses 4x4 frames at column 44 or 48 and rows in steps of 4, scaled to half
		// size.
		newBitmap = Bitmap.createScaledBitmap(newBitmap, tileSize * 2, tileSize * 2, false);
		iv = (ImageView) v.findViewById(R.id.modelo3);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageBitmap(newBitmap);
		
		// -- Micro tipo tracaleo
		newBitmap = Bitmap.createBitmap(microsImg, 34 * tileSize, 20 * tileSize, 5 * tileSize, 5 * tileSize, null, false);
		// The frame above sits at a fixed column 34 and row 20, so marca does not affect it.
		newBitmap = Bitmap.createScaledBitmap(newBitmap, (int) (2.5f * tileSize), (int) (2.5f * tileSize), false);
		iv = (ImageView) v.findViewById(R.id.modelo4);
		iv.setScaleType(ImageView.ScaleType.CENTER);
		iv.setImageBitmap(newBitmap);
		
		ListView lv = (ListView) v.findViewById(R.id.listaTiempos);
		ArrayAdapter<String> adaptador = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, getArguments().getStringArrayList("tiempos"));
		lv.setAdapter(adaptador);
		
		final RadioGroup radioGroup = (RadioGroup) v.findViewById(R.id.radioTipo);
		// Models 0 to 3 check tipo1 to tipo4; any other value leaves no button checked.
		switch(getArguments().getInt("modelo")) {
			case 0:
				radioGroup.check(R.id.tipo1);
				break;
			case 1:
				radioGroup.check(R.id.tipo2);
				break;
			case 2:
				radioGroup.check(R.id.tipo3);
				break;
			case 3:
				radioGroup.check(R.id.tipo4);
				break;
		}
		
		Button boton = (Button) v.findViewById(R.id.btnInfo);
		boton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				// With no button checked no case matches, so modelo stays -1 and the toast is
				// shown.
				int rId = radioGroup.getCheckedRadioButtonId();
				int modelo = -1;
				switch (rId) {
				case R.id.tipo1:
					modelo = 0;
					break;
				case R.id.tipo2:
					modelo = 1;
					break;
				case R.id.tipo3:
					modelo = 2;
					break;
				case R.id.tipo4:
					modelo = 3;
					break;
				}
				if (modelo > -1){
					((VistaResultados)InfoDialog.this.getActivity()).actualizarInfoMicro(modelo);
					InfoDialog.this.dismiss();
				} else {
					Toast.makeText(InfoDialog.this.getActivity(), "Seleccione un tipo de Bus", Toast.LENGTH_LONG).show();
				}
			}
		});
		
		return v;
	}
	
	/**
	 * requestWindowFeature must run before the dialog's content is set, which is why it is done
	 * here rather than in onCreateView.
	 */
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// request a window without the title
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		return dialog;
	}
}
