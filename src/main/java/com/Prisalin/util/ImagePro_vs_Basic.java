/*
 * Activity without a title bar that loads a remote, language-specific image into an ImageView
 * inside a ScrollView, sized from the screen width, with a close control that finishes it. When
 * the load succeeds the scroll view plays an entry animation; when it fails a long toast shows an
 * error string.
 */
package com.Prisalin.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.animation.DecelerateInterpolator;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.Prisalin.Globales;
import com.Prisalin.R;
import com.squareup.picasso.Callback;
import com.squareup.picasso.MemoryPolicy;
import com.squareup.picasso.Picasso;

public class ImagePro_vs_Basic extends Activity {
	/**
	 * Duration in milliseconds of the entry animation.
	 */
	protected static final long ANIM_DEFAULT_SPEED = 900;
	private ImageView imagen;
	private ScrollView sv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.pro_vs_basic);
		imagen = (ImageView) findViewById(R.id.imagen);
		sv = (ScrollView) findViewById(R.id.scrollinicio);
		findViewById(R.id.cerrar).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// getWidth gives the display width in pixels, which drives the requested image size.
		Display display = getWindowManager().getDefaultDisplay();

		int anchura = display.getWidth();
		// Keeps a 2000:1080 height-to-width ratio with integer arithmetic; a 720-pixel-wide
		// display gives 2000*720/1080 = 1333. Widths above 1080 are clamped to exactly 1080x2000.
		int altura = 2000 * anchura / 1080;
		if (anchura > 1080) {
			anchura = 1080;
			altura = 2000;
		}

		// Once the image is loaded, the scroll view animates in from below with a 3D tilt
		Picasso.with(this).load("http://images.example/pro/" + Globales.getIdioma() + ".jpg").memoryPolicy(MemoryPolicy.NO_CACHE).resize(anchura, altura).centerInside().into(imagen, new Callback() {

			@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
			@Override
			public void onSuccess() {
				// View property animation needs API 16 (the animator's start()); older devices show
				// the image without any animation.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					// Start state: shifted down by the scroll view's own height, tilted 45 degrees
					// about the X axis, and shrunk to 70% width and 55% height; the animator then
					// returns each property to its rest value.
					sv.setTranslationX(0);
					sv.setTranslationY(sv.getHeight());
					sv.setRotationX(45);
					sv.setScaleX(0.7f);
					sv.setScaleY(0.55f);
					sv.animate()
					.rotationX(0)
					.rotationY(0)
					.translationX(0)
					.translationY(0)
					.setDuration(ANIM_DEFAULT_SPEED)
					.scaleX(1)
					.scaleY(1)
					.setInterpolator(new DecelerateInterpolator())
					.setStartDelay(0)
					.start();
				}
			}

			@Override
			public void onError() {
				Toast.makeText(ImagePro_vs_Basic.this, getString(R.string.error_load_img), Toast.LENGTH_LONG).show();
			}
		});
	}
}
