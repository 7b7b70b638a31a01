/*
 * Builds one horizontal dialog row in code: a 48 dp square image decoded from the coin's front
 * asset, then the name in white 18 sp text. Rows start unchecked, and setChecked only swaps the
 * background colour. The asset stream is closed even when decoding throws, and an asset that
 * cannot be opened makes the constructor throw IOException.
 */
package com.ralraria.coinflip;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralraria.coinflip.util.DensityUtil;

import java.io.IOException;
import java.io.InputStream;

/** A coin dialog row: the coin's front and its name; the background tells checked rows. */
public class CoinItemView extends LinearLayout {

	static final int CHECKED_COLOR = 0xFF2E6DB4, UNCHECKED_COLOR = 0xFF303030;

	public CoinItemView(Context context, Coin coin) throws IOException {
		super(context);
		setOrientation(HORIZONTAL);
		setGravity(Gravity.CENTER_VERTICAL);
		// 8 dp on every side of the row; the name gets twice that, 16 dp, on its left to set it
		// off from the image.
		int padding = DensityUtil.dpToPx(context, 8);
		setPadding(padding, padding, padding, padding);

		ImageView image = new ImageView(context);
		InputStream in = context.getAssets().open(coin.getFrontAsset());
		try {
			image.setImageBitmap(BitmapFactory.decodeStream(in));
		} finally {
			in.close();
		}
		int size = DensityUtil.dpToPx(context, 48);
		addView(image, new LayoutParams(size, size));

		TextView name = new TextView(context);
		name.setText(coin.getName());
		name.setTextColor(Color.WHITE);
		name.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		name.setPadding(padding * 2, 0, 0, 0);
		addView(name);
		setChecked(false);
	}

	public void setChecked(boolean checked) {
		setBackgroundColor(checked ? CHECKED_COLOR : UNCHECKED_COLOR);
	}
}
