/*
 * Draws its own on/off switch on a canvas and keeps the state in a single flag. A tap goes through
 * performClick, which flips the flag, asks for a redraw and then tells the listener. setChecked
 * only sets the flag and redraws, so loading a saved value fires no callback. onDraw reads the
 * current size each time, so the drawing scales to whatever size the layout gives.
 */
package com.sollero.yonghefarm.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 默认地址开关，写在布局里。点击切换开/关并通知 OnChangeListener；setChecked 只改状态。
 * 开：绿底白字“开”，钮在右；关：灰底深灰字“关”，钮在左。
 */
public class SwitchButton extends View {

	private boolean checked;
	private OnChangeListener onChangeListener;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final RectF rect = new RectF();

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Being clickable lets a touch reach performClick even when no click listener is set.
		setClickable(true);
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
		invalidate();
	}

	public void setOnChangeListener(OnChangeListener onChangeListener) {
		this.onChangeListener = onChangeListener;
	}

	@Override
	public boolean performClick() {
		checked = !checked;
		invalidate();
		if (onChangeListener != null) {
			onChangeListener.onChange(this, checked);
		}
		// The parent call still runs any OnClickListener and sends the click accessibility event.
		return super.performClick();
	}

	// wrap_content gives 56dp x 28dp
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		float density = getResources().getDisplayMetrics().density;
		// resolveSize keeps the wanted 56 x 28 dp unless the parent's spec forces another size; at
		// density 2 that is 112 x 56 px.
		setMeasuredDimension(resolveSize((int) (56 * density), widthMeasureSpec),
				resolveSize((int) (28 * density), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float w = getWidth(), h = getHeight(), r = h / 2;
		paint.setColor(checked ? 0xff4caf50 : Color.LTGRAY);
		rect.set(0, 0, w, h);
		canvas.drawRoundRect(rect, r, r, paint);
		paint.setColor(Color.WHITE);
		// The knob is a circle inset 2 px from the track's ends, centred r from the left when off
		// and r from the right when on.
		canvas.drawCircle(checked ? w - r : r, r, r - 2, paint);
		paint.setColor(checked ? Color.WHITE : 0xff555555);
		paint.setTextSize(h / 2);
		paint.setTextAlign(Paint.Align.CENTER);
		// The label sits in the part of the track that the knob leaves free: with w 112 and h 56
		// it is at x 28 when on (left of the knob) and at x 84 when off (right of the knob).
		float textX = checked ? (w - h) / 2 : h + (w - h) / 2;
		// Subtracting half of ascent plus descent centres the glyphs vertically on the line r.
		canvas.drawText(checked ? "开" : "关", textX, r - (paint.ascent() + paint.descent()) / 2, paint);
	}

	public interface OnChangeListener {
		void onChange(SwitchButton sb, boolean state);
	}
}
