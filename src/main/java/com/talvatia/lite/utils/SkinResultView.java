/*
 * Draws a radar chart of skin-analysis results with five axes, one for each mode registered in
 * init. onDrawPhone works from the inherited scores, levels, label strings, modes and diagnosis
 * ranges. It fills the concentric background polygons from the outside in, then draws the spokes
 * and places the labels. It then plots the score polygon and shows or hides each axis's caution
 * mark. The clickable label views in mClickViews are positioned on the first non-web draw only,
 * which mPhoneViewCreated tracks.
 */
package com.talvatia.lite.utils;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.talvatia.lite.beautifulist.R;

import java.util.ArrayList;

public class SkinResultView extends ResultView {
    private static final String	TAG			= "SkinResultView";

    /**
     * Padding in pixels added on each side of a label's touch box; in landscape it is also how far
     * the chart centre moves up.
     */
    private static final int	MARGIN		= 72;					// px

    /**
     * Extra distance beyond the outer radius for the label anchor; it is private and never
     * assigned, so it stays 0 and anchors sit on the spoke tips.
     */
    private int		mCautionIconSize	= 0;
    /**
     * Set after the first non-web draw, so the label views are positioned only once.
     */
    private boolean	mPhoneViewCreated	= false;

    public SkinResultView(Context context) {
        super(context);
        init();
    }

    public SkinResultView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public SkinResultView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    @Override
    protected int getAlphaColor() {
        return getResources().getColor(R.color.color_skin_alpha);
    }

    /**
     * Registers five modes, so the chart has five axes; setWillNotDraw(false) keeps Android from
     * skipping this view's drawing.
     */
    private void init() {
        String[] modes = new String[] { "MODE_PORE", "MODE_MELANIN", "MODE_ACNE", "MODE_WRINKLE",
                "MODE_SENSITIVITY" };

        changeSettings(modes, Type.BOUNDARY, 3, false);

        setWillNotDraw(false);
    }

    @Override
    protected void onDrawPhone(Canvas canvas, boolean isPortrait, boolean isWeb) {
        // Layout-editor previews draw nothing.
        if (isInEditMode()) {
            return;
        }
        Context context = getContext();
        String[] texts = getResultString();

        Resources res = getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();

        Paint textPaint = new Paint();
        textPaint.setColor(Color.rgb(153, 153, 153));
        // On the web the size is a plain 10; otherwise it is 12 scaled by screen density.
        textPaint.setTextSize(isWeb ? 10 : 12 * metrics.density);
        textPaint.setAntiAlias(true);
        int[] limitWidth = null;

        // Caps each label's wrap width at 216, 144 or 72 px, depending on how many labels there
        // are and which position each holds; each cap is also no wider than the label's full
        // measured text. With any other label count every cap stays 0, so each word wraps onto its
        // own line.
        if (texts.length == 3) {
            limitWidth = new int[] { Math.min(216, (int) textPaint.measureText(texts[0])), Math.min(144, (int) textPaint.measureText(texts[1])),
                    Math.min(144, (int) textPaint.measureText(texts[2])) };
        } else if (texts.length == 4) {
            limitWidth = new int[] { Math.min(144, (int) textPaint.measureText(texts[0])), Math.min(144, (int) textPaint.measureText(texts[1])),
                    Math.min(144, (int) textPaint.measureText(texts[2])), Math.min(144, (int) textPaint.measureText(texts[3])) };
        } else if (texts.length == 5) {
            limitWidth = new int[] { Math.min(216, (int) textPaint.measureText(texts[0])), Math.min(72, (int) textPaint.measureText(texts[1])),
                    Math.min(144, (int) textPaint.measureText(texts[2])), Math.min(144, (int) textPaint.measureText(texts[3])),
                    Math.min(72, (int) textPaint.measureText(texts[4])) };
        } else if (texts.length == 6) {
            limitWidth = new int[] { Math.min(216, (int) textPaint.measureText(texts[0])), Math.min(72, (int) textPaint.measureText(texts[1])),
                    Math.min(72, (int) textPaint.measureText(texts[2])), Math.min(216, (int) textPaint.measureText(texts[3])),
                    Math.min(72, (int) textPaint.measureText(texts[4])), Math.min(72, (int) textPaint.measureText(texts[5])) };
        } else if (texts.length == 7) {
            limitWidth = new int[] { Math.min(216, (int) textPaint.measureText(texts[0])), Math.min(72, (int) textPaint.measureText(texts[1])),
                    Math.min(72, (int) textPaint.measureText(texts[2])), Math.min(144, (int) textPaint.measureText(texts[3])),
                    Math.min(144, (int) textPaint.measureText(texts[4])), Math.min(72, (int) textPaint.measureText(texts[5])),
                    Math.min(72, (int) textPaint.measureText(texts[6])) };
        } else {
            limitWidth = new int[texts.length];
        }

        int cx = 0;
        int cy = 0;
        int currentWidth = 0;
        int currentHeight = 0;
        if (isInEditMode()) {
            currentWidth = getWidth();
            currentHeight = getHeight();
        } else {
            currentWidth = canvas.getWidth();
            currentHeight = canvas.getHeight();
        }
        int[] rates = getScores();
        int[] warns = getLevels();

        if (currentWidth > 0) {
            int min = Math.min(currentWidth, currentHeight);

            Paint p = new Paint();
            p.setStrokeWidth(3);
            p.setAntiAlias(true);

            // Leaves 144 px plus a further Utils margin outside the chart for labels; for example,
            // on a 1080-wide screen r starts from 540 - 144 before that margin is taken off.
            int r = (min >> 1) - 144 - (int) Utils.getDipFromPx(getContext(), 10);

            cx = currentWidth >> 1;
            cy = isPortrait ? currentHeight >> 1 : (currentHeight >> 1) - MARGIN;

            // The angle step between axes: with five modes it is 72 degrees. Axis idx points at
            // idx*step - 90, so axis 0 points straight up on the y-down canvas.
            double half = 360 / (double) getModes().length;
            double count = getModes().length;

            // An odd number of axes moves the centre down by 25dp.
            if ((count % 2) != 0) {
                cy += (int) (25.0f * metrics.density);
            }

            int nr = 0;
            Path path = new Path();

            int borderCount = getGraphBorderCount();
            int[] colors = getBorderColors();

            // Paint uses its default fill style, so each polygon is filled; drawing runs from
            // outermost to innermost so the smaller, lighter shapes cover the larger ones. Here
            // the radii are evenly spaced: with 3 borders they are r, 2r/3 and r/3.
            if (getType() != Type.BOUNDARY) {
                // 외곽선
                for (int index = 0; index < colors.length; index++) {

                    int color = colors[index];
                    nr = (int) ((double) r / (double) borderCount * (double) (borderCount - index));
                    path = new Path();

                    path.moveTo(cx, cy - nr);

                    p.setColor(color);

                    for (int idx = 0; idx < count; idx++) {
                        double degree = idx * half - 90;

                        Log.i(TAG, "[" + idx + "/" + index + "]cx : " + cx + ", cy : " + cy + ", r : " + r + ", nr : " + nr);

                        float x = (float) (cx + (nr * Math.cos(Math.toRadians(degree))));
                        float y = (float) (cy + (nr * Math.sin(Math.toRadians(degree))));

                        path.lineTo(x, y);
                    }
                    canvas.drawPath(path, p);
                }
            } else {
                // In boundary mode each axis has its own radius per ring, read from its diagnosis
                // row backwards, so ring 0 uses each row's last value. The radius works out as a
                // percentage of r: with r=300 and border 80, nr = 300 - 3*20 = 240.
                int[][] borders = getDiagnosisRanges();

                // 외곽선
                for (int index = 0; index < colors.length && index < borderCount; index++) {

                    int color = colors[index];
                    path = new Path();
                    p.setColor(color);

                    for (int idx = 0; idx < count; idx++) {
                        int border = borders[idx][borders[idx].length - 1 - index];
                        nr = r - (int) ((double) r / 100.0 * (double) (100 - border));

                        if (idx == 0) {
                            path.moveTo(cx, cy - nr);
                        }

                        Log.i(TAG, "[" + idx + "/" + index + "]cx : " + cx + ", cy : " + cy + ", r : " + r + ", nr : " + nr + ", border : " + border);

                        double degree = idx * half - 90;
                        float x = (float) (cx + (nr * Math.cos(Math.toRadians(degree))));
                        float y = (float) (cy + (nr * Math.sin(Math.toRadians(degree))));

                        path.lineTo(x, y);
                    }

                    canvas.drawPath(path, p);
                }
            }

            // Spokes run from the centre to each outer vertex in thin light grey.
            p.setStrokeWidth(1);
            p.setColor(Color.rgb(240, 240, 240));

            Bitmap cautionBmp = Utils.decodeResource(getResources(), R.drawable.ic_caution);
            // Scaled to 10x10 px and drawn with its top-left at (x-10, y-10), so on the web it
            // sits just up and left of the spoke tip.
            Bitmap caution = Bitmap.createScaledBitmap(cautionBmp, 10, 10, false);

            for (int idx = 0; idx < count; idx++) {
                double x2 = 0;
                double y2 = 0;
                double x3 = 0;
                double y3 = 0;
                double degree = idx * half - 90;
                float x = (float) (cx + (r * Math.cos(Math.toRadians(degree))));
                float y = (float) (cy + (r * Math.sin(Math.toRadians(degree))));

                x2 = cx + ((r + mCautionIconSize) * Math.cos(Math.toRadians(degree)));
                y2 = cy + ((r + mCautionIconSize) * Math.sin(Math.toRadians(degree)));

                canvas.drawLine(cx, cy, x, y, p);
                // cautionBmp 가 10px 이므로 그 간격을 두고 좌표를 나타냄

                Rect rect = new Rect();
                String text = texts[idx];
                textPaint.getTextBounds(text, 0, text.length(), rect);

                // Angles that are not positive become 360 minus the angle before the mod; for
                // example, the top axis at -90 becomes 450 and then 90, so its label is centred
                // horizontally on the anchor.
                if (!(degree > 0)) {
                    degree = 360 - degree;
                }
                double desc = degree % 360;

                // text anchor offset depending on the axis direction
                double marginX;
                double marginY;
                if (desc == 0) {
                    marginX = 0;
                    marginY = rect.height() / 2.0;
                } else if (desc == 90) {
                    marginX = rect.width() / 2.0;
                    marginY = 0;
                } else if (desc == 180) {
                    marginX = rect.width();
                    marginY = rect.height() / 2.0;
                } else if (desc == 270) {
                    marginX = rect.width() / 2.0;
                    marginY = rect.height();
                } else {
                    marginX = (desc > 90 && degree < 270) ? rect.width() : 0;
                    marginY = rect.height() / 2.0;
                }

                x3 = x2 - marginX;
                y3 = y2 - marginY;

                Rect lineBounds = new Rect();
                ArrayList<String> lineStrings = new ArrayList<String>();
                // Greedy word wrap: newlines become spaces and words are added while the measured
                // line fits limitWidth[idx]. On overflow, the text before the word becomes a line
                // and the word starts the next one. A single word that is too wide on its own
                // becomes a line by itself.
                String chunk = text.replace("\n", " ");
                String[] words = chunk.split(" ");

                StringBuilder temp = new StringBuilder();
                for (int index = 0; index < words.length; index++) {
                    String oldText = temp.toString();
                    temp.append(temp.length() > 0 ? " " : "").append(words[index]);
                    textPaint.getTextBounds(temp.toString(), 0, temp.length(), lineBounds);
                    int lineWidth = lineBounds.width();

                    if (lineWidth > limitWidth[idx]) {
                        if (temp.toString().contains(" ")) {
                            Log.i(TAG, "SkinResultView, text needs line feed at prev word. " + oldText);
                            lineStrings.add(oldText);
                            temp.delete(0, temp.length());
                            temp.append(words[index]);
                        } else {
                            Log.i(TAG, "SkinResultView, text needs line feed. " + temp.toString());
                            lineStrings.add(temp.toString());
                            temp.delete(0, temp.length());
                        }
                    } else {
                        if (index == (words.length - 1)) {
                            Log.i(TAG, "SkinResultView, last text. " + temp.toString());
                            lineStrings.add(temp.toString());
                        }
                    }
                }
                if (lineStrings.size() > 0) {
                    for (int lineIndex = 0; lineIndex < lineStrings.size(); lineIndex++) {
                        String lineText = lineStrings.get(lineIndex);
                        Rect lineRect = new Rect();
                        textPaint.getTextBounds(lineText, 0, lineText.length(), lineRect);

                        int lineOffset = (limitWidth[idx] - lineRect.width()) / 2;
                    }
                }

                Log.i(TAG, "SkinResultView, text bound : " + text + "[" + rect.width() + "/" + rect.height() + "], final [" + x3 + "/" + y3 + "]");

                // Centres a touch box on the spoke tip, padded by MARGIN on every side; for
                // example, a 100x30 label gives a 244x174 box whose left edge sits at x-122.
                if (!mPhoneViewCreated) {
                    int realX = (int) (x - (MARGIN + (rect.width() / 2)));
                    int realY = (int) (y - (MARGIN + (rect.height() / 2)));
                    int realW = (int) (MARGIN + rect.width() + MARGIN);
                    int realH = (int) (MARGIN + rect.height() + MARGIN);

                    if (!isInEditMode()) {
                        View parent = mClickViews[idx];
                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(realW, realH);

                        params.leftMargin = realX;
                        params.topMargin = realY;
                        parent.setLayoutParams(params);
                    }
                    Log.i(TAG, "SkinResultView, " + "x/y : " + x + "/" + y + ", finalX/Y : " + x3 + "/" + y3 + ", marginX/Y : " + realX + "/" + realY + ", boxSize : "
                            + realW + "/" + realH);
                }

                // Caution icons are painted on the canvas only for web renders with level 1 or 2;
                // phone renders use the per-view marks below instead.
                if (warns[idx] >= 1 && warns[idx] <= 2 && isWeb) {
                    canvas.drawBitmap(caution, x - 10, y - 10, null);
                }
            }

            // Both bitmaps are decoded on every draw and released here once the axis loop is done.
            caution.recycle();
            cautionBmp.recycle();

            // Only phone renders set the flag, so a web render never stops the views from being
            // positioned later.
            if (!isWeb) {
                mPhoneViewCreated = true;
            }

            p.setColor(getDotColor());

            // Reuses the last border path for the score polygon.
            path.reset();

            // Every draw refreshes each axis's caution mark: levels 1 and 2 show it with a
            // repeating fade animation, and other levels hide it.
            for (int i = 0; i < count; i++) {
                View cautionMark2 = ((View) mClickViews[i].findViewById(R.id.ic_caution));

                Log.v("SCO", "mLevels[" + i + "] : " + warns[i]);

                if (warns[i] >= 1 && warns[i] <= 2) {
                    cautionMark2.setVisibility(View.VISIBLE);

                    Animation a = AnimationUtils.loadAnimation(getContext(), R.anim.fadeinout);
                    a.setRepeatMode(Animation.INFINITE);
                    a.setDuration(1000);

                    cautionMark2.startAnimation(a);
                } else {
                    cautionMark2.setVisibility(View.GONE);
                }

                // The score is a percentage of the outer radius; with r=300 and a score of 50, the
                // point lies 150 px out along the axis.
                double px = (r / 100.0) * rates[i];
                double py = px;
                double degree = i * half - 90;
                float x = (float) (cx + (px * Math.cos(Math.toRadians(degree))));
                float y = (float) (cy + (py * Math.sin(Math.toRadians(degree))));

                if (i == 0) {
                    path.moveTo(x, y);
                } else {
                    path.lineTo(x, y);
                }
                canvas.drawCircle(x, y, isWeb ? 3 : 6, p);
            }

            // The score polygon is filled with getAlphaColor after the dots are drawn, so it
            // paints over them.
            p.setColor(getAlphaColor());

            canvas.drawPath(path, p);

            p.setStrokeWidth(1);
            p.setTextSize(15);
            p.setTextAlign(Paint.Align.CENTER);
            p.setColor(Color.rgb(153, 153, 153));
        }
    }

    /**
     * Five borders give five greys, darkest on the outside; any other count gives three. The
     * boundary loop uses the smaller of this length and the border count.
     */
    private int[] getBorderColors() {
        int[] colors = null;

        if (getGraphBorderCount() != 5) {
            colors = new int[] { Color.rgb(204, 204, 204), Color.rgb(224, 224, 224), Color.rgb(255, 255, 255) };
        } else {
            colors = new int[] { Color.rgb(170, 170, 170), Color.rgb(187, 187, 187), Color.rgb(204, 204, 204), Color.rgb(224, 224, 224), Color.rgb(255, 255, 255) };
        }

        return colors;
    }
}
