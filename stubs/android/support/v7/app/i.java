// Stand-in for the support library's obfuscated dialog class that CoinSelectDialog extends; not
// the real library. A plain Dialog.
package android.support.v7.app;

import android.app.Dialog;
import android.content.Context;

public class i extends Dialog {

	public i(Context context) {
		super(context);
	}
}
