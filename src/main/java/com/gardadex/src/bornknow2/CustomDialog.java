/*
 * Applies the app's R.style.Theme_CustomDialog theme to every dialog built through this class.
 */
package com.gardadex.src.bornknow2;

import android.app.Dialog;
import android.content.Context;

public class CustomDialog extends Dialog {
	public CustomDialog(Context context) {
        super(context, R.style.Theme_CustomDialog);
    }
}
