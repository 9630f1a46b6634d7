/*
 * A text view that loads its font from the app's bundled assets as each constructor finishes, so
 * views inflated from XML and views created in code look the same.
 */
package com.tools.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

public class TextViewLightHelvet extends AppCompatTextView{

	public TextViewLightHelvet(Context context) {
		super(context);
		applyTypeface();
	}

	public TextViewLightHelvet(Context context, AttributeSet attrs) {
		super(context, attrs);
		applyTypeface();
	}

	public TextViewLightHelvet(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		applyTypeface();
	}
	
	/**
	 * Passing NORMAL clears any faked bold or slant, so the font file's own style is what shows.
	 */
	public void applyTypeface() {
		// The asset is reloaded for every view instance.
		this.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "HEL_VET_I_CAN_EUE_LIGHT.TTF"), Typeface.NORMAL);
	}

}
