/*
 * Button that loads its typeface from a font file in the app's assets, named by the first
 * attribute of the StylizeFont styleable in the layout.
 */
package com.velnovan.byhours.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.velnovan.byhours.R;

public class StylizeButton extends Button {
	String fontName;
	private Context context;

	public StylizeButton(Context context) {
		this(context, null);
	}

	public StylizeButton(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public StylizeButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);

		// The layout editor skips asset loading, so its preview shows the default font.
		if (!isInEditMode()) {

			TypedArray attributes = context.obtainStyledAttributes(attrs,
					R.styleable.StylizeFont);

			// A missing or empty name keeps the default typeface; otherwise a value such as
			// "Roboto.ttf" becomes the asset path "fonts/Roboto.ttf".
			fontName = attributes.getString(0);
			if (fontName != null && !fontName.equals("")) {
				fontName = "fonts/" + fontName;
				init(context, fontName);
			}
		}
	}

	private void init(Context context, String fontName) {
		Typeface myTypeface = Typeface.createFromAsset(context.getAssets(),
				fontName);
		setTypeface(myTypeface);
	}

}
