/*
 * A SurfaceView that shows the app's frames and turns touch input into numbered native messages.
 * While SelvoRix.nativeWindowAlive is set, the surface is passed to native code through setHolder
 * and redraw does nothing. Otherwise redraw locks a canvas and copies SelvoRix.pixelBuffer, or
 * scales SelvoRix.frameBitmap when the sizes differ. Touch handling keeps its gesture state in
 * static SelvoRix fields from one event to the next. It sends 288, 289 and 290 for a single finger
 * and 291 and 292 for two-finger gestures. surfaceChanged rounds the reported size, and
 * surfaceDestroyed waits for native code to finish.
 */
package net.galrevik.selvorix;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Build;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

public class GuideSurfaceView extends SurfaceView implements SurfaceHolder.Callback {
    final SelvoRix guide;
    private SurfaceHolder holder = null;

    public GuideSurfaceView(SelvoRix activity, Context context) {
        super(context);
        guide = activity;
        getHolder().addCallback(this);
    }

    /**
     * Draws nothing until surfaceChanged has set a positive viewWidth.
     */
    private void drawFrame(Canvas canvas) {
        if (SelvoRix.viewWidth <= 0)
            return;
        if (SelvoRix.bitmapWidth == SelvoRix.viewWidth && SelvoRix.bitmapHeight == SelvoRix.viewHeight) {
            try {
                // pixelBuffer is read row by row with a stride of bitmapWidth. Any exception
                // during the copy is swallowed, so that frame is simply left undrawn.
                canvas.drawBitmap(SelvoRix.pixelBuffer, 0, SelvoRix.bitmapWidth, 0, 0, SelvoRix.bitmapWidth, SelvoRix.bitmapHeight, false, null);
            } catch (Exception e) {
            }
            // Once the buffer matches the view size, the fallback bitmap is no longer needed. It
            // is recycled and a collection is requested to free its memory.
            if (SelvoRix.frameBitmap != null) {
                SelvoRix.frameBitmap.recycle();
                SelvoRix.frameBitmap = null;
                System.gc();
            }
        } else {
            if (SelvoRix.frameBitmap != null) {
                // A new scaled copy of frameBitmap is made on every redraw while the sizes differ.
                Bitmap scaled = Bitmap.createScaledBitmap(SelvoRix.frameBitmap, SelvoRix.viewWidth, SelvoRix.viewHeight, true);
                canvas.drawBitmap(scaled, 0, 0, null);
            }
        }
    }

    /**
     * The holder is always stored so that redraw can use it, but the surface is only forwarded
     * while native code owns the window.
     */
    private void setHolder(SurfaceHolder h) {
        holder = h;
        if (SelvoRix.nativeWindowAlive)
            if (h != null)
                SelvoRix.OnSetNativeWindow(h.getSurface());
            else
                SelvoRix.OnSetNativeWindow(null);
    }

    /**
     * Unlocking in the finally block posts the canvas even if drawing throws.
     */
    public void redraw() {
        if (holder != null && !SelvoRix.nativeWindowAlive) {
            Canvas canvas = null;
            try {
                canvas = holder.lockCanvas(null);
                drawFrame(canvas);
            } finally {
                if (canvas != null)
                    holder.unlockCanvasAndPost(canvas);
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent evt) {
        boolean rc = false;
        // Adding 0.5 before truncation rounds non-negative coordinates to the nearest pixel, for
        // example 10.6 to 11.
        int fx = (int) (evt.getX() + 0.5);
        int fy = (int) (evt.getY() + 0.5);

        switch (evt.getAction()) {
            case MotionEvent.ACTION_UP:
                // gestureX >= 0 means a two-finger gesture is active and holds its centre x. -2
                // means the gesture ended with one finger still down, so that finger's UP sends no
                // tap. -1 means idle.
                if (SelvoRix.gestureX >= 0) {
                    // 291 with argument 1 closes the two-finger gesture, matching the 291 with 0
                    // sent when it began.
                    SelvoRix.OnNativeSystemMessage(291, 1, 0, 0, 0, 0, 0, 0, 0);
                    SelvoRix.gestureX = -1;
                } else if (SelvoRix.gestureX == -2)
                    SelvoRix.gestureX = -1;
                else {
                    // 289 reports a single-finger release at the rounded position.
                    SelvoRix.OnNativeSystemMessage(289, fx, fy, 0, 0, 0, 0, 0, 0);
                    // touchX = -1 turns off single-finger drag messages until the next DOWN.
                    SelvoRix.touchX = -1;
                }
                rc = true;
                break;
            case MotionEvent.ACTION_DOWN:
                // The DOWN position is stored so later MOVE events can tell whether the finger
                // really moved.
                SelvoRix.touchX = fx;
                SelvoRix.touchY = fy;
                SelvoRix.OnNativeSystemMessage(288, fx, fy, 0, 0, 0, 0, 0, 0);
                rc = true;
                break;
            case MotionEvent.ACTION_MOVE:
                int px = -1;
                int py = -1;
                // The second pointer is read only above API 4. On older systems px and py stay -1,
                // so only single-finger branches run.
                if (Build.VERSION.SDK_INT > 4) {
                    if (SystemHelper.hasSecondPointer(evt)) {
                        px = (int) (SystemHelper.getSecondX(evt) + 0.5);
                        py = (int) (SystemHelper.getSecondY(evt) + 0.5);
                    }
                }
                // Both coordinates must be non-negative for the event to count as two-finger.
                if (px >= 0 && py >= 0) {
                    if (SelvoRix.gestureX >= 0) {
                        // Многотачечный ввод
                        double dx = fx - px;
                        double dy = fy - py;
                        double l = Math.sqrt(dx * dx + dy * dy);
                        // Fingers 5 px apart or closer give no update. This also keeps l well
                        // above zero for the startDistance / l divisions.
                        if (l <= 5)
                            break;
                        // A non-negative lastScale means the gesture is locked to zoom. From then
                        // on, only distance changes of more than 1 px are sent, with the scale
                        // given as startDistance / l. For example, a start of 200 px and a current
                        // 100 px give scale 2, so spreading the fingers gives values below 1.
                        if (SelvoRix.lastScale >= 0) {
                            // - увеличение/уменьшение
                            if (Math.abs(l - SelvoRix.lastDistance) > 1) {
                                SelvoRix.OnNativeSystemMessage(292, SelvoRix.gestureX, SelvoRix.gestureY, 0, 0, SelvoRix.startDistance / l, 0, 0, 0);
                                SelvoRix.lastDistance = l;
                                SelvoRix.lastScale = SelvoRix.startDistance / l;
                            }
                        } else {
                            // A lastRotation of 360 or less means the gesture is locked to
                            // rotation. Its starting value of 7200 marks a gesture that has not
                            // yet chosen zoom or rotation.
                            if (SelvoRix.lastRotation <= 360) {
                                // - вращение
                                double rot = Math.atan2(dx, dy) * 180 / Math.PI;
                                if (Math.abs(SelvoRix.wrapAngle(rot - SelvoRix.lastAngle)) > 1) {
                                    SelvoRix.OnNativeSystemMessage(292, SelvoRix.gestureX, SelvoRix.gestureY, 0, 0, 1, SelvoRix.wrapAngle(rot - SelvoRix.startAngle), 0, 0);
                                    SelvoRix.lastAngle = rot;
                                    SelvoRix.lastRotation = SelvoRix.wrapAngle(rot - SelvoRix.startAngle);
                                }
                            } else {
                                // Undecided gestures pick zoom once the distance changes by more
                                // than 10 percent. From a 200 px start, 175 px gives about 1.14
                                // and picks zoom, while 185 px gives about 1.08 and does not.
                                double scale = SelvoRix.startDistance / l;
                                if (Math.abs(1 - scale) > 0.1) {
                                    // Изменение расстояния
                                    SelvoRix.OnNativeSystemMessage(292, SelvoRix.gestureX, SelvoRix.gestureY, 0, 0, scale, 0, 0, 0);
                                    SelvoRix.lastDistance = l;
                                    SelvoRix.lastScale = scale;
                                } else {
                                    // Вращение
                                    double rot = Math.atan2(dx, dy) * 180 / Math.PI;
                                    // Without enough scale change, a turn of more than 5 degrees
                                    // from lastAngle sends a rotation and stores it in
                                    // lastRotation.
                                    if (Math.abs(SelvoRix.wrapAngle(rot - SelvoRix.lastAngle)) > 5) {
                                        SelvoRix.lastRotation = SelvoRix.wrapAngle(rot - SelvoRix.startAngle);
                                        SelvoRix.OnNativeSystemMessage(292, SelvoRix.gestureX, SelvoRix.gestureY, 0, 0, 1, SelvoRix.lastRotation, 0, 0);
                                        SelvoRix.lastAngle = rot;
                                    }
                                }
                            }
                        }
                    } else if (SelvoRix.gestureX == -1) {
                        // Первое мультитачечное событие
                        double dx = (double) fx - px;
                        double dy = (double) fy - py;
                        // The midpoint of the two fingers is fixed as the gesture centre and sent
                        // with every 292 of this gesture.
                        SelvoRix.gestureX = (fx + px) / 2;
                        SelvoRix.gestureY = (fy + py) / 2;
                        SelvoRix.startDistance = SelvoRix.lastDistance = Math.sqrt(dx * dx + dy * dy);
                        SelvoRix.lastScale = -1;
                        double rot = Math.atan2(dx, dy) * 180 / Math.PI;
                        SelvoRix.lastAngle = SelvoRix.startAngle = rot;
                        // lastScale -1 and lastRotation 7200 both mark that zoom and rotation are
                        // still undecided.
                        SelvoRix.lastRotation = 7200;
                        // Clearing touchX stops single-finger drag messages for the rest of this
                        // touch sequence.
                        SelvoRix.touchX = -1;
                        SelvoRix.OnNativeSystemMessage(291, 0, 0, 0, 0, 0, 0, 0, 0);
                        // The first 292 carries scale 1 and rotation 0 as the starting point.
                        SelvoRix.OnNativeSystemMessage(292, SelvoRix.gestureX, SelvoRix.gestureY, 0, 0, 1, 0, 0, 0);
                    }
                } else if (SelvoRix.gestureX >= 0) {
                    // Конец многотачечности, начало тачечности
                    SelvoRix.gestureX = -2;
                    // Setting gestureX to -2 makes the remaining finger's UP send no 289. Because
                    // touchX was already cleared, no drag follows either.
                    SelvoRix.OnNativeSystemMessage(291, 1, 0, 0, 0, 0, 0, 0, 0);
                } else if (SelvoRix.touchX >= 0 && (fx != SelvoRix.touchX || fy != SelvoRix.touchY)) {
                    // Простое движение
                    SelvoRix.touchX = fx;
                    // Only moves that change the rounded pixel position produce a 290, so
                    // sub-pixel jitter is dropped.
                    SelvoRix.touchY = fy;
                    SelvoRix.OnNativeSystemMessage(290, fx, fy, -1, -1, 0, 0, 0, 0);
                }
                // MOVE is always consumed; any action not matched above, including ACTION_CANCEL,
                // returns false.
                rc = true;
                break;
        }
        return rc;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        setHolder(holder);
        // An odd width is made even, for example 481 becomes 482. The snapping ranges below test
        // the raw width and height, not the adjusted value. In portrait, a height inside a listed
        // window is replaced by a fixed value, for example 320 x 430 becomes 320 x 432.
        SelvoRix.viewWidth = width;
        SelvoRix.viewHeight = height;
        if (SelvoRix.viewWidth % 2 != 0)
            SelvoRix.viewWidth++;
        if (width < height) {
            switch (width) {
                case 240:
                    if (height >= 282 && height <= 286)
                        SelvoRix.viewHeight = 284;
                    else if (height >= 362 && height <= 366)
                        SelvoRix.viewHeight = 364;
                    else if (height >= 392 && height <= 400)
                        SelvoRix.viewHeight = 396;
                    break;
                case 320:
                    if (height >= 428 && height <= 436)
                        SelvoRix.viewHeight = 432;
                    break;
                case 480:
                    if (height >= 722 && height <= 734)
                        SelvoRix.viewHeight = 728;
                    else if (height >= 776 && height <= 788)
                        SelvoRix.viewHeight = 782;
                    break;
                case 600:
                    if (height >= 970 && height <= 982)
                        SelvoRix.viewHeight = 976;
                    break;
                case 720:
                    if (height >= 1176 && height <= 1192)
                        SelvoRix.viewHeight = 1184;
                    break;
                case 800:
                    if (height >= 1224 && height <= 1240)
                        SelvoRix.viewHeight = 1232;
                    break;
            }
        } else {
            switch (height) {
                case 240:
                    if (width >= 286 && width <= 290)
                        SelvoRix.viewWidth = 288;
                    else if (width >= 366 && width <= 370)
                        SelvoRix.viewWidth = 368;
                    else if (width >= 396 && width <= 404)
                        SelvoRix.viewWidth = 400;
                    // fall through
                case 320:
                    if (width >= 434 && width <= 442)
                        SelvoRix.viewWidth = 438;
                    break;
                case 480:
                    if (width >= 732 && width <= 744)
                        SelvoRix.viewWidth = 738;
                    else if (width >= 786 && width <= 798)
                        SelvoRix.viewWidth = 792;
                    break;
                case 720:
                    if (width >= 1188 && width <= 1204)
                        SelvoRix.viewWidth = 1196;
                    break;
                default:
                    // Landscape heights not listed above reach this branch, where only widths 1024
                    // and 1280 snap the height.
                    if (width == 1024 && height >= 548 && height <= 556)
                        SelvoRix.viewHeight = 552;
                    else if (width == 1280 && height >= 748 && height <= 756)
                        SelvoRix.viewHeight = 752;
                    break;
            }
        }

        // lastWidth and lastHeight are compared with the newly rounded size, not the raw one.
        if (SelvoRix.nativeWindowAlive) {
            // Native window alive: same size -> message 4432, changed size -> paintLoopTask is
            // posted on paintHandler.
            if (SelvoRix.lastWidth == SelvoRix.viewWidth && SelvoRix.lastHeight == SelvoRix.viewHeight)
                SelvoRix.OnNativeSystemMessage(4432, SelvoRix.lastWidth, SelvoRix.lastHeight, 0, 0, 0, 0, 0, 0);
            else
                SelvoRix.paintHandler.post(SelvoRix.paintLoopTask);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // 832 and 833 are sent first. The loop then polls IsNativeWindowAlive every 200 ms, at
        // most 50 times, about 10 s in total.
        SelvoRix.OnNativeSystemMessage(832, 1, 0, 0, 0, 0, 0, 0, 0);
        SelvoRix.OnNativeSystemMessage(833, 0, 0, 0, 0, 0, 0, 0, 0);
        // Ожидание нормального завершения ядра
        for (int i = 0; i < 50; i++) {
            if (!SelvoRix.IsNativeWindowAlive())
                break;
            else
                SelvoRix.sleepQuietly(200);
        }
        // The holder is cleared even if the wait ran out. In that case native code still alive
        // receives a null surface.
        setHolder(null);
    }
}
