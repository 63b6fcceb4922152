/*
 * Draws a 15-by-15 gomoku board as a square custom view, places stones on tap and decides wins and
 * draws. A tap appends a Point to the white or black list and flips whiteTurn, then invalidate
 * leads to onDraw. onDraw paints the grid and stones, runs checkGameOver while the game is open,
 * and reports gameOver, the turn and the result to the GameListener. undo, surrender and restart
 * change the same lists and flags. A listener must be registered with setOnLuoziListener before
 * the first draw or surrender, because both call it directly.
 */
package com.bellebex.chessboard;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

public class Chessboard extends View {
    /**
     * Number of lines in each direction, so grid indices run from 0 to 14.
     */
    private int boardSize = 15;     // 棋盘尺寸
    /**
     * Pixel width of one cell, recomputed on every draw; touch handling divides by it to turn
     * pixels into grid indices.
     */
    private float cellSize = 0;     // 格子尺寸
    // 记录下棋的位置
    private List<Point> whitePoints = new ArrayList<>();
    /**
     * Stones are kept in placement order, so the last element is the newest stone, which
     * hasWinningLine and undo rely on.
     */
    private List<Point> blackPoints = new ArrayList<>();
    /**
     * Decoded and scaled once, on the first draw, then reused.
     */
    private Bitmap whiteBitmap;
    private Bitmap blackBitmap;

    /**
     * True when white places the next stone; white moves first.
     */
    private boolean whiteTurn = true;
    private String result;
    /**
     * Once true, taps are ignored and checkGameOver is not run again until undo or restart clears
     * it.
     */
    private boolean gameOver = false;
    private GameListener listener = null;

    private Paint paint = new Paint();

    public Chessboard(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Used only for the grid lines; stones are bitmaps.
        paint.setColor(context.getResources().getColor(R.color.black));
        paint.setAntiAlias(true);
        paint.setStrokeWidth(2);
    }

    private boolean isOccupied(Point p) {
        // contains relies on Point.equals, which compares x and y, so a fresh Point with the same
        // indices matches a stored stone.
        return whitePoints.contains(p) || blackPoints.contains(p);
    }

    /**
     * This runs after the turn has already flipped, so whiteTurn true means black just moved and
     * only black's stones are checked. A full board of 225 stones is reported as a draw unless its
     * last stone completes a line.
     */
    private boolean checkGameOver() {
        // The two lists add up to 225 only when every intersection holds a stone.
        if (whitePoints.size() + blackPoints.size() == boardSize * boardSize && !hasWinningLine(whiteTurn ? blackPoints : whitePoints)) {
            result = "平局！";
            Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
            return true;
        } else if (whiteTurn) {
            if (hasWinningLine(blackPoints)) {
                result = "黑棋胜利！";
                Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                return true;
            }
        } else {
            if (hasWinningLine(whitePoints)) {
                result = "白棋胜利！";
                Toast.makeText(getContext(), result, Toast.LENGTH_SHORT).show();
                return true;
            }
        }
        return false;
    }

    /**
     * Only lines through the newest stone can have just been completed, so only that stone is
     * tested; fewer than five stones can never win.
     */
    private boolean hasWinningLine(List<Point> points) {
        int len = points.size();
        if (len >= 5) {
            Point lastPoint = points.get(len - 1);
            if (checkHorizontal(points, lastPoint) || checkVertical(points, lastPoint) || checkDiagonal(points, lastPoint) || checkAntiDiagonal(points, lastPoint)) {
                return true;
            }
        }
        return false;
    }

    /**
     * 检查横向
     */
    private boolean checkHorizontal(List<Point> points, Point point) {
        // The stone itself is not counted, so count >= 4 means five or more in a row. Example:
        // stones at x = 3..7 on one row with the last at x = 5 give 2 to the left and 2 to the
        // right, so count is 4. Each loop stops at the first point this list does not hold.
        int count = 0;
        int x = point.x;
        int y = point.y;

        // 向左遍历
        for (int i = 1; points.contains(new Point(x - i, y)); i++) {
            count++;
        }

        // 向右遍历
        for (int i = 1; points.contains(new Point(x + i, y)); i++) {
            count++;
        }

        if (count >= 4) {
            return true;
        }
        return false;
    }

    /**
     * 检查纵向
     */
    private boolean checkVertical(List<Point> points, Point point) {
        // Same counting rule as checkHorizontal; y grows downward, as in screen coordinates.
        int count = 0;
        int x = point.x;
        int y = point.y;

        // 向上遍历
        for (int i = 1; points.contains(new Point(x, y - i)); i++) {
            count++;
        }

        // 向下遍历
        for (int i = 1; points.contains(new Point(x, y + i)); i++) {
            count++;
        }

        if (count >= 4) {
            return true;
        }
        return false;
    }

    /**
     * 检查斜向: 左上到右下
     */
    private boolean checkDiagonal(List<Point> points, Point point) {
        // Steps change x and y together, so the line runs from top-left to bottom-right.
        int count = 0;
        int x = point.x;
        int y = point.y;

        // 向左上遍历
        for (int i = 1; points.contains(new Point(x - i, y - i)); i++) {
            count++;
        }

        // 向右下遍历
        for (int i = 1; points.contains(new Point(x + i, y + i)); i++) {
            count++;
        }

        if (count >= 4) {
            return true;
        }
        return false;
    }


    /**
     * 检查斜向：右上到左下
     */
    private boolean checkAntiDiagonal(List<Point> points, Point point) {
        // Steps change x and y in opposite directions, so the line runs from top-right to
        // bottom-left.
        int count = 0;
        int x = point.x;
        int y = point.y;

        // 向右上遍历
        for (int i = 1; points.contains(new Point(x + i, y - i)); i++) {
            count++;
        }

        // 向左下遍历
        for (int i = 1; points.contains(new Point(x - i, y + i)); i++) {
            count++;
        }
        //当五子棋子相连时，棋盘其他地方不在判断落子
        if (count >= 4)
            return true;
        return false;
    }

    // 悔棋: 上一次走的棋子消失
    public void undo() {
        // Takes back the newest stone of the side that just moved and gives the turn back to it.
        // After white plays, whiteTurn is false, so the else branch removes white's last stone.
        // With an empty list nothing is removed and the turn stays.
        if (whiteTurn) {
            int size = blackPoints.size();
            if (size >= 1) {
                blackPoints.remove(size - 1);
                whiteTurn = false;
            }
        } else {
            int size = whitePoints.size();
            if (size >= 1) {
                whitePoints.remove(size - 1);
                whiteTurn = true;
            }
        }
        // Reopening the game lets play resume after a winning stone is taken back; the redraw runs
        // checkGameOver again.
        if (gameOver == true) {
            gameOver = false;
        }
        invalidate();
    }

    // 认输: 当前该落子的一方判负
    public void surrender() {
        // The side to move loses: whiteTurn true gives a black win. The listener is told directly,
        // with no redraw.
        if (gameOver == false) {
            gameOver = true;
            result = whiteTurn ? "黑棋胜利！" : "白棋胜利！";
            listener.onStateChanged(gameOver, whiteTurn, result);
        }
    }

    // 重开
    public void restart() {
        // The redraw triggered below sends the reset state to the listener.
        gameOver = false;
        whiteTurn = true;
        result = "白棋先手";
        whitePoints.clear();
        blackPoints.clear();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Width alone sets the cell size, because onMeasure makes the view square.
        int boardPixelSize = getWidth();
        // Example: a 600 px view gives cellSize 40.
        cellSize = boardPixelSize * 1.0f / boardSize;
        Log.d("tag", boardPixelSize + " " + cellSize);
        // 加载棋子的bitmap
        if (null == whiteBitmap) {
            whiteBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.whitepoint);
            whiteBitmap = Bitmap.createScaledBitmap(whiteBitmap, (int) (cellSize * 0.75), (int) (cellSize * 0.75), false);
        }
        if (null == blackBitmap) {
            blackBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.blackpoint);
            blackBitmap = Bitmap.createScaledBitmap(blackBitmap, (int) (cellSize * 0.75), (int) (cellSize * 0.75), false);
        }

        // 画横向的线
        for (int i = 0; i < boardSize; i++) {
            // Lines run through cell centres, half a cell from each edge, so grid point (x, y)
            // sits at the centre of cell (x, y); with cellSize 40 the rows lie at 20, 60, … 580.
            canvas.drawLine(cellSize * 0.5f, cellSize * (0.5f + i), cellSize * (boardSize - 0.5f), cellSize * (0.5f + i), paint);
        }

        // 画纵向的线
        for (int i = 0; i < boardSize; i++) {
            canvas.drawLine(cellSize * (0.5f + i), cellSize * 0.5f, cellSize * (0.5f + i), cellSize * (boardSize - 0.5f), paint);
        }

        // 遍历白子记录,画出所有的白子
        int length = whitePoints.size();
        for (int i = 0; i < length; i++) {
            Point point = whitePoints.get(i);
            // 将棋子绘制在格子内，根据比例进行偏移
            canvas.drawBitmap(whiteBitmap, cellSize * (point.x + 0.125f), cellSize * (point.y + 0.125f), null);
        }

        // 画出所有的黑子
        int size = blackPoints.size();
        for (int i = 0; i < size; i++) {
            Point point = blackPoints.get(i);
            canvas.drawBitmap(blackBitmap, cellSize * (point.x + 0.125f), cellSize * (point.y + 0.125f), null);
        }

        // Skipping the check once the game has ended keeps its toast from repeating on later
        // redraws.
        if (gameOver == false) {
            gameOver = checkGameOver();
        }
        // Runs on every draw, so the listener sees each move, undo and restart.
        listener.onStateChanged(gameOver, whiteTurn, result);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Using the smaller of the offered sizes makes the board a square that fits both ways.
        int measureSize = Math.min(MeasureSpec.getSize(widthMeasureSpec), MeasureSpec.getSize(heightMeasureSpec));
        setMeasuredDimension(measureSize, measureSize);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Keys must match those written in onSaveInstanceState.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            super.onRestoreInstanceState(bundle.getParcelable("InstanceState"));
            whitePoints = bundle.getParcelableArrayList("whitePoints");
            blackPoints = bundle.getParcelableArrayList("blackPoints");
            whiteTurn = bundle.getBoolean("isWhite");
            gameOver = bundle.getBoolean("gameOver");
            result = bundle.getString("result");
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("InstanceState", super.onSaveInstanceState());
        // The casts hold because both lists are created as ArrayList and Android's Point is
        // Parcelable.
        bundle.putParcelableArrayList("whitePoints", (ArrayList<? extends Parcelable>) whitePoints);
        bundle.putParcelableArrayList("blackPoints", (ArrayList<? extends Parcelable>) blackPoints);
        bundle.putBoolean("isWhite", whiteTurn);
        bundle.putBoolean("gameOver", gameOver);
        bundle.putString("result", result);
        return bundle;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        Log.d("tag", action + "");
        // Drags are not handled.
        if (action == MotionEvent.ACTION_MOVE) {
            return false;
        }
        if (gameOver) {
            return false;
        }
        //若滑动时间小于两秒且动作类型为抬起时才进行判断。
        if (action == MotionEvent.ACTION_UP && event.getEventTime() - event.getDownTime() < 2000) {
            // Truncation maps a pixel to its cell: x = 95 px with cellSize 40 gives index 2.
            int x = (int) (event.getX() / cellSize);
            int y = (int) (event.getY() / cellSize);
            Log.d("tag", x + "   " + y);
            Point point = new Point(x, y);
            // A taken cell changes neither the lists nor the turn.
            if (isOccupied(point)) {
                // 表示格子已经被占用了
                return false;
            }
            if (whiteTurn) {
                whitePoints.add(new Point(x, y));
                whiteTurn = false;
            } else {
                blackPoints.add(new Point(x, y));
                whiteTurn = true;
            }
            // 告诉系统重绘
            invalidate();
        }
        // Returning true for ACTION_DOWN is what makes Android deliver the later ACTION_UP to this
        // view.
        return true;
    }

    public void setOnLuoziListener(GameListener listener) {
        this.listener = listener;
    }

    /**
     * Called after every draw and on surrender with the current state and result text.
     */
    public interface GameListener {
        public void onStateChanged(boolean gameOver, boolean whiteTurn, String result);
    }
}
