/*
 * Draws a three-dimensional box outline from width, length and height given at construction, sized
 * to the screen and labeled with the entered numbers. The constructor fixes an origin point from
 * the display width. Each onDraw scales working copies of the sizes, then draws black axes, green,
 * red and blue edges with labels, and gray lines for the other edges. The paints are fields, so
 * styles set late in one draw carry into the next.
 */
package com.dx.mcbuilder.tool;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.CornerPathEffect;
import android.graphics.Paint;
import android.graphics.Point;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import com.dx.mcbuilder.R;

public class Draw2D extends View {

    private Paint mPaint = new Paint();
    Paint fillPaint = new Paint();
    private Paint textPaint = new Paint();
    Context ctx;
    CornerPathEffect roundedCorner;

    /**
     * Working sizes in units, reduced from the _ORG values during onDraw; every coordinate is one
     * of these times the unit S, offset from StartX and StartY.
     */
    int L,W,H;
    int L_ORG,W_ORG,H_ORG;
    int Line_Size;
    int TxtSize;
    float WorkWidth;
    /**
     * Screen point where the three axes meet; canvas y grows downward, so height is drawn by
     * subtracting from StartY.
     */
    float StartX,StartY;

    public Draw2D(final Context context,Integer[] ints) {
        super(context);

        ctx=context;
        roundedCorner = new CornerPathEffect(10);
        // ints must hold at least three non-null values, ordered width, length, height; a shorter
        // array throws ArrayIndexOutOfBoundsException and a null element throws
        // NullPointerException on unboxing.
        W = W_ORG = ints[0];
        L = L_ORG = ints[1];
        H = H_ORG = ints[2];
        Line_Size=getResources().getInteger(R.integer.line_size);
        TxtSize=getResources().getInteger(R.integer.txt_size);

        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // WorkWidth is 80% of a third of the display width in pixels. Example: a 1080-pixel
        // display gives 288, so StartX = 106 and StartY = 192.
        WorkWidth = size.x/3f*8f/10f;
        System.out.println("Work_Width "+WorkWidth);
        StartX=WorkWidth/3f+10;
        StartY=WorkWidth-WorkWidth/3f;

        System.out.println("StartX "+StartX);
        System.out.println("StartY "+StartY);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        mPaint.setColor(getResources().getColor(R.color.bg_main));

        fillPaint.setStyle(Paint.Style.FILL);
        fillPaint.setColor(getResources().getColor(R.color.colorPrimary));
        // S is the unit length; large dimensions are divided down so the box fits the view
        float S;
        // Thresholds test the largest of the three sizes, and all three are then divided by the
        // same whole number, so proportions hold up to integer truncation. Example: 120 x 40 x 30
        // falls in the 101..150 band and becomes 40 x 13 x 10, with S = StartY/50. Sizes up to 25
        // use S = StartY/25, so an edge spans at most StartY pixels; divided sizes stay at most
        // 50. L, W and H are scaled from the _ORG copies on every draw, and the labels read those.
        L = L_ORG; W = W_ORG; H = H_ORG;
        if (L>25||W>25||H>25)
        {
            if(L>50||H>50||W>50)
            {
                if(L>100||H>100||W>100)
                {
                    if(L>150||H>150||W>150)
                    {
                        if(L>200||H>200||W>200)
                        {
                            if(L>250||H>250||W>250)
                            {
                                if(L>300||H>300||W>300)
                                {
                                    S = StartY / 50f;
                                    // Above 300 the divisor is the ceiling of the largest size
                                    // over 50, keeping it at most 50. Example: 420 gives d = (420
                                    // + 49) / 50 = 9, and 420 / 9 = 46.
                                    int d = (Math.max(L, Math.max(H, W)) + 49) / 50;
                                    L=L/d;H=H/d;W=W/d;
                                }
                                else {
                                    S = StartY / 50f;
                                    L=L/6;H=H/6;W=W/6;}
                            }
                            else {
                                S = StartY / 50f;
                                L=L/5;H=H/5;W=W/5;}
                        }
                        else {
                            S = StartY / 50f;
                            L=L/4;H=H/4;W=W/4;}
                    }
                    else {
                        S = StartY / 50f;
                        L=L/3;H=H/3;W=W/3;}
                }
                else {
                    S = StartY / 50f;
                    L=L/2;H=H/2;W=W/2;}
            }
            else {
                S = StartY / 50f;}
        }
        else {
            S = StartY / 25f;
        }

        //Y_AXIS
        mPaint.setColor(Color.BLACK);
        mPaint.setStrokeWidth(Line_Size);

        // Axes run 5 units past each edge. The width axis goes down-left at half scale, each unit
        // of W moving half a unit left and half a unit down. Example: S = 7.68 and H = 10 put the
        // axis top at 192 - 76.8 - 38.4 = 76.8.
        canvas.drawLine(StartX, StartY,
                StartX, (StartY - H * S)-S*5,
                mPaint);
        //X_AXIS
        canvas.drawLine(StartX, StartY,
                (StartX + L * S) + S*5, StartY,
                mPaint);
        //Z_AXIS
        canvas.drawLine(StartX, StartY,
                (StartX - W * .5f * S)-S*5*.5f,(StartY + W * .5f * S)+S*5*.5f,
                mPaint);

       //Y_LINE
        mPaint.setColor(Color.GREEN);
        mPaint.setStrokeWidth(Line_Size);

        canvas.drawLine(StartX, StartY,
                StartX, StartY - H * S,
                mPaint);

        // Labels print the entered sizes, not the scaled ones, so a box entered as 120 long shows
        // 120 while 40 units are drawn.
        String yy = Integer.toString(H_ORG);
        textPaint.setTextSize(TxtSize);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.GREEN);
        float ys = textPaint.getTextSize();

        // Height label sits just right of the far end of the length edge, at the middle of the
        // height edge; adding a quarter of the text size lowers the baseline so the digits roughly
        // center on that middle.
        canvas.drawText(yy,StartX+L*S+TxtSize/4,( (StartY+(StartY-H*S))/2 )+ys/4, textPaint);


        //X-LINE
        mPaint.setColor(Color.RED);
        mPaint.setStrokeWidth(Line_Size);

        canvas.drawLine(StartX, StartY,
                StartX + L * S, StartY,
                mPaint);

        String xx = Integer.toString(L_ORG);
        textPaint.setTextSize(TxtSize);
        float xx1 = textPaint.measureText(xx);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.RED);
        // The x expression reduces to StartX - W*S/2 + L*S/2 - xx1/2, centering the text on the
        // front bottom edge; the baseline sits one text size below that edge.
        canvas.drawText(xx, 
                ((((StartX+L*S-W*.5f*S))-(StartX-W*.5f*S))/2f) +(StartX-W*.5f*S)-xx1/2f,
                StartY+W*.5f*S+TxtSize, textPaint);

        //Z-LINE
        mPaint.setColor(Color.BLUE);
        mPaint.setStrokeWidth(Line_Size);

        canvas.drawLine(StartX, StartY,
                (StartX - W * .5f * S),(StartY + W * .5f * S),
                mPaint);

        String zz = Integer.toString(W_ORG);
        textPaint.setTextSize(TxtSize);

        textPaint.setStyle(Paint.Style.FILL);
        textPaint.setColor(Color.BLUE);
        float zw = textPaint.getTextSize();
         // The x expression reduces to StartX + L*S - W*S/4 + TxtSize/2, just right of the middle
         // of the right-hand depth edge; y is that middle plus half the text size.
         canvas.drawText(zz, (StartX-(W*.5f*S))+(( (W*.5f*S)/2f))+(L*S)+TxtSize/2, StartY+((W*.5f*S)/2f)+zw/2f, textPaint);

        //FILL^
        mPaint.setColor(Color.GRAY);
        mPaint.setStrokeWidth(Line_Size);
        // Never reset, so from the second draw on the axes and colored edges also get round caps
        // and joins, anti-aliasing and this path effect.
        mPaint.setStyle(Paint.Style.STROKE);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setPathEffect(new CornerPathEffect(10));
        mPaint.setAntiAlias(true);

        // Front-left vertical edge: the height edge shifted along the width direction, half of W*S
        // left and half down.
        canvas.drawLine(StartX-W*.5f*S,StartY+W*.5f*S,
                StartX-W*.5f*S, (StartY-H*S)+W*.5f*S,
                mPaint);

        // Back-right vertical edge, standing on the far end of the red length edge.
        canvas.drawLine(StartX+L*S,StartY,
                StartX+L*S, StartY-H*S,
                mPaint);

        // Front-right vertical edge, the previous one shifted along the width direction.
        canvas.drawLine(StartX+L*S-W*.5f*S, StartY+W*.5f*S,
                StartX+L*S-W*.5f*S, (StartY-H*S)+W*.5f*S,
                mPaint);

        //TOP^
        canvas.drawLine(StartX,StartY-H*S,
                StartX+L*S, StartY-H*S,
                mPaint);

        // Top edge of the front face, parallel to the length edge.
        canvas.drawLine(StartX-W*.5f*S, (StartY-H*S) + W*.5f*S,
                (StartX+L*S)-W*.5f*S, (StartY-H*S) + W*.5f*S,
                mPaint);

        //DOWN^
        canvas.drawLine(StartX-W*.5f*S, StartY+W*.5f*S,
                (StartX+L*S)-W*.5f*S, StartY+W*.5f*S,
                mPaint);

        //MID_DOWN
        canvas.drawLine(StartX,StartY-H*S,
                StartX-W*.5f*S, StartY+W*.5f*S- (H*S),
                mPaint);

        //MID_DOWN-L^
        canvas.drawLine(StartX+L*S,StartY- (H*S),
                StartX-W*.5f*S +L*S, StartY+W*.5f*S- (H*S),
                mPaint);

        //MID-L^
        canvas.drawLine(StartX+L*S,StartY,
                StartX+L*S-W*.5f*S,StartY+W*.5f*S,
                mPaint);

    }

}
