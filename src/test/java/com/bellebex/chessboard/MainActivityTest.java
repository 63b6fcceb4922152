/*
 * Robolectric tests for MainActivity that tap the board, press the huiqi, touxiang and regame
 * buttons and rotate the screen, then check the notice text, which buttons are shown and pixel
 * colours in a bitmap of the board. Each helper that acts on the activity redraws the board into
 * screen, and stoneAt reads that bitmap. A cell's pixel coordinate assumes the board is square and
 * 15 cells wide. The controller is kept so rotate can rebuild the activity and check that state
 * survives.
 */
package com.bellebex.chessboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/**
 * Drives MainActivity as a user would. Robolectric draws no frame by itself, and the board reports
 * its state from onDraw, so the board is drawn after start and after each action.
 */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private ActivityController<MainActivity> controller;
    private MainActivity activity;
    private Bitmap screen;

    @Before
    public void startActivity() {
        // setup() takes the activity through create, start, resume and visible, so the board has a
        // size before the first draw.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        draw();
    }

    private Chessboard board() {
        return activity.findViewById(R.id.chessbord);
    }

    private void draw() {
        Chessboard board = board();
        // The bitmap matches the board's current size, so it is rebuilt after rotation, when that
        // size may change.
        screen = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        board.draw(new Canvas(screen));
    }

    private float centre(int cell) {
        // For a board 1050 px wide, cell 7 maps to 7.5 * 1050 / 15 = 525 px; the same value serves
        // as x for a column and y for a row.
        return (cell + 0.5f) * board().getWidth() / 15;
    }

    private void press(int col, int row, long heldMillis) {
        // Down and up fall at the same point, and only heldMillis separates them; the 2000 ms
        // press in the tap test places nothing, while the 100 ms taps from play do.
        MotionEvent down = MotionEvent.obtain(1000, 1000, MotionEvent.ACTION_DOWN, centre(col), centre(row), 0);
        MotionEvent up = MotionEvent.obtain(1000, 1000 + heldMillis, MotionEvent.ACTION_UP, centre(col), centre(row), 0);
        board().dispatchTouchEvent(down);
        board().dispatchTouchEvent(up);
        draw();
    }

    /** Taps cells given as col, row pairs, the sides taking turns. */
    private void play(int... cells) {
        for (int i = 0; i < cells.length; i += 2) {
            press(cells[i], cells[i + 1], 100);
        }
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
        draw();
    }

    private String notice() {
        return ((TextView) activity.findViewById(R.id.notice)).getText().toString();
    }

    private int visibility(int id) {
        return activity.findViewById(id).getVisibility();
    }

    /** The colour a little off the cell's centre, away from the grid lines but inside a stone. */
    private int stoneAt(int col, int row) {
        // The cell width is divided as an int before scaling: 1050 / 15 = 70, so the sample is 14
        // px right of and below the centre.
        float offset = board().getWidth() / 15 * 0.2f;
        return screen.getPixel((int) (centre(col) + offset), (int) (centre(row) + offset));
    }

    private void rotate(String qualifiers) {
        // A qualifier starting with + is added to the current ones, so "+land" keeps the rest of
        // the configuration.
        RuntimeEnvironment.setQualifiers(qualifiers);
        controller.recreate();
        activity = controller.get();
        draw();
    }

    private void assertOver(String result) {
        assertEquals(result, notice());
        assertEquals(View.GONE, visibility(R.id.huiqi));
        assertEquals(View.GONE, visibility(R.id.touxiang));
        assertEquals(View.VISIBLE, visibility(R.id.regame));
    }

    private void assertPlaying(String notice) {
        assertEquals(notice, notice());
        assertEquals(View.VISIBLE, visibility(R.id.huiqi));
        assertEquals(View.VISIBLE, visibility(R.id.touxiang));
        assertEquals(View.GONE, visibility(R.id.regame));
    }

    @Test
    public void startShowsEmptyBoardWithWhiteToMove() {
        assertTrue(board().getWidth() > 0);
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) board().getParent()).getOrientation());
        assertPlaying("请白棋落子");
    }

    @Test
    public void tapPlacesStoneOfSideToMoveAndOtherTouchesPlaceNothing() {
        play(7, 7);
        assertEquals(Color.WHITE, stoneAt(7, 7));
        assertEquals("请黑棋落子", notice());

        // Black taps White's cell, so the turn must not pass.
        play(7, 7);
        board().dispatchTouchEvent(MotionEvent.obtain(1000, 1100, MotionEvent.ACTION_MOVE, centre(8), centre(8), 0));
        press(8, 8, 2000);
        assertEquals("请黑棋落子", notice());
        assertEquals(Color.WHITE, stoneAt(7, 7));

        play(8, 8);
        assertEquals(Color.BLACK, stoneAt(8, 8));
        assertEquals("请白棋落子", notice());
    }

    @Test
    public void fiveInARowWinsAndEndsTheGame() {
        // White builds four on row 0 and then wastes a move at (14,14), so Black's (9,9) completes
        // row 9 from column 5 to 9.
        play(0, 0, 5, 9, 1, 0, 6, 9, 2, 0, 7, 9, 3, 0, 8, 9, 14, 14, 9, 9);
        assertOver("黑棋胜利！");
        assertEquals("黑棋胜利！", ShadowToast.getTextOfLatestToast());

        // White's fifth stone after the game ends must leave the cell showing the board colour.
        play(4, 0);
        assertOver("黑棋胜利！");
        assertEquals(activity.getColor(R.color.board), stoneAt(4, 0));
    }

    @Test
    public void fullBoardWithoutFiveIsADraw() {
        // Pairs of columns alternate colour from row to row: no five of one colour on any line.
        for (int i = 0; i < 113; i++) {
            // Columns are grouped in pairs, and row 0 gives White pairs 0, 2, 4 and 6, eight
            // cells; odd rows give White pairs 1, 3, 5 and the single column 14, seven cells. That
            // is 8 * 8 + 7 * 7 = 113 white cells and 112 black, so White fills the last cell.
            play(cell(i, true) % 15, cell(i, true) / 15);
            if (i < 112) {
                play(cell(i, false) % 15, cell(i, false) / 15);
            }
        }
        assertOver("平局！");
    }

    /** The index on the board of the n-th cell that the draw pattern gives to one colour. */
    private static int cell(int n, boolean white) {
        for (int index = 0; ; index++) {
            // The && means n counts down only on cells of the asked colour, so the method returns
            // the n-th one from zero. n must be less than that colour's count, or the loop never
            // ends.
            if (((index % 15 / 2 + index / 15) % 2 == 0) == white && n-- == 0) {
                return index;
            }
        }
    }

    @Test
    public void undoTakesBackLastStoneAndHandsBackTheTurn() {
        play(7, 7, 8, 8);
        click(R.id.huiqi);
        assertEquals(activity.getColor(R.color.board), stoneAt(8, 8));
        assertPlaying("请黑棋落子");

        click(R.id.huiqi);
        assertEquals(activity.getColor(R.color.board), stoneAt(7, 7));
        assertPlaying("请白棋落子");
    }

    @Test
    public void undoWithNothingToTakeBackChangesNothing() {
        click(R.id.huiqi);
        assertPlaying("请白棋落子");
        play(7, 7);
        assertEquals("请黑棋落子", notice());
    }

    @Test
    public void surrenderMakesSideToMoveLose() {
        play(7, 7);
        click(R.id.touxiang);
        // Surrender comes while Black is to move, so White is reported as the winner.
        assertOver("白棋胜利！");
    }

    @Test
    public void restartEmptiesTheBoardWithWhiteToMove() {
        play(7, 7);
        click(R.id.touxiang);
        click(R.id.regame);
        assertPlaying("请白棋落子");
        assertEquals(activity.getColor(R.color.board), stoneAt(7, 7));
    }

    @Test
    public void rotationKeepsStonesTurnAndResult() {
        play(7, 7, 8, 8);
        rotate("+land");
        assertEquals(LinearLayout.HORIZONTAL, ((LinearLayout) board().getParent()).getOrientation());
        // A landscape start must hide the navigation bar.
        assertTrue((activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_HIDE_NAVIGATION) != 0);
        assertEquals(Color.WHITE, stoneAt(7, 7));
        assertEquals(Color.BLACK, stoneAt(8, 8));
        assertPlaying("请白棋落子");

        // Surrendering with White to move makes Black the winner, and rotating back must keep that
        // result.
        click(R.id.touxiang);
        rotate("port");
        assertEquals(LinearLayout.VERTICAL, ((LinearLayout) board().getParent()).getOrientation());
        assertEquals(Color.BLACK, stoneAt(8, 8));
        assertOver("黑棋胜利！");
    }

    @Test
    public void fiveWinsAcrossDownAndOnBothDiagonals() {
        // White's middle stone comes last, so the line is counted on both sides of it.
        int[][] lines = {{3, 5, 1, 0}, {5, 3, 0, 1}, {3, 3, 1, 1}, {7, 3, -1, 1}};
        for (int[] line : lines) {
            for (int i : new int[] {0, 1, 3, 4, 2}) {
                play(line[0] + i * line[2], line[1] + i * line[3]);
                if (i != 2) {
                    // Black answers at row 14, columns 0, 1, 3 and 4, leaving a gap at 2, so Black
                    // never has five. After White's last stone the game is already over, so Black
                    // does not reply.
                    play(i, 14);
                }
            }
            assertOver("白棋胜利！");
            // Restarting clears the board, so each line starts empty with White to move.
            click(R.id.regame);
        }
    }

    @Test
    public void gapBreaksALineAndSixInARowWins() {
        play(0, 0, 0, 14, 1, 0, 1, 14, 2, 0, 2, 14, 4, 0, 4, 14, 5, 0);
        // White holds columns 0 to 2 and 4 to 5 on row 0, and the gap at 3 stops a win.
        assertPlaying("请黑棋落子");
        // Filling column 3 makes six in a row from column 0 to 5, and the test expects that to
        // count as a win.
        play(10, 14, 3, 0);
        assertOver("白棋胜利！");
    }
}
