/*
 * Shows a welcome screen that applies the app language, loads a drawable sized to the screen width
 * into an image view and, once it has loaded, animates the scroll view into place. Tapping the
 * close text stores a preference if the checkbox is ticked, then opens Inicio and closes this
 * screen.
 */
package com.Prisalin;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.DecelerateInterpolator;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.Prisalin.util.mLog;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

public class Bienvenido extends Activity {
	/**
	 * Duration in milliseconds of the scroll view's entrance animation.
	 */
	protected static final long ANIM_DEFAULT_SPEED = 900;

	private ImageView imagen;
	private ScrollView sv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		
		ApplicationController.getInstance().setLeng();
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView, or it throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		overridePendingTransition(R.anim.left_in, R.anim.left_out);
		setContentView(R.layout.info);

		imagen = (ImageView) findViewById(R.id.imageView1);
		sv = (ScrollView) findViewById(R.id.scrollinicio);
		TextView tvCerrar = (TextView) findViewById(R.id.cerrar);
		tvCerrar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				CheckBox cbNoMostrar = (CheckBox) findViewById(R.id.checkBox1);
				// An unticked box writes nothing, so any value stored earlier stays. commit writes
				// synchronously before the next screen opens.
				if (cbNoMostrar.isChecked()) {
					SharedPreferences preferences = getSharedPreferences("MisPreferencias", Context.MODE_PRIVATE);
					SharedPreferences.Editor mEditor = preferences.edit();
					mEditor.putInt("bienvenido", 1);
					mEditor.commit();
				}
				IraInicio();
			}
		});

		Display display = getWindowManager().getDefaultDisplay(); 
		int screenWidth = display.getWidth();
		// Keeps a 1080:2000 ratio using integer division, so a width of 720 gives 720*2000/1080 =
		// 1333. Widths over 1080 are capped at 1080x2000.
		int newHeight = (screenWidth*2000)/1080;
		int newWidth = screenWidth;
		
		if(newWidth>1080){
			newWidth=1080;
			newHeight=2000;
		}
		
		
		// centerInside fits the image within the resize bounds and keeps its own aspect ratio.
		Picasso.with(this).load(R.drawable.entrada).resize(newWidth, newHeight).centerInside().into(imagen, new Callback() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onSuccess() {
				// The translation, rotation, scale and animate() calls need API 16 or later (the
				// animator's start()). Older devices just show the view in place.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

					// Starts the view one full height lower, tilted and shrunk. The animation then
					// returns every property to its resting value. If loading fails, onError does
					// nothing and the view stays in place.
					sv.setTranslationX(0);
					sv.setTranslationY(sv.getHeight());
					sv.setRotationX(45f);

					sv.setScaleX(0.7f);
					sv.setScaleY(0.55f);

					sv.animate().rotationX(0).rotationY(0).translationX(0).translationY(0)
					.setDuration(ANIM_DEFAULT_SPEED).scaleX(1).scaleY(1).setInterpolator(new DecelerateInterpolator()).setStartDelay(0).start();

				}
			}

			@Override
			public void onError() {

			}
		});

	}

	/**
	 * finish removes this screen from the back stack. If anything throws, it is logged and the
	 * screen stays open.
	 */
	private void IraInicio() {
		try {
			final Intent myIntent = new Intent(this.getBaseContext(), Inicio.class);
			startActivity(myIntent);
			// Destruimos el bienvenido
			finish();

		} catch (Exception e) {
			mLog.SendLog("Error Bienbenido", "Destruir imagen: ");
			e.printStackTrace();
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onSaveInstanceState(Bundle icicle) {

		super.onSaveInstanceState(icicle);
	}

}
