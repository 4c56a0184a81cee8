/*
 * On click, sends a page item's adapter position and checked state to the PdfActionListener.
 */
package app.pdf.list;

import android.view.View;

import app.listeners.PdfActionListener;

/** Click listener for PageImageHolder items. */
public final class CheckClickListener implements View.OnClickListener {
	
	public final int mode;
	public final PageImageHolder holder;
	public final PdfActionListener listener;
	
	public CheckClickListener(PageImageHolder pageImageHolder, PdfActionListener listener1, int i) {
		this.mode = i;
		this.holder = pageImageHolder;
		this.listener = listener1;
	}
	
	@Override
	public void onClick(View v) {
		// Mode 0 is the checkbox, which the click has already toggled, so its state is sent as is;
		// other modes send the inverse and leave the box unchanged.
		switch (mode) {
			case 0:
				int pos = holder.getAdapterPosition();
				boolean checked = holder.checkBox.isChecked();
				listener.onItemChecked(pos, checked);
				break;
			default:
				pos = holder.getAdapterPosition();
				checked = !holder.checkBox.isChecked();
				listener.onItemChecked(pos, checked);
		}
	}
}
