/*
 * Shows a modal dialog whose image background plays a frame animation while contacts are being
 * read. The back key and touches outside do not dismiss it, so the caller must close it in code.
 */
package com.norvarel.qu.open.contactpost;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.view.Menu;
import android.widget.ImageView;

import com.norvarel.qu.open.R;

public class ReadContactDialog extends Dialog {
	
	private ImageView imgBg;
	
	public ReadContactDialog(Context context) {
		this(context, R.style.q_AlphaDialog);
	}

	public ReadContactDialog(Context context, int theme) {
		super(context, theme);
		onCreateView();
		// Back and outside touches are ignored, so the dialog closes only through dismiss or
		// cancel called in code.
		this.setCancelable(false);
		this.setCanceledOnTouchOutside(false);
	}

	private void onCreateView() {
		this.setContentView(R.layout.q_dialog_read_contact);
		this.imgBg = (ImageView) this.findViewById(R.id.dialogrc_img);
	}
	
	@Override
	public void show() {
		super.show();
		// The layout must give this image an AnimationDrawable background, or this cast throws.
		// The animation starts only after the dialog is shown.
		AnimationDrawable ad = (AnimationDrawable) this.imgBg.getBackground();
		ad.start();
	}
	
	@Override
	public void cancel() {
		super.cancel();
	}
	
	@Override
	public void onDetachedFromWindow() {
		super.onDetachedFromWindow();
	}
	
	@Override
	public void onPanelClosed(int featureId, Menu menu) {
		super.onPanelClosed(featureId, menu);
	}
	
}
