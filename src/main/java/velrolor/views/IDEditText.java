/*
 * EditText whose two attribute-taking constructors pass the XML attributes to
 * IDTextView.setCustomFont with the IDTextView styleable and its font attribute, while the
 * context-only constructor applies no font.
 */
package velrolor.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import dk.velrolor.R;

public class IDEditText extends EditText {

    public IDEditText(Context context) {
        super(context);
    }

    public IDEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        IDTextView.setCustomFont(this, context, attrs, R.styleable.IDTextView, R.styleable.IDTextView_font);
    }

    public IDEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        IDTextView.setCustomFont(this, context, attrs, R.styleable.IDTextView, R.styleable.IDTextView_font);
    }

}
