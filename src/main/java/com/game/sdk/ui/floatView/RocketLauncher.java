package com.game.sdk.ui.floatView;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.TextView;

import com.game.sdk.util.DimensionUtil;
import com.game.sdk.util.MResource;

/**
 * The drop target FloatManager shows at the bottom centre of the screen while the float ball is
 * dragged; dropping the ball on it hides the ball. FloatManager reads the static size to place
 * the launcher window and for its hit test.
 */
public class RocketLauncher extends TextView {
	/** 发射台的宽度（像素） */
	public static int width;
	/** 发射台的高度（像素） */
	public static int height;

	public RocketLauncher(Context context) {
		super(context);
		width = DimensionUtil.dip2px(context, 72);
		height = DimensionUtil.dip2px(context, 72);
		setBackgroundResource(MResource.getIdByName(context, "drawable",
				"yxf_rocket_launcher"));
		setGravity(Gravity.CENTER);
		setTextColor(Color.WHITE);
		setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
		setText("隐藏浮标");
	}

	/** 浮标在发射台上方时换成就绪的样子 */
	public void updateLauncherStatus(boolean isReadyToLaunch) {
		setSelected(isReadyToLaunch);
	}
}
