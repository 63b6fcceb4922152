/*
 * Hosts the board with a notice text and undo, surrender and restart buttons, in a portrait or
 * landscape layout. onCreate sets the layout first, then binds views and wires listeners, since
 * lookups need the content view. The board's callback switches the controls: during play undo and
 * surrender show and the notice names the side to move; after a result only restart shows and the
 * notice holds the result. Each button forwards straight to the board.
 */
package com.bellebex.chessboard;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class MainActivity extends AppCompatActivity {

    private TextView noticeText;
    private Button undoButton, surrenderButton, restartButton;
    private Chessboard chessboard;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Full-sensor rotation lets the device turn freely, which recreates the activity and
        // brings a saved state here.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
        // A first launch always uses the portrait layout; a recreation picks the layout from the
        // current screen shape.
        if (savedInstanceState != null) {
            //横屏
            if (getOrientationType(this) == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                hideSystemUi();
                setContentView(R.layout.activity_main_land);
            }
            //竖屏
            if (getOrientationType(this) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                showStatusBar();
                setContentView(R.layout.activity_main);
            }
        } else {
            setContentView(R.layout.activity_main);
        }
        // Must follow setContentView so findViewById searches the chosen layout.
        bindViews();
        setupListeners();
    }

    private void setupListeners() {
        chessboard.setOnLuoziListener(new Chessboard.GameListener() {
            @Override
            public void onStateChanged(boolean gameOver, boolean whiteTurn, String result) {
                Log.d("tag", gameOver + "  " + whiteTurn + "  " + result);
                // After a result only restart is offered; otherwise the notice names whose turn it
                // is.
                if (gameOver) {
                    noticeText.setText(result);
                    undoButton.setVisibility(View.GONE);
                    surrenderButton.setVisibility(View.GONE);
                    restartButton.setVisibility(View.VISIBLE);
                } else {
                    String status = whiteTurn ? "请白棋落子" : "请黑棋落子";
                    noticeText.setText(status);
                    undoButton.setVisibility(View.VISIBLE);
                    surrenderButton.setVisibility(View.VISIBLE);
                    restartButton.setVisibility(View.GONE);
                }
            }
        });

        undoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessboard.undo();
            }
        });
        surrenderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessboard.surrender();
            }
        });
        restartButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                chessboard.restart();
            }
        });
    }

    private void bindViews() {
        // Views are looked up by id in the layout set in onCreate.
        chessboard = findViewById(R.id.chessbord);
        undoButton = findViewById(R.id.huiqi);
        surrenderButton = findViewById(R.id.touxiang);
        restartButton = findViewById(R.id.regame);
        noticeText = findViewById(R.id.notice);
    }

    private void showStatusBar() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    private void hideSystemUi() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Immersive sticky mode hides the status and navigation bars; a swipe shows them
            // briefly and they hide again.
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY |
                            View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_FULLSCREEN
            );
        }
    }

    /**
     * 判断当前屏幕方向
     */
    public int getOrientationType(Activity activity) {
        // onCreate requests full sensor, which is neither value tested below, so the display's
        // shape decides. Example: 1920 by 1080 gives landscape; a square display gives portrait.
        int screenOrientation = activity.getRequestedOrientation();
        if (screenOrientation != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE && screenOrientation != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
            Display display = activity.getWindowManager().getDefaultDisplay();
            if (display.getWidth() > display.getHeight()) {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
            } else {
                screenOrientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
            }
        }
        return screenOrientation;
    }

}
