/*
 * Custom view that draws a pulsing app icon at its centre with a progress image rotating around
 * it, and redraws itself every frame. The first draw records the view size and fits the progress
 * image into a centred square. Each later draw advances a frame counter that sets the icon size
 * and the ring's rotation, then asks for another draw. The class also holds static helpers that
 * blend two colours in RGB or HSV.
 */
package ad.virtualverse.votingmachine;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class AnimUpload extends View {

    AnimListener animListener;
    Paint paint;
    Bitmap bmp_center, bmp_progress;
    RectF r_center, r_progress;
    Matrix mtx_progress;
    /**
     * Frame counter. 0 means nothing has been drawn yet, which triggers the size setup in onDraw.
     */
    int time = 0;
    int n = 3;
    /**
     * Frames per pulse: with 40, the icon grows for 20 frames and shrinks for 20.
     */
    int timef = 40;
    float[] x = new float[n];
    float[] y = new float[n];
    float[] dy = new float[n];
    float[] sizex = new float[n];
    float[] sizey = new float[n];
    float[] dx = new float[n];
    float v = 5;
    Rect r_coin;
    int cheight = 0, cwidth = 0;
    Matrix[] matrix = new Matrix[n];
    float progress_x = 0, progress_y = 0;

    public interface AnimListener {

        public void onAnimViewCompleated();
    }

    public AnimUpload(Context context, AnimListener animListener) {

        super(context);

        this.animListener = animListener;

        paint = new Paint();

        PorterDuffColorFilter filter = new PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        paint.setColorFilter(filter);

        bmp_center = BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher);
        r_coin = new Rect(0, 0, bmp_center.getWidth(), bmp_center.getHeight());

        bmp_progress = BitmapFactory.decodeResource(getResources(), R.drawable.progress);
        r_progress = new RectF(0, 0, bmp_progress.getWidth(), bmp_progress.getHeight());

        for (int i = 0; i < n; i++) {
            matrix[i] = new Matrix();
        }

        mtx_progress = new Matrix();
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {

            // The size is read on the first draw because getWidth and getHeight are 0 before
            // layout. Later resizes are not picked up.
            if (time == 0) {

                cheight = getHeight();
                cwidth = getWidth();

                progress_x = cwidth / 2;
                progress_y = cheight / 2;

                resetPosition();

                // Example: with width 800 the half-side is 100, so the ring fills a 200px square
                // centred at (400, height/2).
                mtx_progress.setRectToRect(r_progress, new RectF(progress_x - cwidth / 8, progress_y - cwidth / 8, progress_x + cwidth / 8, progress_y + cwidth / 8), Matrix.ScaleToFit.FILL);
            }

            time++;

            // the center icon grows during the first half of each cycle and shrinks during the second
            if (time % timef < (timef / 2)) {
                // Example: width 800, height 1200, time%40 = 10 gives a half-side of 50 + 10/2 =
                // 55, and the icon is raised by 1200/300 = 4px.
                r_center = new RectF(cwidth / 2 - cwidth / 16 - ((time % timef) / 2), cheight / 2 - cwidth / 16 - ((time % timef) / 2) - (cheight / 300), cwidth / 2 + cwidth / 16 + ((time % timef) / 2), cheight / 2 + cwidth / 16 + ((time % timef) / 2) - (cheight / 300));
            } else {
                // The shrinking half mirrors the growing one: time%40 = 30 gives (40-30)/2 = 5,
                // the same as frame 10.
                r_center = new RectF(cwidth / 2 - cwidth / 16 - ((timef - (time % timef)) / 2), cheight / 2 - cwidth / 16 - ((timef - (time % timef)) / 2) - (cheight / 300), cwidth / 2 + cwidth / 16 + ((timef - (time % timef)) / 2), cheight / 2 + cwidth / 16 + ((timef - (time % timef)) / 2) - (cheight / 300));
            }

            canvas.drawBitmap(bmp_center, r_coin, r_center, null);

            // 15 degrees every 4 frames gives a full turn every 96 frames.
            if (time % 4 == 0) {
                mtx_progress.postRotate(15, cwidth / 2, cheight / 2);
            }

            canvas.drawBitmap(bmp_progress, mtx_progress, null);

            // Schedules the next draw, which keeps the animation looping.
            postInvalidate();

        } catch (Exception e) {

            e.printStackTrace();
        }

    }

    /**
     * Example: height 1000 and n = 3 give y values of 100, 200 and 300 (0.3*1000/3 steps), all at
     * x = width/2.
     */
    public void resetPosition() {

        for (int i = 0; i < n; i++) {

            dx[i] = 0 * v;
            dy[i] = 1 * v;

            sizex[i] = cwidth / 8;
            sizey[i] = cwidth / 10;

            x[i] = cwidth / 2;

            y[i] = (int) ((i + 1) * ((cheight * 0.3f) / n));
        }
    }

    private int getRand(int min, int max) {
        return new Random().nextInt((max - min) + 1) + min;
    }

    /**
     * Blends hue, saturation and value linearly and separately, so 0 gives color1 and 1 gives
     * color2. Hue is not wrapped: blending 350 with 10 at 0.5 gives 180. The result is always
     * opaque.
     */
    public static int interpolateColorHsv(int color1, int color2, float fraction) {
        float[] rgb1 = new float[3];
        float[] rgb2 = new float[3];
        Color.colorToHSV(color1, rgb1);
        Color.colorToHSV(color2, rgb2);
        for (int i = 0; i < rgb1.length; i++) {
            rgb2[i] = interpolate(rgb1[i], rgb2[i], fraction);
        }

        return Color.HSVToColor(rgb2);
    }

    /**
     * Mixes each RGB channel linearly and drops alpha. Example: black to white at 0.25 gives red
     * (int)(255*0.25) = 63 after truncation.
     */
    public static int interpolateRGB(int colorA, int colorB, float proportion) {
        float oneMinusProportion = 1f - proportion;
        return Color.rgb(
                (int) (Color.red(colorA) * oneMinusProportion + Color.red(colorB) * proportion),
                (int) (Color.green(colorA) * oneMinusProportion + Color.green(colorB) * proportion),
                (int) (Color.blue(colorA) * oneMinusProportion + Color.blue(colorB) * proportion));
    }

    private static float interpolate(float a, float b, float proportion) {
        return (a + ((b - a) * proportion));
    }

    /**
     * Returns the previous index and wraps around: 0 gives n-1 = 2, and 2 gives 1.
     */
    int getNext(int v) {
        return v != 0 ? v - 1 : n - 1;
    }
}
