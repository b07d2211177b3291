/*
 * A 3×3 unlock-pattern view: the user drags across dots, each dot touched joins a path, and on
 * release the path is reported to an OnPatternCompleteListener. Dot positions and bitmaps are
 * computed lazily on the first onDraw, because they need the view's laid-out size. onTouchEvent
 * hit-tests each event against the dots, extends the path or records the finger position for a
 * trailing line, then requests a redraw. After release input stays off until clearPattern runs,
 * either directly or 300 ms after markError, and getPassword holds the space-separated dot indices
 * only after a long-enough pattern.
 */
package com.renvevan.stock.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.renvevan.stock.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.BitmapScaler;

public class LockPatternView extends View {
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Row-major grid filled by initCells with indices 0 to 8; its entries are null until the first
     * draw.
     */
    private Cell[][] cells = new Cell[3][3];
    /**
     * Dots in the order they were touched, each at most once, since onTouchEvent checks contains
     * before adding.
     */
    private List<Cell> path = new ArrayList<Cell>();

    private float cellRadius = 0;
    private Bitmap normalBitmap;
    private Bitmap pressedBitmap;
    private Bitmap errorBitmap;
    private Bitmap lineBitmap;
    private Bitmap lineErrorBitmap;

    // 触点x和y坐标
    private float touchX;
    private float touchY;

    //手势密码
    private String password;

    private boolean finished = false;

    public boolean active = true;

    // 表明模式可以采纳
    private boolean inputEnabled = true;

    // 表明视图已经初始化
    private boolean initialized = false;

    // 决定线条是否继续
    private boolean drawingLine = false;

    // 要求模式的最小长度
    private int minPatternSize = 4;

    public LockPatternView(Context context) {
        this(context, null);
    }

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
    }

    public LockPatternView(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    private double distance(float x, float y, float x2, float y2) {
        return Math.sqrt((x - x2) * (x - x2) + (y - y2) * (y - y2));
    }

    // 返回两个细胞之间的角度
    private float angle(Cell a, Cell b) {
        float ax = a.x, ay = a.y, bx = b.x, by = b.y;
        // atan2 of a minus b points from b to a, and adding 180 degrees flips it to the direction
        // from a to b: a=(0,0), b=(0,10) gives atan2(-10,0) = -90, so 90, which points down in
        // screen coordinates where y grows downward.
        return (float) Math.toDegrees(Math.atan2(ay - by, ax - bx)) + 180;
    }

    /**
     * Scans row by row and returns the first dot whose center lies strictly within cellRadius of
     * the point, or null when the point is between dots.
     */
    private Cell cellAt(float x, float y) {

        for (Cell[] cellArr : cells) {
            for (Cell c : cellArr) {
                if (distance(c.x, c.y, x, y) < cellRadius) {
                    return c;
                }
            }
        }
        return null;
    }

    /**
     * 执行绘图
     *
     * @param canvas
     */
    private void drawCells(Canvas canvas) {
        // Each dot bitmap is drawn with its top-left corner at the center minus cellRadius, which
        // centers it when its size is twice the radius.
        for (int i = 0; i < cells.length; i++) {
            for (int j = 0; j < cells[i].length; j++) {
                Cell cell = cells[i][j];

                if (cell.state == Cell.STATE_PRESSED) {
                    canvas.drawBitmap(pressedBitmap, cell.x - cellRadius,
                            cell.y - cellRadius, paint);
                } else if (cell.state == Cell.STATE_ERROR) {
                    canvas.drawBitmap(errorBitmap, cell.x - cellRadius, cell.y
                            - cellRadius, paint);
                } else {
                    canvas.drawBitmap(normalBitmap, cell.x - cellRadius, cell.y
                            - cellRadius, paint);
                }

            }
        }

        // Segments join consecutive path dots; with a single dot only the trailing line, if any,
        // is drawn.
        if (path.size() > 0) {
            // 依次连接路径中相邻的细胞
            int oldAlpha = paint.getAlpha();
            Cell lastCell = path.get(0);
            for (int i = 1; i < path.size(); i++) {
                Cell cell = path.get(i);

                drawLine(canvas, lastCell, cell);
                lastCell = cell;
            }

            // 绘制移动的线
            if (drawingLine) {
                // A throwaway cell at the finger position; its state is normal, so the trailing
                // line always uses the normal line bitmap.
                drawLine(canvas, lastCell, new Cell((int) touchX, (int) touchY));
            }

            /* 恢复阿尔法 */
            paint.setAlpha(oldAlpha);
        }

    }

    private void drawLine(Canvas canvas, Cell a, Cell b) {
        float length = (float) distance(a.x, a.y, b.x, b.y);
        float angle = angle(a, b);

        // The line bitmap is drawn horizontally from a inside a canvas rotated about a by the
        // segment's angle; the opposite rotation at the end restores the canvas for the next
        // segment.
        canvas.rotate(angle, a.x, a.y);

        Matrix matrix = new Matrix();
        // Only the width is stretched to the segment length, e.g. a 20 px bitmap over a 200 px
        // segment gets scale 10, and shifting up by half the height centers the line on a's
        // center.
        matrix.setScale(length / lineBitmap.getWidth(), 1.0f);
        matrix.postTranslate(a.x, a.y - lineBitmap.getHeight() / 2);
        // A segment takes the error look from its end dot, which markError sets for every path
        // dot.
        if (b.state == Cell.STATE_ERROR) {
            canvas.drawBitmap(lineErrorBitmap, matrix, paint);
        } else {
            canvas.drawBitmap(lineBitmap, matrix, paint);
        }

        canvas.rotate(-angle, a.x, a.y);
    }

    private void addCell(Cell c) {
        path.add(c);
    }

    /**
     * 初始化单元格
     */
    private void initCells() {
        float x0 = 0;
        float y0 = 0;

        // 初始化位图
        normalBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gesture_circle_normal);
        pressedBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gesture_circle_click);
        errorBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gesture_circle_error);
        lineBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gesture_line);
        lineErrorBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.gesture_line_error);

        // This runs inside onDraw, so width and height are the laid-out size; the grid uses the
        // largest centered square.
        int width = getWidth();
        int height = getHeight();
        //如果不是正方形的
        if (width > height) {
            // For example 900 wide by 600 high gives x0 = 150 and a 600 square.
            x0 = (width - height) / 2;
            width = height;
        } else if (width < height) {
            y0 = (height - width) / 2;
            height = width;
        }

        // Dots sit at one sixth, one half and five sixths of the square side, e.g. 100, 300 and
        // 500 for a 600 side.
        float dx = width / 6.0F;
        float dy = dx;

        // Only a circle wider than that sixth is shrunk, to 1.2 times the sixth, and all five
        // bitmaps share the factor so lines match dots: with dx 100 a 150 px circle scales by 0.8
        // to 120 px.
        if (normalBitmap.getWidth() > dx) {
            float scale = dx * 1.2f / normalBitmap.getWidth();
            normalBitmap = BitmapScaler.scale(normalBitmap, scale);
            pressedBitmap = BitmapScaler.scale(pressedBitmap, scale);
            errorBitmap = BitmapScaler.scale(errorBitmap, scale);
            lineBitmap = BitmapScaler.scale(lineBitmap, scale);
            lineErrorBitmap = BitmapScaler.scale(lineErrorBitmap, scale);

        }

        // 计算细胞半径
        cellRadius = normalBitmap.getHeight() / 2;

        // 初始化细胞
        cells[0][0] = new Cell(x0 + dx, y0 + dy, 0);
        // Indices count row by row from the top left, 0 to 8; these are the numbers
        // getPatternString emits.
        cells[0][1] = new Cell(x0 + width / 2, y0 + dy, 1);
        cells[0][2] = new Cell(x0 + width - dx, y0 + dy, 2);

        cells[1][0] = new Cell(x0 + dx, y0 + height / 2, 3);
        cells[1][1] = new Cell(x0 + width / 2, y0 + height / 2, 4);
        cells[1][2] = new Cell(x0 + width - dx, y0 + height / 2, 5);

        cells[2][0] = new Cell(x0 + dx, y0 + height - dy, 6);
        cells[2][1] = new Cell(x0 + width / 2, y0 + height - dy, 7);
        cells[2][2] = new Cell(x0 + width - dx, y0 + height - dy, 8);

        // Set last so that layout and bitmap loading happen once; a later size change does not
        // move the dots.
        initialized = true;
    }

    // 得到模式字符串的细胞
    private String getPatternString() {
        // Each index is prefixed with a space and the result trimmed, e.g. the path 0, 4, 8 gives
        // "0 4 8".
        StringBuffer sb = new StringBuffer();
        for (Cell c : path) {
            sb.append(" " + c.index);
        }

        return sb.toString().trim();
    }

    /**
     * Resets only path dots, the only ones ever pressed or marked, re-enables the input that
     * ACTION_UP turned off and drops the stored password; it does not redraw by itself.
     */
    public void clearPattern() {
        for (Cell c : path) {
            c.state = Cell.STATE_NORMAL;
        }

        path.clear();
        inputEnabled = true;
        password = null;
    }

    /**
     * Shows the current path as an error, then clears it and re-enables input 300 ms later, on the
     * UI thread that draws the path.
     */
    public void markError() {
        //将路径标记为错误状态
        for (Cell c : path) {
            c.state = Cell.STATE_ERROR;
        }

        // 300毫秒后清除路径并重置状态
        postDelayed(new Runnable() {
            @Override
            public void run() {
                clearPattern();
                invalidate();
            }
        }, 300);

        invalidate();
    }

    /**
     * Null until a pattern of at least minPatternSize dots is released, and null again after
     * clearPattern.
     */
    public String getPassword() {
        return password;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // In the layout editor preview nothing is drawn, so no resources are loaded there.
        if (isInEditMode()) {
            return;
        }

        if (!initialized) {
            initCells();
        }

        drawCells(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = false;
        if (inputEnabled) {
            // Both flags are recomputed per event, so the trailing line shows only on the move
            // events that set it.
            drawingLine = false;
            finished = false;
            float x = event.getX();
            float y = event.getY();

            // Hit-testing runs for every action, so both a down and a move on a new dot add it to
            // the path below.
            Cell cell = cellAt(x, y);

            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    break;
                case MotionEvent.ACTION_MOVE:
                    if (cell == null) {
                        drawingLine = true;
                        touchX = x;
                        touchY = y;
                    }

                    break;
                case MotionEvent.ACTION_UP:
                    finished = true;
                    // Input stays off after release until clearPattern runs, so later touches are
                    // not handled and return false.
                    inputEnabled = false;
                    break;
            }

            if (finished) {
                // completeListener must be set before a non-empty path is released, as it is
                // called without a null check; a release with no dots just resets.
                if (path.size() > 0) {
                    // With the minimum of 4, a 3-dot pattern reports false and keeps its dots and
                    // disabled input for the caller to clear or mark.
                    if (path.size() < minPatternSize) {
                        completeListener.onComplete(false);
                    } else {
                        password = getPatternString();

                        completeListener.onComplete(true);
                    }
                } else {
                    clearPattern();
                }
            } else {
                if (cell != null) {
                    // Passing back over a visited dot does not add it again; the line keeps
                    // following the finger instead.
                    if (path.contains(cell)) {
                        // 细胞已经在细胞的路径，
                        // 别忘了继续绘制模式
                        drawingLine = true;
                        touchX = x;
                        touchY = y;

                    } else {
                        cell.state = Cell.STATE_PRESSED;
                        addCell(cell);
                    }
                }
            }

            postInvalidate();

            handled = true;
        }

        return handled;
    }

    public interface OnPatternCompleteListener {
        public abstract void onComplete(boolean longEnough);
    }

    private OnPatternCompleteListener completeListener;

    public void setOnCompleteListener(OnPatternCompleteListener listener) {
        completeListener = listener;
    }

    /*
     * 九宫格中的一个点。
     */
    static class Cell {
        /**
         * State codes compared in drawCells and drawLine to choose the dot and line bitmaps.
         */
        public static int STATE_NORMAL = 0;
        public static int STATE_PRESSED = 1;
        public static int STATE_ERROR = 2;

        public float x;
        public float y;
        public int state = STATE_NORMAL;
        /**
         * -1 marks cells that are not grid dots, such as the finger-position cell built in
         * drawCells.
         */
        public int index = -1;

        public Cell(float x, float y) {
            this(x, y, -1);
        }

        public Cell(float x, float y, int index) {
            this.x = x;
            this.y = y;
            this.index = index;
        }

    }
}
