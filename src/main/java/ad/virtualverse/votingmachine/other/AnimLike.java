/*
 * Draws a looping scene: a road strip scrolls under a truck image while a wheel bitmap turns at
 * the road's top edge. Each onDraw advances a frame counter and the road offset, draws the three
 * bitmaps into rectangles sized from the view, then calls postInvalidate to schedule the next
 * frame. The bitmaps and their source rectangles are prepared once in the constructor.
 */
package ad.virtualverse.votingmachine.other;

import ad.virtualverse.votingmachine.R;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

import androidx.core.content.ContextCompat;

import java.util.Random;

public class AnimLike extends View {

    Paint paint;
    int n = 8;
    float x[] = new float[n];
    float y[] = new float[n];
    float dy[] = new float[n];
    float size[] = new float[n];
    float dx[] = new float[n];
    float v = 2;
    AnimListener animListener;
    Bitmap bmp_truck;
    Bitmap bmp_wheel;
    Bitmap bmp_road;
    float x_road = 0;
    float xwh = 0;
    float ywh = 0;
    float rwh = 0;
    int time = 0;
    int cheight = 0;
    int cwidth = 0;
    boolean isActive = true;

    Rect r1truck;
    RectF r1wheel;
    Rect r1road;
    RectF r2;
    Matrix matrix1 = new Matrix();

    public AnimLike(Context context, AnimListener animListener) {
        super(context);

        this.animListener = animListener;

        this.paint = new Paint();
        PorterDuffColorFilter whiteFilter = new PorterDuffColorFilter(ContextCompat.getColor(context, android.R.color.white), PorterDuff.Mode.SRC_IN);
        this.paint.setColorFilter(whiteFilter);

        this.bmp_truck = BitmapFactory.decodeResource(getResources(), R.drawable.truck);
        this.bmp_wheel = BitmapFactory.decodeResource(getResources(), R.drawable.wheel);
        this.bmp_road = BitmapFactory.decodeResource(getResources(), R.drawable.road);

        this.r1truck = new Rect(0, 0, bmp_truck.getWidth(), bmp_truck.getHeight());
        this.r1wheel = new RectF(0, 0, bmp_wheel.getWidth(), bmp_wheel.getHeight());
        this.r1road = new Rect(0, 0, bmp_road.getWidth(), bmp_road.getHeight());
    }

    @Override
    public void onDraw(Canvas canvas) {

        try {

            // The view size is read only on the first frame and reused afterwards.
            if (time == 0) {
                cheight = this.getHeight();
                cwidth = this.getWidth();
            }

            time++;

            x_road = x_road + 4;
            // Wrapping at half the bitmap width keeps the half-width window inside the bitmap; for
            // a 400-pixel bitmap the offset steps 4, 8, … 196, then reaches 200 and resets to 0.
            if (x_road >= bmp_road.getWidth() / 2) {
                x_road = 0;
            }

            r1road = new Rect((int) x_road, 0, (int) x_road + (bmp_road.getWidth() / 2), bmp_road.getHeight());
            // The road fills the middle three fifths of the width in a band one twelfth of the
            // height tall, starting at three quarters down; the integer divisions happen before
            // conversion to float.
            this.r2 = new RectF(cwidth / 5, 3 * cheight / 4, + 4 * cwidth / 5, 3 * cheight / 4 + cheight / 12);
            canvas.drawBitmap(bmp_road, this.r1road, this.r2, null);

            this.r2 = new RectF(cwidth / 4, 3 * cheight / 4 - cheight / 3, 3 * cwidth / 4, 3 * cheight / 4);
            canvas.drawBitmap(bmp_truck, this.r1truck, this.r2, null);

            // These use int arithmetic: for a width of 800, rwh = 40 and xwh = 620 − 40 = 580, and
            // ywh puts the wheel's bottom on the road's top edge.
            this.rwh = cwidth / 20;
            this.xwh = 31 * cwidth / 40 - (rwh);
            this.ywh = 3 * cheight / 4 - (rwh);

            matrix1.setRectToRect(this.r1wheel, new RectF(this.xwh - this.rwh, this.ywh - this.rwh, this.xwh + this.rwh, this.ywh + this.rwh), Matrix.ScaleToFit.FILL);
            // Mapping onto the square first and then rotating about its centre turns the wheel 4
            // degrees per frame, one full turn every 90 frames.
            matrix1.postRotate(4 * time, this.xwh, this.ywh);
            canvas.drawBitmap(bmp_wheel, this.matrix1, null);

            // Requesting another draw from inside onDraw keeps the animation running; an exception
            // earlier in the try skips this call and stops the loop.
            this.postInvalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a value from min to max inclusive: min 2 and max 5 give nextInt(4), which is 0 to 3,
     * shifted to 2 to 5.
     */
    private int getRand(int min, int max) {
        Random rand = new Random();
        return rand.nextInt((max - min) + 1) + min;
    }

    public interface AnimListener {
        void onAnimViewCompleated();
    }
}
