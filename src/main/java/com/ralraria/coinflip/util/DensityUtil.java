/*
 * Converts dp to rounded pixels; at density 1.5, 8 dp gives 12 px.
 */
package com.ralraria.coinflip.util;

import android.content.Context;

public class DensityUtil {

	public static int dpToPx(Context context, int dp) {
		return Math.round(dp * context.getResources().getDisplayMetrics().density);
	}
}
