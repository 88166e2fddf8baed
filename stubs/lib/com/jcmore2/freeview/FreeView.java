// Stand-in for the FreeView library, which no registry here serves: puts one view on screen as a
// floating overlay window that can be dragged and tapped, and removes it again.
package com.jcmore2.freeview;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class FreeView {
    private static FreeView instance;

    private final WindowManager windowManager;
    private View view;
    private FreeViewListener listener;
    private boolean dismissOnBackground = true;

    public interface FreeViewListener {
        void onShow();

        void onDismiss();

        void onClick();
    }

    private FreeView(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    }

    public static void init(Context context) {
        if (instance != null) {
            instance.dismissFreeView();
        }
        instance = new FreeView(context);
    }

    public static FreeView get() {
        return instance;
    }

    public static void withView(View view) {
        instance.view = view;
    }

    public static void dismissOnBackground(boolean dismiss) {
        instance.dismissOnBackground = dismiss;
    }

    public static void showFreeView(FreeViewListener listener) {
        instance.show(listener);
    }

    private void show(FreeViewListener freeViewListener) {
        listener = freeViewListener;
        final WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
                PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP | Gravity.LEFT;
        view.setOnTouchListener(new View.OnTouchListener() {
            private float downX, downY;
            private int startX, startY;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    case MotionEvent.ACTION_OUTSIDE:
                        if (dismissOnBackground) {
                            dismissFreeView();
                        }
                        return true;
                    case MotionEvent.ACTION_DOWN:
                        downX = event.getRawX();
                        downY = event.getRawY();
                        startX = params.x;
                        startY = params.y;
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        params.x = startX + (int) (event.getRawX() - downX);
                        params.y = startY + (int) (event.getRawY() - downY);
                        windowManager.updateViewLayout(view, params);
                        return true;
                    case MotionEvent.ACTION_UP:
                        if (Math.abs(event.getRawX() - downX) < 10 && Math.abs(event.getRawY() - downY) < 10) {
                            view.performClick();
                            listener.onClick();
                        }
                        return true;
                }
                return false;
            }
        });
        windowManager.addView(view, params);
        listener.onShow();
    }

    public void dismissFreeView() {
        if (view != null && view.getParent() != null) {
            windowManager.removeView(view);
            listener.onDismiss();
        }
        instance = null;
    }
}
