/*
 * Text field whose alpha can pulse as a blink cue: init builds a CountDownTimer in every
 * constructor path, startAlphaAnim starts it, and cancelAlphaAnim stops it. Each tick moves alpha
 * 0.02 toward the far bound and flips direction at the ends, and when the timer runs out the view
 * is left fully opaque.
 */
package com.jalvirex.account.v4.android.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class AlphaImageView extends AppCompatEditText {

    CountDownTimer timer ;
    float alpha = 1.0f;
    /**
     * True while alpha is rising, false while it is falling.
     */
    boolean isShun = false;

    public AlphaImageView(Context context) {
        this(context , null);
    }

    public AlphaImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public AlphaImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Relies on init having created the timer, which every constructor does.
     */
    public void cancelAlphaAnim(){
        timer.cancel();
        // Resets both the field and the view's alpha, so the view is fully opaque again.
        alpha = 1.0f;
        setAlpha(alpha);
    }

    public void startAlphaAnim(){
        timer.start();
    }

    protected void init(){
        // Pulses the alpha between 0.1 and 1.0 every 50 ms for up to three minutes
        timer = new CountDownTimer(180 * 1000 , 50) {
            @Override
            public void onTick(long l) {
                // Starting at 1.0, alpha falls 0.02 per tick, reaching about 0.1 after roughly 45
                // ticks (about 2.25 s), then rises again. Float steps make the turning points
                // approximate.
                if(alpha >= 1.0f){
                    isShun = false;
                }else if(alpha <= 0.1f){
                    isShun = true;
                }
                if(isShun){
                    alpha += 0.02f;
                }else{
                    alpha -= 0.02f;
                }
                setAlpha(alpha);
            }

            @Override
            public void onFinish() {
                AlphaImageView.this.setAlpha(1.0f);
            }
        };
    }
    

}
