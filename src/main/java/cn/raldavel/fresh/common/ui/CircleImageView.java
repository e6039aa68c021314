/*
 * Draws the image as a centre-cropped circle and optionally adds a ring drawn in a separate stroke
 * paint. onDraw replaces ImageView's own drawing entirely. Any drawable is first turned into a
 * bitmap, either the bitmap it already holds or a new one it is rendered into. That bitmap is then
 * scaled and centred through a Matrix on a BitmapShader. The border attributes are read only by
 * the three-argument constructor.
 */
package cn.raldavel.fresh.common.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import cn.raldavel.fresh.common.R;

/**
 * 圆形头像：图片按中心裁成圆形显示，可带一圈边框（border_width / border_color）。
 */
public class CircleImageView extends ImageView {

    /**
     * Ring thickness in pixels; 0 draws no ring and lets the image fill the whole radius.
     */
    private int borderWidth = 0;
    private int borderColor = Color.BLACK;

    /**
     * The paints and the matrix are reused across draws, but a new shader is built on every draw.
     */
    private final Paint bitmapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix matrix = new Matrix();

    public CircleImageView(Context context) {
        // Built without attributes, the view keeps the defaults: no border, black colour.
        super(context);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.CircleImageView, defStyle, 0);
        borderWidth = a.getDimensionPixelSize(R.styleable.CircleImageView_border_width, 0);
        borderColor = a.getColor(R.styleable.CircleImageView_border_color, Color.BLACK);
        // The TypedArray is recycled right after the two values are read.
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Bitmap bitmap = getBitmap(getDrawable());
        // Nothing is drawn until a drawable is set and the view has a size; ImageView's own
        // drawing is never called as a fallback.
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // The circle fits the shorter side, so a 200x120 view gets radius 60.
        float radius = Math.min(cx, cy);

        // 居中裁剪：短边缩放到视图大小
        float scale = Math.max((float) getWidth() / bitmap.getWidth(),
                (float) getHeight() / bitmap.getHeight());
        // Worked example: a 200x200 view and a 400x300 bitmap give scale max(0.5, 0.667) = 0.667.
        // The bitmap becomes 266.7x200 and is shifted left by 33.3, so the sides are cropped
        // evenly.
        matrix.setScale(scale, scale);
        matrix.postTranslate(cx - bitmap.getWidth() * scale / 2f, cy - bitmap.getHeight() * scale / 2f);
        // CLAMP repeats the edge pixels if the scaled image ever falls short of the circle.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(matrix);
        bitmapPaint.setShader(shader);
        // The image stops where the ring begins.
        canvas.drawCircle(cx, cy, radius - borderWidth, bitmapPaint);

        if (borderWidth > 0) {
            borderPaint.setStyle(Paint.Style.STROKE);
            borderPaint.setStrokeWidth(borderWidth);
            borderPaint.setColor(borderColor);
            // A stroke is centred on its path, so radius minus half the width makes the ring cover
            // from radius-borderWidth out to radius. For example, radius 100 and border 4 centre
            // the stroke at 98, covering 96 to 100.
            canvas.drawCircle(cx, cy, radius - borderWidth / 2f, borderPaint);
        }
    }

    /** 取出 drawable 的位图；不是 BitmapDrawable 的先画到一张位图上 */
    private static Bitmap getBitmap(Drawable drawable) {
        if (drawable == null) {
            return null;
        }
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Drawables without an intrinsic size report -1, so the size is floored at 1x1; a new
        // bitmap is allocated on every call for such drawables.
        int w = Math.max(drawable.getIntrinsicWidth(), 1);
        int h = Math.max(drawable.getIntrinsicHeight(), 1);
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        return bitmap;
    }
}
