/*
 * Constraint layout that holds an agreement text and a guide switch, looked up once XML inflation
 * finishes. The passed context is kept in a field.
 */
package com.norlatix.counter.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.norlatix.counter.R;

public class PasswordExtendView extends ConstraintLayout {
    private TextView agreementText;
    private Switch guideSwitch;
    private Context context;

    public PasswordExtendView(Context context) {
        this(context, null);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        agreementText = findViewById(R.id.fp_agreement_text);
        guideSwitch = findViewById(R.id.fp_guide_switch);
    }

    public PasswordExtendView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public PasswordExtendView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }
}
