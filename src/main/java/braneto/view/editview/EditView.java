/*
 * Base for input widgets built around one EditText that subclasses assign; getEditTextContent
 * returns its current text, or an empty string while that field is still unset.
 */
package braneto.view.editview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import braneto.view.WidgetView;

public abstract class EditView extends WidgetView {
    public EditText editText;

    public EditView(@NonNull Context context, @Nullable AttributeSet attrs,int defStyle) {
        super(context, attrs,defStyle);
    }

    public EditText getEditText() {
        return editText;
    }

    public String getEditTextContent() {
        if (editText == null) {
            return "";
        }
        return editText.getText().toString();
    }

}
