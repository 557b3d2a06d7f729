/*
 * A RadioGroup subtype that only passes the layout's attributes on, so it inflates and behaves
 * exactly like its parent.
 */
package com.sollero.yonghefarm.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RadioGroup;

/**
 * 分段单选组（个人信息的性别选择），写在布局里；行为即 RadioGroup。
 */
public class SegmentedRadioGroup extends RadioGroup {

	public SegmentedRadioGroup(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
