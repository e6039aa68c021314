/*
 * Intercepts every button drawable the superclass would receive and keeps it in mButton, handing
 * null to the superclass. It keeps that drawable's state in step with the view and paints it
 * centred at its intrinsic size on top of the normal drawing.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RadioButton;

/**
 * 按钮图画在正中间的 RadioButton（用作底部/顶部的图标页签）。
 * android:button 给的图不交给父类画在左边，而是自己居中画。
 */
public class CenterRadioButton extends RadioButton {

    // 父类构造里就会调 setButtonDrawable，所以这里不能写初始值
    private Drawable mButton;

    public CenterRadioButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setButtonDrawable(Drawable d) {
        // Detaches the old drawable so it stops sending invalidation requests to this view.
        if (mButton != null) {
            mButton.setCallback(null);
        }
        mButton = d;
        if (d != null) {
            // The callback plus verifyDrawable lets the drawable's own state changes and
            // animations redraw this view.
            d.setCallback(this);
            d.setState(getDrawableState());
        }
        // Passing null means the superclass neither draws the icon at the left edge nor keeps a
        // reference to it.
        super.setButtonDrawable(null);
        invalidate();
    }

    @Override
    protected void drawableStateChanged() {
        super.drawableStateChanged();
        if (mButton != null) {
            // Copies checked and pressed states so selector drawables show the right image.
            mButton.setState(getDrawableState());
            invalidate();
        }
    }

    @Override
    protected boolean verifyDrawable(Drawable who) {
        return super.verifyDrawable(who) || who == mButton;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (mButton != null) {
            int w = mButton.getIntrinsicWidth();
            int h = mButton.getIntrinsicHeight();
            // Centring example: a view 120 wide and 96 high with a 48x48 icon gives left 36 and
            // top 24.
            int left = (getWidth() - w) / 2;
            int top = (getHeight() - h) / 2;
            mButton.setBounds(left, top, left + w, top + h);
            mButton.draw(canvas);
        }
    }
}
