/*
 * Makes a view blink by playing the mostrar and ocultar animations one after the other, starting
 * as soon as the object is constructed. When each animation ends, its listener posts a Runnable to
 * the view that starts the other animation, so the loop runs on the view's thread. StopAll sets a
 * flag that is checked only when a fade-out ends, so the loop stops after the current fade-out
 * completes.
 */
package com.Prisalin.util;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.Prisalin.R;

public class ParpadearImagen {

    private View imagen = null;
    private Animation fadeIn = null;
    private Animation fadeOut = null;
    private LocalFadeInAnimationListener myFadeInAnimationListener= new LocalFadeInAnimationListener();
    private LocalFadeOutAnimationListener myFadeOutAnimationListener= new LocalFadeOutAnimationListener();
    /**
     * Set by StopAll and read only in the fade-out end listener. Once it is true, nothing here
     * clears it again.
     */
    private boolean mStop = false;
    Context context;

    public ParpadearImagen(Context con, View img) {
        context = con;
        imagen = img;
        runAnimations();
    }

    private class LocalFadeInAnimationListener implements Animation.AnimationListener {

        public LocalFadeInAnimationListener() {
        }

        public void onAnimationEnd(Animation animation) {
            // Posting defers the next start until after this end callback returns, rather than
            // starting a new animation from inside it.
            imagen.post(mLaunchFadeOutAnimation);
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }

    private class LocalFadeOutAnimationListener implements Animation.AnimationListener {

        public LocalFadeOutAnimationListener() {
        }

        public void onAnimationEnd(Animation animation) {
            // Stopping is checked here only. A stop requested during a fade-in still lets that
            // fade-in finish and one fade-out play.
            if (!mStop) {
                imagen.post(mLaunchFadeInAnimation);
            }
        }

        public void onAnimationRepeat(Animation animation) {
        }

        public void onAnimationStart(Animation animation) {
        }
    }


    private Runnable mLaunchFadeOutAnimation = new Runnable() {
        public void run() {
            launchOutAnimation();
        }
    };

    private Runnable mLaunchFadeInAnimation = new Runnable() {
        public void run() {
            launchInAnimation();
        }
    };


    /**
     * Lanza la animacion de salida.
     */
    private void launchOutAnimation() {
        imagen.startAnimation(fadeOut);
    }

    /**
     * launchInAnimation Lanza la animacion de entrada.
     */
    private void launchInAnimation() {
        imagen.startAnimation(fadeIn);
    }

    /**
     * Funcion que ejecuta todas las animaciones
     */
    private void runAnimations() {
        // Both animations and their listeners must be set up before launchInAnimation, which
        // starts fadeIn. Its end listener then needs fadeOut to exist.
        fadeIn = AnimationUtils.loadAnimation(context, R.anim.mostrar);
        fadeIn.setAnimationListener(myFadeInAnimationListener);
        fadeOut = AnimationUtils.loadAnimation(context, R.anim.ocultar);
        fadeOut.setAnimationListener(myFadeOutAnimationListener);

        launchInAnimation();
    }

    public synchronized void StopAll() {
        mStop = true;
    }
}
