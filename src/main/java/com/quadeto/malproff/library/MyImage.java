/*
 * Draws text, rectangles and bitmaps onto a Canvas, turns Drawables into Bitmaps, and starts fade,
 * move and scale animations on views. The class holds no state: each method builds its own Paint,
 * Rect or Animation objects on every call, so the methods can be called in any order. The bitmap
 * draws take an anchor flag whose high nibble shifts x, and whose low nibble shifts y, by half the
 * image size per unit. Most animation methods wrap their animation in an AnimationSet with a
 * shared interpolator and attach the same listener to both.
 */
package com.quadeto.malproff.library;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;

public class MyImage {

    public MyImage() {
    }

    /**
     * A new Paint is built per call with nSize as the text size, and y is the text baseline.
     * Color.parseColor throws IllegalArgumentException for a colour string it does not recognise.
     */
    public void drawString(Canvas g, String str, int x, int y, int nSize,
                           String strColor) {
        Paint mPaint = new Paint();
        mPaint.setTextSize(nSize);
        mPaint.setColor(Color.parseColor(strColor));
        g.drawText(str, x, y, mPaint);
    }
    /**
     * The shadow is drawn first, 2 px right and down, so the foreground text drawn second covers
     * it. The fresh Paint leaves the text size at its default.
     */
    public void drawShadhowText(Canvas canvas, String strDraw, int x, int y, int forcolor, int shcolor, Paint mPaint){
        Paint textPaint = new Paint();
        textPaint.setColor(shcolor);
        canvas.drawText(strDraw, x + 2, y + 2, textPaint);
        textPaint.setColor(forcolor);
        canvas.drawText(strDraw, x, y, textPaint );
    }

    /**
     * Uses the same layering as drawShadhowText, but with a 1 px shadow offset and an explicit
     * text size.
     */
    public void drawCustomeText(Canvas canvas, String strDraw, int x, int y, int forcolor, int shcolor, int nSize){
        Paint textPaint = new Paint();
        textPaint.setTextSize(nSize);
        textPaint.setColor(shcolor);
        canvas.drawText(strDraw, x + 1, y + 1, textPaint);
        textPaint.setColor(forcolor);
        canvas.drawText(strDraw, x, y, textPaint );
    }

    /**
     * The four ints are the left, top, right and bottom edges, not a width and a height.
     */
    public void drawRect(Canvas g, int x1, int y1, int x2, int y2, int color) {
        Paint paint = new Paint();
        paint.setColor(color);
        g.drawRect(x1, y1, x2, y2, paint);
    }

    /**
     * An nFlag of 0x00 puts the top-left corner at (x, y), 0x11 centres the image and 0x22 puts
     * the bottom-right corner there. Example: a 100x60 image at (50, 40) with 0x11 is drawn at (0,
     * 10). Odd sizes round down, since 101 >> 1 is 50. A null image draws nothing.
     */
    public void drawImage(Canvas g, Bitmap img, int x, int y, int nFlag,
                          Paint mPaint) {
        if (img == null)
            return;
        g.drawBitmap(img, x - (img.getWidth() >> 1) * (nFlag >> 4), y
                - (img.getHeight() >> 1) * (nFlag & 0x0f), mPaint);
    }

    /**
     * Copies the width x height region at (x_src, y_src) without scaling. It anchors that region
     * at (x, y) with the same nibble rule as the other drawImage, using the region size instead of
     * the bitmap size.
     */
    void drawImage(Canvas g, Bitmap img, int x, int y, int x_src, int y_src,
                   int width, int height, int nFlag, Paint mPaint) {
        if (img == null)
            return;
        x -= (width >> 1) * (nFlag >> 4);
        y -= (height >> 1) * (nFlag & 0x0f);
        Rect srcRt = new Rect(x_src, y_src, x_src + width, y_src + height);
        Rect dstRt = new Rect(x, y, x + width, y + height);
        g.drawBitmap(img, srcRt, dstRt, mPaint);
    }

    /**
     * nWidth and nHeight are in dp; they pass through Utils.dp2px and are truncated to int. The
     * Drawable's bounds cover the whole bitmap, so the Drawable is stretched to fill it.
     * Bitmap.createBitmap throws if either converted size is 0.
     */
    public Bitmap loadBitmap(Drawable bmp, int nWidth, int nHeight) {
        nWidth = (int) (Utils.dp2px(nWidth));
        nHeight = (int) (Utils.dp2px(nHeight));

        Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight,
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bmp.setBounds(0, 0, nWidth, nHeight);
        bmp.draw(canvas);
        return bitmap;
    }

    /**
     * Unlike loadBitmap, the sizes are pixels with no dp conversion. The Drawable is rendered at
     * the source size, then resampled with filtering to the destination size.
     */
    public Bitmap loadScaledBitmap(Drawable bmp, int nsrcWidth, int nsrcHeight, int ndstWidth, int ndstHeight) {

        Bitmap bitmap = Bitmap.createBitmap(nsrcWidth, nsrcHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        bmp.setBounds(0, 0, nsrcWidth, nsrcHeight);
        bmp.draw(canvas);

        return Bitmap.createScaledBitmap(bitmap, ndstWidth, ndstHeight, true);
    }
    /**
     * The source and destination rects share the same width and height, so the region is copied at
     * 1:1 scale to (x_dest, y_dest).
     */
    public void drawRegion(Canvas canvas, Bitmap bmp, int x_src, int y_src,
                           int width, int height, int x_dest, int y_dest, Paint mPaint) {

        Rect srcRt = new Rect(x_src, y_src, x_src + width, y_src + height);
        Rect dstRt = new Rect(x_dest, y_dest, x_dest + width, y_dest + height);
        canvas.drawBitmap(bmp, srcRt, dstRt, mPaint);
    }

    /**
     * Bitmap.createBitmap throws IllegalArgumentException when the region extends past the edges
     * of bmp.
     */
    public Bitmap getRegionImage(Bitmap bmp, int x_src, int y_src,
                                 int width, int height) {

        return Bitmap.createBitmap(bmp,x_src,y_src,width,height);
    }

    /**
     * Fills the whole clip area with an opaque colour; each component is in the range 0–255.
     */
    void setColor(Canvas canvas, int red, int green, int blue) {

        canvas.drawRGB(red, green, blue);
    }

    /**
     * An nFlag of 1 makes repeats alternate direction; any other value restarts each repeat from
     * fromAlpha. nRepeat counts extra plays, and Animation.INFINITE gives an endless loop.
     */
    public void FadeAnimation(View view, float fromAlpha, float toAlpha, int nDuration, int nRepeat, int nFlag, Animation.AnimationListener con) {
        if (view == null)
            return;
        AlphaAnimation aniFade = new AlphaAnimation(fromAlpha, toAlpha);
        aniFade.setDuration(nDuration);
        aniFade.setRepeatCount(nRepeat);
        if(nFlag == 1) aniFade.setRepeatMode(Animation.REVERSE);
        aniFade.setAnimationListener(con);
        // The true argument makes the set share its interpolator with its children. Duration and
        // repeat count are set on both the set and the child so they agree.
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(aniFade);
        animationSet.setDuration(nDuration);
        animationSet.setRepeatCount(nRepeat);
        animationSet.setAnimationListener(con);

        view.startAnimation(animationSet);
    }

    /**
     * sType picks the interpolator: "accelerate" or "bound", matched case-insensitively, while
     * anything else keeps the default. A null sType throws NullPointerException. bAfterFlag keeps
     * the view at its end position once the animation finishes.
     */
    public void TransAnimation(final Activity activity, View view, final String sType, Animation.AnimationListener listener, float fFromX, float fToX, float fFromY, float fToY, boolean bAfterFlag, int nDuration, int nRepeat) {

        if (activity == null || view == null)
            return;
        TranslateAnimation ani = new TranslateAnimation(fFromX, fToX, fFromY, fToY);
        ani.setDuration(nDuration);
        ani.setRepeatCount(nRepeat);
        if (bAfterFlag)
            ani.setFillAfter(true);
        if (sType.equalsIgnoreCase("accelerate")) {
            ani.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.accelerate_interpolator));
        } else if (sType.equalsIgnoreCase("bound")) {
            ani.setInterpolator(AnimationUtils.loadInterpolator(activity, android.R.anim.bounce_interpolator));
        }
        ani.setAnimationListener(listener);

        // The startAnimation call below replaces this animation with the set.
        view.setAnimation(ani);
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.addAnimation(ani);
        animationSet.setDuration(nDuration);
        animationSet.setRepeatCount(nRepeat);
        animationSet.setAnimationListener(listener);
        if (bAfterFlag)
            animationSet.setFillAfter(true);
        view.startAnimation(animationSet);

    }

    /**
     * Pivots at the view's centre (0.5 relative to self) and starts after a fixed 500 ms delay;
     * fill-after keeps the final scale. Unlike the fade and move methods, view must be non-null.
     */
    public void ScaleAnimation(View view, float FromXScale, float ToXScale, float FromYScale, float ToYScale, int nDur, Animation.AnimationListener con) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(FromXScale, ToXScale, FromYScale, ToYScale, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scale.setFillAfter(true);
        scale.setDuration(nDur);
        scale.setStartOffset(500);
        scale.setAnimationListener(con);
        animationSet.addAnimation(scale);
        animationSet.setDuration(nDur);
        animationSet.setAnimationListener(con);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }
    /**
     * Same as ScaleAnimation, except the pivot is the view's bottom-right corner (1.0 relative to
     * self), so the view grows or shrinks toward that corner.
     */
    public void ScaleAnimation1(View view, float FromXScale, float ToXScale, float FromYScale, float ToYScale, int nDur, Animation.AnimationListener con) {
        AnimationSet animationSet = new AnimationSet(true);
        ScaleAnimation scale = new ScaleAnimation(FromXScale, ToXScale, FromYScale, ToYScale, Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 1.0f);
        scale.setFillAfter(true);
        scale.setDuration(nDur);
        scale.setStartOffset(500);
        scale.setAnimationListener(con);
        animationSet.addAnimation(scale);
        animationSet.setDuration(nDur);
        animationSet.setAnimationListener(con);
        animationSet.setFillAfter(true);
        view.startAnimation(animationSet);
    }

    /**
     * The fade and the move run together in one set, and the listener is attached only to the set.
     */
    public void FadeTranAnimation(final View view, float fromAlpha, float toAlpha, float fFromX, float fToX, float fFromY, float fToY, int nDuration, int nRepeat, Animation.AnimationListener con) {
        if (view == null)
            return;

        AnimationSet animationSet = new AnimationSet(true);

        AlphaAnimation aniFade = new AlphaAnimation(fromAlpha, toAlpha);
        aniFade.setDuration(nDuration);
        aniFade.setRepeatCount(nRepeat);

        TranslateAnimation aniTran = new TranslateAnimation(fFromX, fToX, fFromY, fToY);
        aniTran.setDuration(nDuration);
        aniTran.setRepeatCount(nRepeat);
        aniTran.setFillAfter(true);

        animationSet.addAnimation(aniFade);
        animationSet.addAnimation(aniTran);
        animationSet.setDuration(nDuration);
        animationSet.setRepeatCount(nRepeat);
        animationSet.setAnimationListener(con);
        animationSet.setFillAfter(true);


        view.startAnimation(animationSet);
    }

    /**
     * Only attaches the translation with setAnimation and does not call startAnimation here.
     * REVERSE makes every other repeat play back toward the start point.
     */
    public void TransAnimation(final Activity activity, View view, int nRepeat, Animation.AnimationListener listener, float fFromX, float fToX, float fFromY, float fToY, int nDuration) {

        if (activity == null || view == null)
            return;
        TranslateAnimation ani = new TranslateAnimation(fFromX, fToX, fFromY, fToY);
        ani.setDuration(nDuration);
        ani.setRepeatCount(nRepeat);
        ani.setRepeatMode(Animation.REVERSE);
        ani.setAnimationListener(listener);

        view.setAnimation(ani);
    }

}
