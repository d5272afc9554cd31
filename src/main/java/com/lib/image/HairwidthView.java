/*
 * Loads an image file into the view, paints dark or hair-like pixels black in a mutable copy while
 * building a matching gray image, and measures hair width along a line the user drags.
 * InitbyFilePath stores the path and calls LoadImage, which decodes into mOrgbmp and fills
 * originalimg and grayImage in one of three ways chosen by m_bApm and m_bPl; the slowest way runs
 * in an AsyncTask and finishes after LoadImage returns. On touch release the dragged line is
 * converted from view to image pixels, and measurelength2 reads grayImage, stores the chord, its
 * length and two edge lines in fields, invalidates so onDraw draws them, and broadcasts an Intent
 * with action m_sBroadcaseID. wx and wy, the view extent, link both coordinate conversions.
 */
package com.lib.image;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.ImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Arrays;

public class HairwidthView extends ImageView {

    /**
     * Bitmap size in pixels, set by LoadImage; the measure methods clamp endpoints to it and index
     * grayImage as x + y * m_Width.
     */
    int m_Width;
    int m_Height;
    /**
     * Drag endpoints. While the finger is down they hold view coordinates for onDraw; on release,
     * when a bitmap is loaded, they are replaced by image-pixel points, which is what the measure
     * methods expect.
     */
    Point sp = new Point(0, 0);
    Point ep = new Point(0, 0);

    /**
     * Ends of the two traced hair edges, in image pixels; onDraw converts them to view coordinates
     * and draws them in red.
     */
    Point edge1sp = new Point(0, 0);
    Point edge1ep = new Point(0, 0);
    Point edge2sp = new Point(0, 0);
    Point edge2ep = new Point(0, 0);

    /**
     * Ends of the shortest chord found across the hair, and its length in image pixels, read
     * through getDistance.
     */
    Point rstsp = new Point(0, 0);
    Point rstep = new Point(0, 0);
    double distance;

    /**
     * View extent used by both coordinate conversions; set after loading and refreshed on every
     * ACTION_DOWN.
     */
    int wx;
    int wy;

    /**
     * Load mode: m_bPl false selects the median plus SUSAN pass, m_bPl true with m_bApm false a
     * plain luma threshold, and both true the background hair-mask task.
     */
    boolean m_bApm = false;
    boolean m_bPl = true;

    /**
     * Cleared at the start of each measurement and set only on success; onDraw draws the result
     * lines only while it is true.
     */
    boolean isResult = false;


    private Context ctxt;
    /**
     * Samples along the drawn line: gray value and pixel position. measurelength and
     * measurelength2 refuse lines of more than 500 samples, so these 1000-entry arrays never fill.
     */
    int arrayIntensity[] = new int[1000];
    int arrayX[] = new int[1000];
    int arrayY[] = new int[1000];

    /**
     * Image path read by LoadImage, and the Intent action broadcast after a successful
     * measurement.
     */
    public String m_sDiagnosisImage;
    public String m_sBroadcaseID;

    /**
     * Mutable copy of the decoded image that gets hair pixels painted black and is shown by the
     * view; null until a load succeeds, and each measure method returns at once while it is null.
     */
    public Bitmap mOrgbmp = null;
    /**
     * Per-pixel ARGB values of the loaded image and the matching gray values (mpGray) that the
     * measure methods read.
     */
    Image originalimg = null;
    Image grayImage = null;


    /**
     * Thresholds: m_nHairLThr for the hair score in doHairDetection, m_nHairSThres as the SUSAN
     * similarity width t, m_nHairSMaxNo scaled to the SUSAN limit g (95 * 1000 / 100 = 950), and
     * m_nHairLThres for the scaled SUSAN response.
     */
    private int m_nHairLThr = 40;
    private int m_nHairSThres = 3;
    private int m_nHairSMaxNo = 95;
    private int m_nHairLThres = 30;

    /**
     * True while a finger is down, so onDraw draws the cyan drag line.
     */
    public boolean mtouchline = false;

    public HairwidthView(Context context) {
        super(context);

        // The context is kept for the content resolver LoadImage uses to decode the file.
        ctxt = context;
    }

    @Override
    public void onDraw(Canvas canvas) {

        super.onDraw(canvas);

        // Paints are rebuilt on every draw. The drag line uses view coordinates as received, while
        // the result lines are stored in image pixels.
        Paint linePaint = new Paint();
        linePaint.setColor(Color.CYAN);
        linePaint.setStrokeWidth(5);
        linePaint.setStrokeCap(Paint.Cap.ROUND);


        if (mtouchline) {
            canvas.drawLine(sp.x, sp.y, ep.x, ep.y, linePaint);
        }
        Paint p1 = new Paint();
        p1.setColor(Color.RED);
        p1.setStrokeWidth(2);

        Paint p2 = new Paint();
        p2.setColor(Color.GREEN);
        p2.setStrokeWidth(1);
        if (isResult)
        {
            // Only reached after a measurement succeeded, which requires mOrgbmp, so image2viewxy
            // has a bitmap to scale against.
            Point v1 = image2viewxy(edge1sp), v2 = image2viewxy(edge1ep);
            canvas.drawLine(v1.x,v1.y,v2.x,v2.y, p1);
            v1 = image2viewxy(edge2sp); v2 = image2viewxy(edge2ep);
            canvas.drawLine(v1.x,v1.y,v2.x,v2.y, p1);
            v1 = image2viewxy(rstsp); v2 = image2viewxy(rstep);
            canvas.drawLine(v1.x,v1.y,v2.x,v2.y, p2);
        }
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // The extent is read at touch time so the conversion on release uses the current
            // layout. Returning true on DOWN keeps the MOVE and UP events of this gesture coming
            // to this view.
            wx = this.getRight() - this.getRightPaddingOffset();
            wy = this.getBottom() - this.getBottomPaddingOffset();

            // Start and end coincide until the first move, so a tap without movement is rejected
            // by the single-point check in measurelength2.
            sp.x = ep.x = (int) event.getX();
            sp.y = ep.y = (int) event.getY();
            mtouchline = true;
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_MOVE) {
            ep.x = (int) event.getX();
            ep.y = (int) event.getY();
            mtouchline = true;
            invalidate();
            return true;
        } else if (event.getAction() == MotionEvent.ACTION_UP) {
            ep.x = (int) event.getX();
            ep.y = (int) event.getY();
            // No invalidate here; the view is redrawn by measurelength2 when it succeeds.
            mtouchline = false;

            // view2imagexy clamps each point to the view and scales it, e.g. view width 1080,
            // bitmap width 2160 and touch x 540 give 1080. Without a bitmap the points stay in
            // view coordinates and measurelength2 returns at its null check.
            if (mOrgbmp != null) {
                sp = view2imagexy(sp);
                ep = view2imagexy(ep);
            }
            measurelength2();

            return true;
        }
        return false;
    }

    public void LoadImage(boolean bApm) {
        // Only m_bApm changes here; m_bPl keeps its last value.
        m_bApm = bApm;
        LoadImage();
    }

    public void LoadImage() {

        Uri imageuri = Uri.fromFile(new File(m_sDiagnosisImage));
        try
        {
            // getBitmap decodes the file. The copy is made mutable because every branch below
            // calls setPixel on it, and the decoded original is recycled since only the copy is
            // kept.
            Bitmap bitmap = MediaStore.Images.Media.getBitmap(ctxt.getContentResolver(), imageuri);
            mOrgbmp = bitmap.copy(bitmap.getConfig(), true);
            bitmap.recycle();
        }
        catch (FileNotFoundException e) {
            e.printStackTrace();
            return;
        }
        catch (IOException e) {
            e.printStackTrace();
            return;
        }


        // A failed read logs and returns, leaving mOrgbmp and the images as they were. When
        // mOrgbmp is null no images are built.
        if (null == mOrgbmp)
            return;

        // originalimg receives the pixels as ARGB ints with row stride mWidth, so its rows line up
        // with the index nIpx = y * m_Width + x used throughout.
        m_Width = mOrgbmp.getWidth();
        m_Height = mOrgbmp.getHeight();
        originalimg = new Image(m_Width, m_Height, false);
        mOrgbmp.getPixels(originalimg.mpRGB,0,originalimg.mWidth,0,0,originalimg.mWidth,originalimg.mHeight);

        grayImage = new Image(m_Width, m_Height, true);

        // m_bPl true with m_bApm false gives the threshold pass below, m_bPl false gives the
        // median plus SUSAN pass, and both true gives the background task.
        if (m_bApm == false || m_bPl == false)
        {
            if (m_bPl == true)
            {
                short[] pG = grayImage.mpGray;
                for (int y = 0; y < m_Height; y++) {
                    for (int x = 0; x < m_Width; x++) {
                        int nIpx = y * m_Width + x;

                        int R = (originalimg.mpRGB[nIpx] >> 16) & 0xFF;
                        int G = (originalimg.mpRGB[nIpx] >> 8) & 0xFF;
                        int B = (originalimg.mpRGB[nIpx]) & 0xFF;

                        // BT.601 luma weights, e.g. R 200, G 100, B 50 gives 59.8 + 58.7 + 5.7 =
                        // 124. Pixels at 70 or below are painted black and their gray value
                        // divided by 5, so 70 becomes 14 and every marked pixel stays below the
                        // measurement threshold of 70.
                        pG[nIpx] = (short) (0.299 * R + 0.587 * G + 0.114 * B);

                        if (pG[nIpx]<= 70)
                        {
                            mOrgbmp.setPixel(x, y, Color.BLACK);
                            pG[nIpx] = (short)(pG[nIpx] / 5.0);
                        }
                    }
                }
                // This branch runs on the calling thread, so the painted bitmap is shown before
                // LoadImage returns.
                setImageBitmap(mOrgbmp);

            }
            else
            {


                    short[] pG = grayImage.mpGray;
                    // lHairImage receives L* values and lHairImage2 their median, which
                    // doSusanEdge then overwrites in place with its scaled response.
                    int[] lHairImage = new int[m_Width * m_Height];
                    int[] lHairImage2 = new int[m_Width * m_Height];

                    for (int y = 0; y < m_Height; y++) {
                        for (int x = 0; x < m_Width; x++) {
                            int nIpx = y * m_Width + x;

                            double fY;

                            int R = (originalimg.mpRGB[nIpx] >> 16) & 0xFF;
                            int G = (originalimg.mpRGB[nIpx] >> 8) & 0xFF;
                            int B = (originalimg.mpRGB[nIpx]) & 0xFF;

                            pG[nIpx] = (short) (0.299 * R + 0.587 * G + 0.114 * B);

                            // CIE L* lightness of the pixel
                            fY = (0.298912 * R + 0.586611 * G + 0.114478 * B) / 255.0;

                            // Piecewise cube root. E.g. gray 0.5 gives 0.794 and L* 116 * 0.794 -
                            // 16 = 76; pure black gives 16 / 116 and L* 0, so values span 0 to
                            // 100.
                            if (fY > 0.008856)
                                fY = Math.pow(fY, 1.0 / 3.0);
                            else
                                fY = 7.787 * fY + 16.0 / 116.0;

                            lHairImage[nIpx] = (int) (116.0 * fY - 16.0);
                        }
                    }
                    doMedianFilter(lHairImage, lHairImage2, m_Width, m_Height);
                    // With the field values this is doSusanEdge(..., t = 3, g = 950).
                    doSusanEdge(lHairImage2, m_Width, m_Height, m_nHairSThres, m_nHairSMaxNo * 1000 / 100);


                    for (int y = 0; y < m_Height; y++) {
                        for (int x = 0; x < m_Width; x++) {
                            int nIpx = y * m_Width + x;

                            // Responses are scaled to 0..255; those at 30 or above are painted
                            // black and zeroed in the gray image, while all other pixels keep
                            // their plain luma.
                            if (lHairImage2[nIpx] >= m_nHairLThres) {
                                mOrgbmp.setPixel(x, y, Color.BLACK);
                                pG[nIpx] = 0;
                            }
                        }
                    }
                    setImageBitmap(mOrgbmp);
            }
        }
        else
        {
            // Both flags true. onPreExecute and onPostExecute run on the UI thread and
            // doInBackground off it, so LoadImage returns before grayImage and mOrgbmp are
            // finished; they are complete only when onPostExecute shows the bitmap.
            new AsyncTask <Object, Object, Object>(){
                private ProgressDialog mProgressDialog = null;
                @Override
                protected void onPreExecute()
                {
                    mProgressDialog = ProgressDialog.show(getContext(),null,"analysis...");
                }

                @Override
                protected Object doInBackground(Object...params){

                    short[] pG = grayImage.mpGray;
                    int[] lHairImage = new int[m_Width * m_Height];

                    // Reset before doHairDetection, which reads it as the score threshold.
                    m_nHairLThr = 40;
                    for (int y = 0; y < m_Height; y++) {
                        for (int x = 0; x < m_Width; x++) {
                            int nIpx = y * m_Width + x;

                            double fY;

                            int R = (originalimg.mpRGB[nIpx] >> 16) & 0xFF;
                            int G = (originalimg.mpRGB[nIpx] >> 8) & 0xFF;
                            int B = (originalimg.mpRGB[nIpx]) & 0xFF;

                            pG[nIpx] = (short) (0.299 * R + 0.587 * G + 0.114 * B);

                            fY = (0.298912 * R + 0.586611 * G + 0.114478 * B) / 255.0;

                            if (fY > 0.008856)
                                fY = Math.pow(fY, 1.0 / 3.0);
                            else
                                fY = 7.787 * fY + 16.0 / 116.0;

                            lHairImage[nIpx] = (int) (116.0 * fY - 16.0);
                        }
                    }
                    boolean[] bHairMask = new boolean[m_Width * m_Height];
                    // bHairMask is filled for the whole image by doHairDetection from the ARGB
                    // pixels of originalimg.
                    doHairDetection(originalimg, bHairMask);

                    for (int y = 0; y < m_Height; y++) {
                        for (int x = 0; x < m_Width; x++) {
                            int nIpx = y * m_Width + x;
                            if(bHairMask[nIpx])
                            {
                                mOrgbmp.setPixel(x, y, Color.BLACK);
                                // Masked gray values are pushed down: above 200 becomes 40,
                                // otherwise divided by 5, e.g. 150 becomes 30. Every masked pixel
                                // therefore ends at 40 or less, below the measurement threshold of
                                // 70.
                                if (pG[nIpx] > 200)
                                    pG[nIpx] = 40;
                                else
                                    pG[nIpx] = (short) (pG[nIpx] / 5.0);
                            }
                        }
                    }

                    // The result is carried only through the shared fields.
                    return null;
                }

                @Override
                protected void onPostExecute(Object result){
                    // Shown on the UI thread after all setPixel calls are done; the dialog closes
                    // after that.
                    setImageBitmap(mOrgbmp);

                    mProgressDialog.dismiss();   //Dialog close
                    mProgressDialog = null;
                }
            }.execute(new Object());
        }

    }

    /**
     * Returns the field itself, which is null before the first load that produced a bitmap.
     */
    public Image getGrayImage() {
        return grayImage;
    }

    /**
     * For each interior pixel it adds the similarity of its eight neighbours to 100 for the
     * centre, so n lies between 100 and 900, and stores g - n when n is at most g. The result is
     * scaled to 0..255 and written back into im, so the caller's array is overwritten.
     */
    private void doSusanEdge(int[] im, int w, int h, int t, int g) {
        int c, n;
        int[] in = im;
        int[] r = new int[w * h];
        int[] bp = new int[511];
        double ifT;
        // similarity lookup indexed by brightness difference + 255
        for (int i = -255; i < 256; i++) {
            // For a centre minus neighbour difference d of 0 or more the similarity is 100 *
            // exp(-(d / t)^6): with t 3, d 2 gives 91, d 3 gives 36 and d 4 gives 0. A neighbour
            // brighter than the centre (d negative) counts 100. Differences must stay within
            // -255..255 to index the table.
            ifT = 100 * Math.exp(-Math.pow(i / (double) t, 6));
            bp[i + 255] = (int) ifT;

            if (i < 0)
                bp[i + 255] = 100;
        }
        // min and max span only interior pixels; the one-pixel frame is left at 0 in r.
        int max = -10000, min = 10000;
        for (int i = 1; i < w - 1; i++) {
            for (int j = 1; j < h - 1; j++) {
                c = in[i + j * w];
                // Example with g 950: a centre whose eight neighbours all equal it gives n 900 and
                // r 50; four neighbours darker by 4 or more give n 500 and r 450.
                n = 100;
                for (int y = -1; y <= 1; y++)
                    for (int x = -1; x <= 1; x++) {
                        if ((y != 0) || (x != 0)) {
                            int dpIndex = c - in[i + x + (j + y) * w];
                            n = n + bp[dpIndex + 255];
                        }
                    }
                if (n <= g)
                    r[i + j * w] = g - n;
                if (max < r[i + j * w])
                    max = r[i + j * w];
                if (min > r[i + j * w])
                    min = r[i + j * w];
            }
        }

        // Scales responses against the interior min and max, e.g. min 50, max 850, r 450 gives 255
        // * 400 / 800 = 127. Border pixels keep r = 0, fall below min and are clipped to 0; the
        // last two loops zero the one-pixel frame again.
        for (int i = 0; i < w; i++)
            for (int j = 0; j < h; j++) {
                in[i + j * w] = (255 * (r[i + j * w] - min)) / Math.max(1, max - min);
                if (in[i + j * w] < 0)
                    in[i + j * w] = 0;
            }
        for (int i = 0; i < w; i++)
            in[i + 0 * w] = in[i + (h - 1) * w] = 0;
        for (int i = 0; i < h; i++)
            in[0 + i * w] = in[w - 1 + i * w] = 0;
    }

    /**
     * Fills bHairMask from img. L* values are turned into a brightening score by makeHairImage,
     * smoothed by doMedianFilter, and a pixel is masked by that score or by its plain luma.
     */
    private void doHairDetection(Image img, boolean[] bHairMask) {
        int w = img.mWidth, h = img.mHeight;
        int[] rgb = img.mpRGB;

        // lHairImage holds L* and then the score, lHairImage2 the median-filtered score,
        // lHairImage3 the luma.
        int[] lHairImage = new int[w * h];
        int[] lHairImage2 = new int[w * h];
        int[] lHairImage3 = new int[w * h];

        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {

                int idx = y * w + x;

                double fY;

                int R = (rgb[idx] >> 16) & 0xFF;
                int G = (rgb[idx] >> 8) & 0xFF;
                int B = (rgb[idx]) & 0xFF;

                lHairImage3[idx] = (int) (0.299 * R + 0.587 * G + 0.114 * B);

                fY = (0.298912 * R + 0.586611 * G + 0.114478 * B) / 255.0;

                if (fY > 0.008856)
                    fY = Math.pow(fY, 1.0 / 3.0);
                else
                    fY = 7.787 * fY + 16.0 / 116.0;

                lHairImage[idx] = (int) (116.0 * fY - 16.0);

            }
        }

        // A window of 30 means each pixel is compared with points about 30 pixels away.
        makeHairImage(lHairImage, w, h, 30);
        doMedianFilter(lHairImage, lHairImage2, w, h);
        // The mask is cleared first, so only this call's hits are set.
        Arrays.fill(bHairMask, false);
        for (int y = 0; y < h; y++) {
            for (int x = 0; x < w; x++) {
                int idx = y * w + x;
                int incidence = lHairImage2[idx];
                int Y = lHairImage3[idx];

                // Pixels whose median-filtered score reaches the threshold of 40 are masked;
                // pixels with luma below 70 are added as well.
                if (incidence >= m_nHairLThr||Y<70)
                {
                    bHairMask[idx] = true;
                }
            }
        }
    }

    /**
     * Replaces each value of in with a score: pixels of 70 or more become 0, darker ones get five
     * times the mean amount by which points on a circle of radius windowSize around them are
     * brighter, capped at 255.
     */
    private void makeHairImage(int[] in, int w, int h, int windowSize) {
        int c, n;
        int sum;
        int y1, x1;


        // bIn marks offsets within windowSize of the centre, a disc inside a square of side 2 *
        // windowSize + 1; entries are addressed as ey + ex * side.
        boolean[] bIn = new boolean[(windowSize+1+windowSize)*(windowSize+1+windowSize)];
        boolean[] bIn2 = new boolean[(windowSize+1+windowSize)*(windowSize+1+windowSize)];

        int[] X = new int[(windowSize+1+windowSize)*(windowSize+1+windowSize)];
        int[] Y = new int[(windowSize+1+windowSize)*(windowSize+1+windowSize)];


        // init a mask
        int cenX,ex,ey;
        double dResult;



        for(int y=-windowSize;y<=windowSize;y++){
            for(int x=-windowSize;x<=windowSize;x++){
                cenX = windowSize;
                ex = x+cenX;
                ey = y+cenX;
                dResult = Math.sqrt((double)(x*x+y*y));
                if(dResult>windowSize){
                    bIn[ey+(ex*(windowSize+1+windowSize))] = false;
                }else{
                    bIn[ey+(ex*(windowSize+1+windowSize))] = true;
                }
                bIn2[ey+(ex*(windowSize+1+windowSize))]=false;
            }
        }


        // The first four offsets are the disc's points on the axes at full radius; rim offsets
        // found below are appended from index 4 onward.
        X[0]=windowSize;Y[0]=0;
        X[1]=-windowSize;Y[1]=0;
        X[2]=0;Y[2]=windowSize;
        X[3]=0;Y[3]=-windowSize;

        int index = 4;
        int[] xx={-1,0,1, 0,1,1,-1,-1};
        int[] yy={ 0,-1,  0,1,1,-1,-1, 1};

        int cX,cY;


        // collect the boundary points of the circular mask
        for(int y=-windowSize+1;y<=windowSize-1;y++){
            for(int x=-windowSize+1;x<=windowSize-1;x++){
                if (y == 0 && x == 0)
                    continue;
                cenX = windowSize;
                ex = x+cenX;
                ey = y+cenX;
                // A disc offset with any of its eight neighbours outside the disc lies on the rim
                // and is appended. The search starts one step inside the square so those neighbour
                // lookups stay within the arrays.
                if(bIn[ey+(ex*(windowSize+1+windowSize))]){
                    boolean bCheckEdge = false;
                    for(int i=0;i<8;i++){
                        if(!bIn[ey+xx[i]+((ex+yy[i])*(windowSize+1+windowSize))]){
                            bCheckEdge = true;
                        }
                    }
                    if(bCheckEdge){
                        X[index] = y;
                        Y[index] = x;
                        bIn2[ey+(ex*(windowSize+1+windowSize))] = true;
                        index++;
                    }
                }
            }
        }
        bIn2[windowSize - 1 + windowSize + windowSize*(windowSize+1+windowSize)]=false;
        int index2 = index - 4;
        int[] LL = new int[index2];
        int[] KK = new int[index2];
        LL[0] = windowSize - 1;
        KK[0] = 0;


        int check=1;
        cX=windowSize - 1;
        cY=0;

        boolean bCheckHit = false;
        // trace the boundary starting next to the right edge
        while(check!=0)
        {
            bCheckHit = false;
            for(int i=0;i<4;i++)
            {
                if(bIn2[ windowSize+cX+xx[i]+(windowSize+ (cY+yy[i]))*(windowSize+1+windowSize)]==true)
                {
                    cX = cX+xx[i];
                    cY = cY+yy[i];
                    bIn2[windowSize+ cX+(windowSize+ cY)*(windowSize+1+windowSize)]=false;

                    LL[check] = cX;
                    KK[check] = cY;
                    check++;
                    bCheckHit = true;
                    break;
                }
            }
            if(!bCheckHit)
                check = 0;
        }


        int[] tmp = new int[w * h];
        // Scores are computed from this untouched copy, so values already written into in do not
        // feed later pixels.
        System.arraycopy(in, 0, tmp, 0, in.length);
        for (int y0 = 0; y0 < h; y0++) {
            for (int x0 = 0; x0 < w; x0++) {

                c = tmp[x0 + y0 * w];
                if (c < 70) {
                    n = 0;
                    sum = 0;
                    // Every second offset is used: the axis points at +windowSize in x and in y,
                    // then alternating rim points. Samples outside the image or darker than the
                    // centre are skipped. Example: centre L* 20 with samples 80, 60 and 10 skips
                    // 10, averages rises 60 and 40 to 50 and scores 250.
                    for (int i = 0; i < index; i=i+2) {

                        x1 = x0 + X[i];
                        y1 = y0 + Y[i];

                        if (x1 >= 0 && x1 < w && y1 >= 0 && y1 < h) {
                            int dpIndex = tmp[y1 * w + x1] - c;
                            if(dpIndex>=0)
                            {
                                n = n + 1;
                                sum = sum + dpIndex;
                            }

                        }
                    }
                    // Average brightening times 5, capped at 255. An average rise of 60 gives
                    // 300, which becomes 255, a rise of 40 gives 200, and no usable sample
                    // (n = 0) gives 0. Pixels with L* of 70 or more score 0.
                    sum = (n == 0 ? 0 : sum / n) * 5;
                    if (sum > 255)
                        in[x0 + y0 * w] = 255;
                    else
                        in[x0 + y0 * w] = sum;
                } else {
                    in[x0 + y0 * w] = 0;
                }
            }
        }

    }

    /**
     * 3 by 3 median of iThres into lHairImage. Near borders only in-bounds neighbours count, so n
     * is 4 at corners, 6 on edges and 9 inside.
     */
    private void doMedianFilter(int[] iThres, int[] lHairImage, int w, int h) {
        int[] medianValues = new int[9];
        int n = 0;
        for (int y0 = 0; y0 < h; y0++) {
            for (int x0 = 0; x0 < w; x0++) {
                n = 0;

                for (int y1 = -1; y1 <= 1; y1++) {
                    for (int x1 = -1; x1 <= 1; x1++) {
                        int x = x0 + y1;
                        int y = y0 + x1;

                        if (x < 0 || x >= w)
                            continue;
                        if (y < 0 || y >= h)
                            continue;

                        int index = x + y * w;
                        // Negative inputs are mapped by adding 256, e.g. -1 becomes 255.
                        int value = iThres[index];
                        if (value < 0)
                            value = 256 + value;

                        // Insertion keeping medianValues in descending order: the value goes
                        // before the first smaller entry, after any equal ones, or at the end.
                        int nIndex = -1;
                        boolean bFlag = true;
                        for (int i = 0; i < n; i++) {
                            if (bFlag && value > medianValues[i]) {
                                bFlag = false;
                                nIndex = i;
                            }
                        }

                        if (bFlag) { // is Last
                            medianValues[n] = value;//add end

                            n++;
                        } else {

                            for (int v = n - 1; v >= nIndex; v--)
                                medianValues[v + 1] = medianValues[v];
                            medianValues[nIndex] = value;
                            n++;

                        }
                    }
                }

                // Index n / 2 of the descending list: the middle of 9 inside the image; at a
                // corner holding 9, 7, 5, 3 it picks 5.
                lHairImage[x0 + y0 * w] = medianValues[n / 2];
            }

        }
    }


    public void clearBitmap()
    {
        // Detaches the drawable and recycles its bitmap, ignoring any exception from recycle.
        BitmapDrawable bitmapDrawable = (BitmapDrawable) this.getDrawable();
        this.setImageDrawable(null);
        if (bitmapDrawable != null ) {

            if (bitmapDrawable instanceof BitmapDrawable) {
                try {
                    Bitmap d = bitmapDrawable.getBitmap();
                    d.recycle();
                } catch (Exception ignore) { }

            }
        }

    }


    /**
     * Sets m_bApm, keeps m_bPl, then loads.
     */
    public void InitbyFilePath(String sDiagnosisImage, String sBroadcaseID,boolean bApm) {

        m_bApm = bApm;
        InitbyFilePath( sDiagnosisImage,  sBroadcaseID);
    }
    /**
     * Sets both mode flags, then loads.
     */
    public void InitbyFilePath(String sDiagnosisImage, String sBroadcaseID, boolean bApm, boolean bPl) {

        m_bApm = bApm;
        m_bPl = bPl;
        InitbyFilePath( sDiagnosisImage,  sBroadcaseID);
    }
    public void InitbyFilePath(String sDiagnosisImage, String sBroadcaseID) {

        m_sDiagnosisImage = sDiagnosisImage;
        m_sBroadcaseID = sBroadcaseID;

        // An empty path is replaced by a fixed fallback file path before loading.
        if ("".equals(m_sDiagnosisImage)) {
            m_sDiagnosisImage = "/sdcard/bluetooth/110407152319_M5L1_00.jpg";
        }


        this.LoadImage();

        // Redraws only once an image has been built; originalimg may also be left over from an
        // earlier load.
        if (null != originalimg)
            this.invalidate();

        // Before layout these are 0, which makes view2imagexy return (0, 0) until an ACTION_DOWN
        // refreshes them.
        wx = this.getRight();
        wy = this.getBottom();
    }

    /**
     * Clamps p itself into 0..wx-1 and 0..wy-1, so the caller's point changes, then scales by
     * bitmap size over view size with integer division, e.g. view 1080 by 1440, bitmap 2160 by
     * 2880 and p (300, 700) give (600, 1400). Needs mOrgbmp; with wx or wy 0 it returns (0, 0).
     */
    public Point view2imagexy(Point p) {

        Point ip = new Point(0, 0);

        if (p.x < 0)
            p.x = 0;
        else if (p.x >= wx)
            p.x = wx - 1;

        if (p.y < 0)
            p.y = 0;
        else if (p.y >= wy)
            p.y = wy - 1;

        if (wx != 0 && wy != 0) {

            ip.x = p.x * mOrgbmp.getWidth() / wx;
            ip.y = p.y * mOrgbmp.getHeight() / wy;

        }

        return ip;
    }

    /**
     * Inverse scaling with integer division, e.g. image x 601 with view 1080 and bitmap 2160 gives
     * 300, so a round trip can lose a pixel. Returns (0, 0) for an empty bitmap.
     */
    public Point image2viewxy(Point p) {

        Point vp = new Point(0, 0);

        if (mOrgbmp.getWidth() != 0 && mOrgbmp.getHeight() != 0) {

            vp.x = p.x * wx / mOrgbmp.getWidth();
            vp.y = p.y * wy / mOrgbmp.getHeight();
        }

        return vp;
    }

    /**
     * Takes the outermost pixels with gray exactly 0 on the drawn line and stores their distance;
     * it has no length limit and leaves the edge lines as they were.
     */
    public void measurelength3() {
        isResult = false;
        if(mOrgbmp == null)
            return;

        if(sp.x==ep.x && sp.y==ep.y)  // single point
            return;

        if(sp.x<0) sp.x = 0;
        if(ep.x<0) ep.x = 0;
        if(sp.y<0) sp.y = 0;
        if(ep.y<0) ep.y = 0;
        if(sp.x>=m_Width) sp.x = m_Width-1;
        if(ep.x>=m_Width) ep.x = m_Width-1;
        if(sp.y>=m_Height) sp.y = m_Height-1;
        if(ep.y>=m_Height) ep.y = m_Height-1;

        int i;
        Point p1 = new Point(sp.x,sp.y);
        Point p2 = new Point(ep.x,ep.y);

        Point e1 = new Point(sp.x,sp.y);
        Point e2 = new Point(ep.x,ep.y);

        int y;
        // Stepping along the longer axis gives one sample per pixel, and since the single-point
        // case has returned, the divisor (endx - beginx here, endy - beginy below) is never 0.
        if (Math.abs(p2.x - p1.x) > Math.abs(p2.y - p1.y)) {
            int beginy, endy;
            int beginx, endx;
            if (p1.x < p2.x) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            // The forward walk leaves e1 at the zero pixel farthest from begin, the backward walk
            // leaves e2 at the nearest; with no zero pixel they stay at the clamped sp and ep.
            // Example: zeros at x 12..17 on a horizontal line from 10 to 20 give e1 x 17, e2 x 12
            // and distance 5.
            for (i = beginx; i <= endx; i++) {
                y = (int) (beginy + (endy - beginy) / (double) (endx - beginx) * (i - beginx));
                if (grayImage.mpGray[i + y * m_Width]==0) {
                    e1.x = i;
                    e1.y = y;
                }
            }
            for (i = endx; i >= beginx; i--) {
                y = (int) (beginy + (endy - beginy) / (double) (endx - beginx) * (i - beginx));
                if (grayImage.mpGray[i + y * m_Width]==0) {
                    e2.x = i;
                    e2.y = y;
                }

            }
        } else {
            int beginy, endy;
            int beginx, endx;
            if (p1.y < p2.y) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            for (i = beginy; i <= endy; i++) {
                y = (int) (beginx + (endx - beginx) / (double) (endy - beginy) * (i - beginy));
                if (grayImage.mpGray[y + i * m_Width]==0) {
                    e1.x = y;
                    e1.y = i;
                }
            }
            for (i = endy; i >= beginy; i--) {
                y = (int) (beginx + (endx - beginx) / (double) (endy - beginy) * (i - beginy));
                if (grayImage.mpGray[y + i * m_Width]==0) {
                    e2.x = y;
                    e2.y = i;
                }
            }
        }
        distance = Math.sqrt((e1.x-e2.x)*(e1.x-e2.x)+(e1.y-e2.y)*(e1.y-e2.y));

        rstsp.x=e1.x;
        rstsp.y=e1.y;
        rstep.x=e2.x;
        rstep.y=e2.y;

        isResult = true;
        invalidate();
        // The Intent carries only the action; listeners read the value through getDistance.
        Intent intent = new Intent(m_sBroadcaseID);
        getContext().sendBroadcast(intent);
    }

    /**
     * Measures hair width across the drawn line. It takes the middle of the dark run on the line,
     * finds the shortest chord between pixels brighter than 70 over 37 directions, then follows
     * both edges perpendicular to it. sp and ep are image pixel coordinates (onTouchEvent converts
     * the touch points), only clamped to the bitmap size. On success it sets rstsp/rstep, distance
     * and the edge lines, sets isResult and broadcasts; otherwise isResult stays false and nothing
     * is sent.
     */
    public void measurelength2() {

        isResult = false;

        if(mOrgbmp == null)
            return;

        if(sp.x==ep.x && sp.y==ep.y)  // single point
            return;

        // Only the endpoints need clamping; samples interpolated between them then stay inside the
        // image.
        if(sp.x<0) sp.x = 0;
        if(ep.x<0) ep.x = 0;
        if(sp.y<0) sp.y = 0;
        if(ep.y<0) ep.y = 0;
        if(sp.x>=m_Width) sp.x = m_Width-1;
        if(ep.x>=m_Width) ep.x = m_Width-1;
        if(sp.y>=m_Height) sp.y = m_Height-1;
        if(ep.y>=m_Height) ep.y = m_Height-1;

        int i, j;
        Point p1 = new Point(sp.x,sp.y);
        Point p2 = new Point(ep.x,ep.y);

        int aa = 0;

        int beginx, endx;
        int beginy, endy;

        // Same major-axis choice as measurelength3: one sample per step and a non-zero divisor.
        if (Math.abs(p2.x - p1.x) > Math.abs(p2.y - p1.y)) {

            if (p1.x < p2.x) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            // Lines of more than 500 samples return without a result, keeping aa within the sample
            // arrays.
            if ((endx - beginx) + 1 > 500)
                return;

            aa = 0;
            for (i = beginx; i <= endx; i++) {
                // E.g. begin (10, 20), end (20, 25) and i 14 give y = 20 + 0.5 * 4 = 22.
                int y = (int) (beginy + (endy - beginy) / (double) (endx - beginx) * (i - beginx));

                short a = grayImage.mpGray[i + y * m_Width];
                arrayIntensity[aa] = a;
                arrayX[aa] = i;
                arrayY[aa] = y;
                aa++;
            }
        } else {

            if (p1.y < p2.y) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            if ((endy - beginy) + 1 > 500)
                return;

            aa = 0;
            for (j = beginy; j <= endy; j++) {
                int x = (int) (beginx + (endx - beginx) / (double) (endy - beginy) * (j - beginy));

                short a = grayImage.mpGray[x + j * m_Width];
                arrayIntensity[aa] = a;
                arrayX[aa] = x;
                arrayY[aa] = j;
                aa++;
            }
        }

        // centre of the dark run along the drawn line
        int lIndexStart = 0;
        int lIndexEnd = aa - 1;

        // The first and last samples darker than 70 bound the dark run, e.g. dark samples 12 to 18
        // put the centre at 15. With no dark sample the bounds stay 0 and aa - 1 and the centre is
        // the middle of the line.
        for(int t=0;t<aa;t++)
        {
            if(arrayIntensity[t]<70)
            {
                lIndexStart = t;
                break;
            }

        }

        for(int t=aa-1;t>=0;t--)
        {
            if(arrayIntensity[t]<70)
            {
                lIndexEnd = t;
                break;
            }
        }

        int lIndex = (int)((lIndexStart+lIndexEnd)/2);

        int lCenterX = arrayX[lIndex];
        int lCenterY = arrayY[lIndex];


        boolean bFound = false;
        int	Direction = -45;
        Point e1= new Point(0,0);
        Point e2= new Point(0,0);

        int y;
        int x;
        double mindistance = 10000;
        double nowdis = 0;
        int	Directiontemp = 0;
        // scan along directions -45..45 degrees, stepping in x
        while(Direction<=45)
        {
            // e1 and e2 are reset for each direction; only the found flags decide whether the pair
            // counts.
            e1.x = 0;
            e1.y = 0;
            e2.x = 500;
            e2.y = 500;

            // Each side searches for the first pixel brighter than 70: forward over 30 positions
            // and backward over 31, both starting at the centre.
            int shift = 30;
            boolean bFound1 = false;
            boolean bFound2 = false;

            for(i = lCenterX;i<(lCenterX +shift);i++)
            {
                if(i<0||i>=m_Width)
                    break;
                // Direction is in degrees and the factor converts it to radians; y follows the
                // line through the centre and is clamped to the image rows.
                y = (int) ( Math.tan((Direction)*(0.01745328888888889))*(i-lCenterX)+lCenterY);
                if(y<0)y=0;
                if(y>=m_Height)y=m_Height-1;
                short a = grayImage.mpGray[i+y*m_Width];
                // A centre brighter than 70 is found by both loops at once, giving a chord of 0
                // that wins.
                if(a>70)
                {
                    e1.x = i;
                    e1.y = y;
                    bFound1 = true;
                    break;
                }
            }

            for(i = lCenterX;i>=(lCenterX -shift);i--)
            {
                if(i<0||i>=m_Width)
                    break;
                y = (int) (  Math.tan((Direction)*(0.01745328888888889))*(i-lCenterX)+lCenterY);
                if(y<0)y=0;
                if(y>=m_Height)y=m_Height-1;
                short a =grayImage.mpGray[i+y*m_Width];
                if(a>70)
                {
                    e2.x = i;
                    e2.y = y;
                    bFound2 = true;
                    break;
                }

            }

            if(bFound1 && bFound2)	{

                nowdis = Math.sqrt((e1.x-e2.x)*(e1.x-e2.x)+(e1.y-e2.y)*(e1.y-e2.y));

                // The strict comparison keeps the earliest direction on ties. Example: direction 0
                // with e1 (105, 50) and e2 (97, 50) gives 8.
                if(nowdis<mindistance)
                {
                    p1.x = e1.x;
                    p1.y = e1.y;
                    p2.x = e2.x;
                    p2.y = e2.y;
                    Directiontemp = Direction;
                    mindistance = nowdis;
                }
                bFound = true;
            }
            Direction+=5;
        }

        // steeper directions, stepping in y
        Direction = -90;
        while(Direction<=90)
        {
            // The jump from -45 to 50 skips the range the first loop covered, so this loop covers
            // -90..-50 and 50..90, stepping in y with x from the cotangent.
            if(Direction==-45)
                Direction = 50;

            e1.x = 0;
            e1.y = 0;
            e2.x = 500;
            e2.y = 500;

            int shift = 30;
            boolean bFound1 = false;
            boolean bFound2 = false;


            for(j = lCenterY;j<(lCenterY +shift);j++)
            {
                if(j<0||j>=m_Height)
                    break;
                // At ±90 the search stays in column lCenterX.
                if( Direction !=90 && Direction !=-90 )
                    x = (int) ( (1/Math.tan((Direction)*(0.01745328888888889)))*(j-lCenterY)+lCenterX);
                else
                    x = lCenterX;
                if(x<0)x=0;
                if(x>=m_Width)x=m_Width-1;

                short a =grayImage.mpGray[x+j*m_Width];
                if(a>70)
                {
                    e1.x = x;
                    e1.y = j;
                    bFound1 = true;
                    break;
                }
            }

            for(j = lCenterY;j>=(lCenterY -shift);j--)
            {
                if(j<0||j>=m_Height)
                    break;
                if( Direction !=90 && Direction !=-90 )
                    x = (int) ( (1/Math.tan((Direction)*(0.01745328888888889)))*(j-lCenterY)+lCenterX);
                else
                    x = lCenterX;
                if(x<0)x=0;
                if(x>=m_Width)x=m_Width-1;
                short a =grayImage.mpGray[x+j*m_Width];
                if(a>70)
                {
                    e2.x = x;
                    e2.y = j;
                    bFound2 = true;
                    break;
                }

            }

            if(bFound1 && bFound2)	{

                nowdis = Math.sqrt((e1.x-e2.x)*(e1.x-e2.x)+(e1.y-e2.y)*(e1.y-e2.y));
                if(nowdis<mindistance)
                {
                    p1.x = e1.x;
                    p1.y = e1.y;
                    p2.x = e2.x;
                    p2.y = e2.y;
                    Directiontemp = Direction;

                    mindistance = nowdis;
                }
                bFound = true;
            }
            Direction+=5;
        }

        if(bFound==true)
        {

            rstsp.x = p1.x;
            rstsp.y = p1.y;
            rstep.x = p2.x;
            rstep.y = p2.y;
            distance = mindistance;

            // follow both hair edges perpendicular to the measured direction
            for (i = 0;i <= 20;i++)
            {
                // shift runs 0, -1 ... -10 for i 0..10 and 1..10 for i 11..20. Setting i to 10
                // ends the first half (the next pass is i 11) and setting it to 20 ends the loop.
                int shift;
                if (i <= 10) {shift = 0-i;}
                else {shift = i - 10;}

                // The perpendicular is folded into -90..90, e.g. Directiontemp 30 gives 120 and
                // then -60, and -30 gives 60.
                int nDirection = Directiontemp + 90;
                if(nDirection>90)nDirection= nDirection-180;

                // A steep perpendicular steps one row per shift and a shallow one one column,
                // mirroring the two scan loops above.
                if(Math.abs( nDirection )>45)
                {
                    y = lCenterY + shift;
                    x =  (int)( (1/Math.tan((nDirection)*(0.01745328888888889)))*(y-lCenterY)+lCenterX);
                    if(y<0||y>=m_Height)
                    {
                        if(i<=10)
                            i=10;
                        else
                            i=20;
                        continue;
                    }
                    if((x)<0)
                        x = 0;
                    if((x>=m_Width))
                        x = m_Width-1;
                }
                else
                {
                    x = lCenterX+shift;
                    y =  (int)( Math.tan((nDirection)*(0.01745328888888889))*(x-lCenterX)+lCenterY);
                    if((x<0)||(x>=m_Width)){
                        if(i<=10)
                            i=10;
                        else
                            i=20;
                        continue;
                    }
                    if((y)<0)
                        y = 0;
                    if((y>=m_Height))
                        y = m_Height-1;
                }

                short a = grayImage.mpGray[x+y*m_Width];
                // The walk stays on the hair: a point brighter than 70 ends that half.
                if(a>70)
                {
                    if(i<=10)
                        i=10;
                    else
                        i=20;
                    continue;
                }


                // From the walk point it searches 30 steps each way along the chord direction for
                // the first pixel brighter than 70; when none is found, e1 or e2 keeps its
                // previous value.
                if(Math.abs( Directiontemp )>45)
                {
                    for(j = y;j<(y +30);j++)
                    {
                        int sx;
                        if( Directiontemp !=90 && Directiontemp !=-90 )
                            sx = (int) ( (1/Math.tan((Directiontemp)*(0.01745328888888889)))*(j-y)+x);
                        else
                            sx = x;

                        if(j<0||j>=m_Height)
                            break;
                        if(sx<0)sx=0;
                        if(sx>=m_Width)sx=m_Width-1;
                        short a1 =grayImage.mpGray[sx+j*m_Width];
                        if(a1>70)
                        {
                            e1.x = sx;
                            e1.y = j;
                            break;
                        }
                    }

                    for(j = y;j>=(y -30);j--)
                    {
                        int sx;
                        if( Directiontemp !=90 && Directiontemp !=-90 )
                            sx = (int) ( (1/Math.tan((Directiontemp)*(0.01745328888888889)))*(j-y)+x);
                        else
                            sx = x;

                        if(j<0||j>=m_Height)
                            break;
                        if(sx<0)sx=0;
                        if(sx>=m_Width)sx=m_Width-1;
                        short a1 =grayImage.mpGray[sx+j*m_Width];
                        if(a1>70)
                        {
                            e2.x = sx;
                            e2.y = j;
                            break;
                        }
                    }
                }
                else
                {
                    for(int k = x;k<(x +30);k++)
                    {
                        int sy = (int) ( Math.tan((Directiontemp)*(0.01745328888888889))*(k-x)+y);

                        if(k<0||k>=m_Width)
                            break;
                        if(sy<0)sy=0;
                        if(sy>=m_Height)sy=m_Height-1;
                        short a1 =grayImage.mpGray[k+sy*m_Width];
                        if(a1>70)
                        {
                            e1.x = k;
                            e1.y = sy;
                            break;
                        }
                    }

                    for(int k = x;k>=(x -30);k--)
                    {
                        int sy = (int) ( Math.tan((Directiontemp)*(0.01745328888888889))*(k-x)+y);

                        if(k<0||k>=m_Width)
                            break;
                        if(sy<0)sy=0;
                        if(sy>=m_Height)sy=m_Height-1;
                        short a1 =grayImage.mpGray[k+sy*m_Width];
                        if(a1>70)
                        {
                            e2.x = k;
                            e2.y = sy;
                            break;
                        }
                    }

                }


                // i 0 is the centre and starts all four edge ends there. The first half then
                // extends edge1sp and edge2sp, the second edge1ep and edge2ep; a step where either
                // edge moves by more than 2 in x plus y ends that half, e.g. (40, 50) to (40, 53)
                // is 3.
                if(i==0)
                {
                    edge1sp.x = e1.x;edge1sp.y = e1.y;
                    edge1ep.x = e1.x;edge1ep.y = e1.y;
                    edge2sp.x = e2.x;edge2sp.y = e2.y;
                    edge2ep.x = e2.x;edge2ep.y = e2.y;
                }
                else
                {
                    if(i<=10)
                    {
                        if(Math.abs(edge1sp.x-e1.x)+Math.abs(edge1sp.y-e1.y)>2 ||Math.abs(edge2sp.x-e2.x)+Math.abs(edge2sp.y-e2.y)>2)
                        {
                            i = 10;
                            continue;
                        }

                        edge1sp.x = e1.x;edge1sp.y = e1.y;
                        edge2sp.x = e2.x;edge2sp.y = e2.y;
                    }
                    else
                    {
                        if(Math.abs(edge1ep.x-e1.x)+Math.abs(edge1ep.y-e1.y)>2 ||Math.abs(edge2ep.x-e2.x)+Math.abs(edge2ep.y-e2.y)>2)
                        {
                            i = 20;
                            continue;
                        }
                        edge1ep.x = e1.x;edge1ep.y = e1.y;
                        edge2ep.x = e2.x;  edge2ep.y = e2.y;
                    }
                }
            }

            // The chord and distance were set before the edge pass, so only the edge lines depend
            // on it.
            isResult = true;

            invalidate();
            Intent intent = new Intent(m_sBroadcaseID);
            getContext().sendBroadcast(intent);

        }


    }

    /**
     * Same steps as measurelength2 except that the centre is the darkest sample on the line, the
     * first of equal minima, rather than the middle of the dark run; the edge-following branches
     * are written in the opposite order with the same split at 45 degrees.
     */
    public void measurelength() {

        isResult = false;

        if(mOrgbmp == null)
            return;

        if(sp.x==ep.x && sp.y==ep.y)  // single point
            return;

        if(sp.x<0) sp.x = 0;
        if(ep.x<0) ep.x = 0;
        if(sp.y<0) sp.y = 0;
        if(ep.y<0) ep.y = 0;
        if(sp.x>=m_Width) sp.x = m_Width-1;
        if(ep.x>=m_Width) ep.x = m_Width-1;
        if(sp.y>=m_Height) sp.y = m_Height-1;
        if(ep.y>=m_Height) ep.y = m_Height-1;

        int i, j;
        Point p1 = new Point(sp.x,sp.y);
        Point p2 = new Point(ep.x,ep.y);

        int aa = 0;

        int beginx, endx;
        int beginy, endy;

        if (Math.abs(p2.x - p1.x) > Math.abs(p2.y - p1.y)) {

            if (p1.x < p2.x) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            if ((endx - beginx) + 1 > 500)
                return;

            aa = 0;
            for (i = beginx; i <= endx; i++) {
                int y = (int) (beginy + (endy - beginy) / (double) (endx - beginx) * (i - beginx));

                short a = grayImage.mpGray[i + y * m_Width];
                arrayIntensity[aa] = a;
                arrayX[aa] = i;
                arrayY[aa] = y;
                aa++;
            }
        } else {

            if (p1.y < p2.y) {
                beginy = p1.y;
                endy = p2.y;
                beginx = p1.x;
                endx = p2.x;
            } else {
                beginy = p2.y;
                endy = p1.y;
                beginx = p2.x;
                endx = p1.x;
            }

            if ((endy - beginy) + 1 > 500)
                return;

            aa = 0;
            for (j = beginy; j <= endy; j++) {
                int x = (int) (beginx + (endx - beginx) / (double) (endy - beginy) * (j - beginy));

                short a = grayImage.mpGray[x + j * m_Width];
                arrayIntensity[aa] = a;
                arrayX[aa] = x;
                arrayY[aa] = j;
                aa++;
            }
        }

        // darkest sample along the drawn line
        int  lValue = 256;
        int lindex = -1;
        // E.g. samples 90, 40, 12, 12, 60 pick index 2.
        for(int b=0;b<aa;b++)
        {
            if(lValue>arrayIntensity[b])
            {
                lValue = arrayIntensity[b] ;
                lindex = b;
            }
        }

        if(lindex==-1)
            return;

        int lCenterX  = arrayX[lindex];
        int lCenterY = arrayY[lindex];

        boolean bFound = false;
        int	Direction = -45;
        Point e1= new Point(0,0);
        Point e2= new Point(0,0);

        int y;
        int x;
        double mindistance = 10000;
        double nowdis = 0;
        int	Directiontemp = 0;
        // scan along directions -45..45 degrees, stepping in x
        while(Direction<=45)
        {
            e1.x = 0;
            e1.y = 0;
            e2.x = 500;
            e2.y = 500;

            int shift = 30;
            boolean bFound1 = false;
            boolean bFound2 = false;

            for(i = lCenterX;i<(lCenterX +shift);i++)
            {
                if(i<0||i>=m_Width)
                    break;
                y = (int) ( Math.tan((Direction)*(0.01745328888888889))*(i-lCenterX)+lCenterY);
                if(y<0)y=0;
                if(y>=m_Height)y=m_Height-1;
                short a = grayImage.mpGray[i+y*m_Width];
                if(a>70)
                {
                    e1.x = i;
                    e1.y = y;
                    bFound1 = true;
                    break;
                }
            }

            for(i = lCenterX;i>=(lCenterX -shift);i--)
            {
                if(i<0||i>=m_Width)
                    break;
                y = (int) (  Math.tan((Direction)*(0.01745328888888889))*(i-lCenterX)+lCenterY);
                if(y<0)y=0;
                if(y>=m_Height)y=m_Height-1;
                short a =grayImage.mpGray[i+y*m_Width];
                if(a>70)
                {
                    e2.x = i;
                    e2.y = y;
                    bFound2 = true;
                    break;
                }

            }

            if(bFound1 && bFound2)	{

                nowdis = Math.sqrt((e1.x-e2.x)*(e1.x-e2.x)+(e1.y-e2.y)*(e1.y-e2.y));

                if(nowdis<mindistance)
                {
                    p1.x = e1.x;
                    p1.y = e1.y;
                    p2.x = e2.x;
                    p2.y = e2.y;
                    Directiontemp = Direction;
                    mindistance = nowdis;
                }
                bFound = true;
            }
            Direction+=5;
        }

        // steeper directions, stepping in y
        Direction = -90;
        while(Direction<=90)
        {
            if(Direction==-45)
                Direction = 50;

            e1.x = 0;
            e1.y = 0;
            e2.x = 500;
            e2.y = 500;

            int shift = 30;
            boolean bFound1 = false;
            boolean bFound2 = false;


            for(j = lCenterY;j<(lCenterY +shift);j++)
            {
                if(j<0||j>=m_Height)
                    break;
                if( Direction !=90 && Direction !=-90 )
                    x = (int) ( (1/Math.tan((Direction)*(0.01745328888888889)))*(j-lCenterY)+lCenterX);
                else
                    x = lCenterX;
                if(x<0)x=0;
                if(x>=m_Width)x=m_Width-1;

                short a =grayImage.mpGray[x+j*m_Width];
                if(a>70)
                {
                    e1.x = x;
                    e1.y = j;
                    bFound1 = true;
                    break;
                }
            }

            for(j = lCenterY;j>=(lCenterY -shift);j--)
            {
                if(j<0||j>=m_Height)
                    break;
                if( Direction !=90 && Direction !=-90 )
                    x = (int) ( (1/Math.tan((Direction)*(0.01745328888888889)))*(j-lCenterY)+lCenterX);
                else
                    x = lCenterX;
                if(x<0)x=0;
                if(x>=m_Width)x=m_Width-1;
                short a =grayImage.mpGray[x+j*m_Width];
                if(a>70)
                {
                    e2.x = x;
                    e2.y = j;
                    bFound2 = true;
                    break;
                }

            }

            if(bFound1 && bFound2)	{

                nowdis = Math.sqrt((e1.x-e2.x)*(e1.x-e2.x)+(e1.y-e2.y)*(e1.y-e2.y));
                if(nowdis<mindistance)
                {
                    p1.x = e1.x;
                    p1.y = e1.y;
                    p2.x = e2.x;
                    p2.y = e2.y;
                    Directiontemp = Direction;

                    mindistance = nowdis;
                }
                bFound = true;
            }
            Direction+=5;
        }

        if(bFound==true)
        {

            rstsp.x = p1.x;
            rstsp.y = p1.y;
            rstep.x = p2.x;
            rstep.y = p2.y;
            distance = mindistance;

            // follow both hair edges perpendicular to the measured direction
            for (i = 0;i <= 20;i++)
            {
                int shift;
                if (i <= 10) {shift = 0-i;}
                else {shift = i - 10;}

                int nDirection = Directiontemp + 90;
                if(nDirection>90)nDirection= nDirection-180;

                if(Math.abs( nDirection )<=45)
                {
                    x = lCenterX+shift;
                    y =  (int)( Math.tan((nDirection)*(0.01745328888888889))*(x-lCenterX)+lCenterY);
                    if((x<0)||(x>=m_Width)){
                        if(i<=10)
                            i=10;
                        else
                            i=20;
                        continue;
                    }
                    if((y)<0)
                        y = 0;
                    if((y>=m_Height))
                        y = m_Height-1;
                }
                else
                {
                    y = lCenterY + shift;
                    x =  (int)( (1/Math.tan((nDirection)*(0.01745328888888889)))*(y-lCenterY)+lCenterX);
                    if(y<0||y>=m_Height)
                    {
                        if(i<=10)
                            i=10;
                        else
                            i=20;
                        continue;
                    }
                    if((x)<0)
                        x = 0;
                    if((x>=m_Width))
                        x = m_Width-1;
                }

                short a = grayImage.mpGray[x+y*m_Width];
                if(a>70)
                {
                    if(i<=10)
                        i=10;
                    else
                        i=20;
                    continue;
                }


                if(Math.abs( Directiontemp )<=45)
                {
                    for(int k = x;k<(x +30);k++)
                    {
                        int sy = (int) ( Math.tan((Directiontemp)*(0.01745328888888889))*(k-x)+y);

                        if(k<0||k>=m_Width)
                            break;
                        if(sy<0)sy=0;
                        if(sy>=m_Height)sy=m_Height-1;
                        short a1 =grayImage.mpGray[k+sy*m_Width];
                        if(a1>70)
                        {
                            e1.x = k;
                            e1.y = sy;
                            break;
                        }
                    }

                    for(int k = x;k>=(x -30);k--)
                    {
                        int sy = (int) ( Math.tan((Directiontemp)*(0.01745328888888889))*(k-x)+y);

                        if(k<0||k>=m_Width)
                            break;
                        if(sy<0)sy=0;
                        if(sy>=m_Height)sy=m_Height-1;
                        short a1 =grayImage.mpGray[k+sy*m_Width];
                        if(a1>70)
                        {
                            e2.x = k;
                            e2.y = sy;
                            break;
                        }
                    }

                }
                else
                {
                    for(j = y;j<(y +30);j++)
                    {
                        int sx;
                        if( Directiontemp !=90 && Directiontemp !=-90 )
                            sx = (int) ( (1/Math.tan((Directiontemp)*(0.01745328888888889)))*(j-y)+x);
                        else
                            sx = x;

                        if(j<0||j>=m_Height)
                            break;
                        if(sx<0)sx=0;
                        if(sx>=m_Width)sx=m_Width-1;
                        short a1 =grayImage.mpGray[sx+j*m_Width];
                        if(a1>70)
                        {
                            e1.x = sx;
                            e1.y = j;
                            break;
                        }
                    }

                    for(j = y;j>=(y -30);j--)
                    {
                        int sx;
                        if( Directiontemp !=90 && Directiontemp !=-90 )
                            sx = (int) ( (1/Math.tan((Directiontemp)*(0.01745328888888889)))*(j-y)+x);
                        else
                            sx = x;

                        if(j<0||j>=m_Height)
                            break;
                        if(sx<0)sx=0;
                        if(sx>=m_Width)sx=m_Width-1;
                        short a1 =grayImage.mpGray[sx+j*m_Width];
                        if(a1>70)
                        {
                            e2.x = sx;
                            e2.y = j;
                            break;
                        }
                    }
                }


                if(i==0)
                {
                    edge1sp.x = e1.x;edge1sp.y = e1.y;
                    edge1ep.x = e1.x;edge1ep.y = e1.y;
                    edge2sp.x = e2.x;edge2sp.y = e2.y;
                    edge2ep.x = e2.x;edge2ep.y = e2.y;
                }
                else
                {
                    if(i<=10)
                    {
                        if(Math.abs(edge1sp.x-e1.x)+Math.abs(edge1sp.y-e1.y)>2 ||Math.abs(edge2sp.x-e2.x)+Math.abs(edge2sp.y-e2.y)>2)
                        {
                            i = 10;
                            continue;
                        }

                        edge1sp.x = e1.x;edge1sp.y = e1.y;
                        edge2sp.x = e2.x;edge2sp.y = e2.y;
                    }
                    else
                    {
                        if(Math.abs(edge1ep.x-e1.x)+Math.abs(edge1ep.y-e1.y)>2 ||Math.abs(edge2ep.x-e2.x)+Math.abs(edge2ep.y-e2.y)>2)
                        {
                            i = 20;
                            continue;
                        }
                        edge1ep.x = e1.x;edge1ep.y = e1.y;
                        edge2ep.x = e2.x;  edge2ep.y = e2.y;
                    }
                }
            }

            isResult = true;

            invalidate();
            Intent intent = new Intent(m_sBroadcaseID);
            getContext().sendBroadcast(intent);

        }


    }

    /**
     * Last length stored by a successful measurement, in image pixels; a failed measurement leaves
     * the previous value.
     */
    public double getDistance() {

        return distance;
    }

    @Override
    public void destroyDrawingCache() {

        // ctxt is assigned only in the constructor. LoadImage uses it, so it may not run after
        // this.
        this.ctxt = null;
        super.destroyDrawingCache();
    }
}
