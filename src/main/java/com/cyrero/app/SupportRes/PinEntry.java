/*
 * An EditText subclass with no behaviour of its own. Its two constructors let it be created in
 * code or inflated from XML with attributes.
 */
package com.cyrero.app.SupportRes;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

// The entry field for a numeric code (the SMS code, the PIN); its length and input type come from the layout.
public class PinEntry extends EditText {

    public PinEntry(Context context) {
        super(context);
    }

    public PinEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
