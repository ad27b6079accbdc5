/*
 * Adds pinch zoom, drag, double-tap zoom toggle and fling to the first child of a ViewGroup that
 * sits with a ScrollView. One Matrix holds the accumulated scale and translation, and saveScale
 * mirrors its scale, clamped between MIN_ZOOM and maxZoom. Each touch on the group goes to the
 * ScrollView, a ScaleGestureDetector and a GestureDetector, and each gesture path changes the
 * matrix through onScale and onDrag. applyScaleAndTranslation then copies the matrix onto the
 * child. lastPoint carries the finger position between events, so each drag step is a delta from
 * the previous point.
 */
package com.kd.SmartTokRus.widgets;

import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

public class PinchLayoutAttacher {
    /**
     * DRAG is set on the first finger down and ZOOM when a scale gesture begins. Only DRAG lets
     * ACTION_MOVE translate the matrix, and a lifted finger resets the mode to NONE.
     */
    private enum Mode {
        NONE, DRAG, ZOOM
    }

    public interface OnZoomListener {
        void onZoomChanged(float newScale);
    }

    /**
     * Upper bound for saveScale; setMaxZoom does not re-clamp a scale that is already larger.
     */
    private float maxZoom = 10f;
    private static float MIN_ZOOM = 1f;
    /**
     * An up event less than 3 px from the down point on both axes counts as a click.
     */
    private static final int CLICK_THRESHOLD = 3;

    private Mode mode = Mode.NONE;
    /**
     * Product of every clamped step factor passed to onScale; it starts at 1 to match the identity
     * matrix.
     */
    private float saveScale = 1f;

    private float width, height;
    /**
     * How far the scaled content reaches past the group, which is also the most negative
     * translation allowed. For example, width 400 at scale 2 gives right 400, so the x translation
     * stays within -400..0.
     */
    private float right, bottom;

    private final PointF lastPoint = new PointF();
    private final PointF startPoint = new PointF();

    private final Matrix matrix = new Matrix();
    /**
     * Scratch buffer reused by onScale and onDrag to read the matrix entries.
     */
    private final float[] values = new float[9];

    private ViewGroup viewGroup;
    private ScrollView groupSV;

    public void setMaxZoom(float maxZoom) {
        this.maxZoom = maxZoom;
    }

    /**
     * The group must already hold the zoomed view at child index 0. The listener is called once
     * here with the current scale, and again after every scale step.
     */
    public void init(ScrollView sv, ViewGroup vg, OnZoomListener onZoomListener) {
        final ViewGroup viewGroup = vg;
        final View view = vg.getChildAt(0);
        this.groupSV = sv;
        this.viewGroup = vg;

        width = vg.getWidth();
        height = vg.getHeight();

        final ScaleGestureDetector scaleDetector = new ScaleGestureDetector(vg.getContext(),
                new ScaleGestureDetector.SimpleOnScaleGestureListener() {
                    @Override
                    public boolean onScaleBegin(ScaleGestureDetector detector) {
                        mode = Mode.ZOOM;
                        return true;
                    }

                    @Override
                    public boolean onScale(ScaleGestureDetector detector) {
                        // Limits each event to a 5% change, so a reported factor of 1.2 becomes
                        // 1.05 and one of 0.8 becomes 0.95.
                        float deltaScale = Math.min(Math.max(0.95f, detector.getScaleFactor()), 1.05f);

                        PinchLayoutAttacher.this.onScale(
                                deltaScale,
                                detector.getFocusX(),
                                detector.getFocusY());

                        // Passing lastPoint gives a zero delta, but onDrag still pulls the
                        // translation back within the new right and bottom bounds after the scale
                        // step.
                        onDrag(lastPoint.x, lastPoint.y);

                        if (onZoomListener != null) {
                            onZoomListener.onZoomChanged(saveScale);
                        }

                        return true;
                    }
                });

        final GestureDetector gestureDetector = new GestureDetector(
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDoubleTap(MotionEvent e) {
                        // The event is recycled after this call, so its point is kept for the animation.
                        final float focusX = e.getX(), focusY = e.getY();
                        // From exactly MIN_ZOOM the animation runs to 2, or to maxZoom if that is
                        // smaller. From any other scale it runs back to MIN_ZOOM.
                        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofFloat("scale",
                                        saveScale,
                                        saveScale == MIN_ZOOM ? Math.min(2, maxZoom) : MIN_ZOOM)
                        );

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                // The animated value is an absolute scale, and dividing it by
                                // saveScale turns it into the step factor that onScale multiplies
                                // in. For example, saveScale 1.5 with an animated value of 1.8
                                // gives a step of 1.2.
                                onScale(
                                        (Float) animation.getAnimatedValue("scale") / saveScale,
                                        focusX,
                                        focusY);

                                onDrag(lastPoint.x, lastPoint.y);

                                if (onZoomListener != null) {
                                    onZoomListener.onZoomChanged(saveScale);
                                }

                                applyScaleAndTranslation(viewGroup, view);
                            }
                        });

                        animator.start();

                        return true;
                    }

                    @Override
                    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                        // Each frame moves the content by the current animated offset, which
                        // starts at velocity / 100 and decays to 0. For example, velocityX 2000
                        // gives a first step of 20 px.
                        final ValueAnimator animator = ValueAnimator.ofPropertyValuesHolder(
                                PropertyValuesHolder.ofFloat("posX", velocityX / 100f, 0),
                                PropertyValuesHolder.ofFloat("posY", velocityY / 100f, 0)
                        );

                        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                            @Override
                            public void onAnimationUpdate(ValueAnimator animation) {
                                float x = (Float) animation.getAnimatedValue("posX");
                                float y = (Float) animation.getAnimatedValue("posY");

                                // onDrag stores the shifted point as lastPoint, so the per-frame
                                // offsets add up into one glide.
                                onDrag(lastPoint.x + x, lastPoint.y + y);

                                applyScaleAndTranslation(viewGroup, view);
                            }
                        });

                        animator.start();

                        return true;
                    }
                });

        vg.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Every event goes to the ScrollView and both detectors before the switch below
                // updates the drag state.
                sv.onTouchEvent(event);
                scaleDetector.onTouchEvent(event);
                gestureDetector.onTouchEvent(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        // Resetting lastPoint here makes the first move delta start from the touch
                        // point and not from the last gesture. startPoint is kept for the click
                        // test on up.
                        lastPoint.set(event.getX(), event.getY());
                        startPoint.set(lastPoint);
                        mode = Mode.DRAG;
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Moves during ZOOM are ignored here, because the scale callback re-clamps
                        // the translation itself.
                        if (mode == Mode.DRAG) {
                            onDrag(event.getX(), event.getY());
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mode = Mode.NONE;
                        int xDiff = (int) Math.abs(event.getX() - startPoint.x);
                        int yDiff = (int) Math.abs(event.getY() - startPoint.y);

                        if (xDiff < CLICK_THRESHOLD && yDiff < CLICK_THRESHOLD) {
                            v.performClick();
                        }

                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mode = Mode.NONE;
                        break;
                }

                applyScaleAndTranslation(viewGroup, view);

                // Consuming every event keeps the whole gesture coming to this listener.
                return true;
            }
        });

        if (onZoomListener != null) {
            onZoomListener.onZoomChanged(saveScale);
        }
    }

    private void applyScaleAndTranslation(ViewGroup viewGroup, View view) {
        // Stops the group's parent from intercepting the rest of the gesture.
        viewGroup.getParent().requestDisallowInterceptTouchEvent(true);

        float[] matX = new float[9];

        matrix.getValues(matX);

        // A top-left pivot makes the view's scale and translation match the matrix, which maps
        // from the origin.
        view.setPivotX(0);
        view.setPivotY(0);
        view.setScaleX(matX[Matrix.MSCALE_X]);
        view.setScaleY(matX[Matrix.MSCALE_Y]);
        view.setTranslationX(matX[Matrix.MTRANS_X]);
        view.setTranslationY(matX[Matrix.MTRANS_Y]);
    }

    /**
     * saveScale is multiplied by the step and clamped. When clamped, the step is recomputed so the
     * matrix lands exactly on the bound. For example, saveScale 9.8 with a step of 1.05 and
     * maxZoom 10 gives 10.29, clamped to 10, so the step becomes 10 / 9.8 ≈ 1.0204.
     */
    private void onScale(float scale, float focusX, float focusY) {
        width = viewGroup.getWidth();
        height = viewGroup.getHeight();

        float origScale = saveScale;
        saveScale *= scale;

        if (saveScale > maxZoom) {
            saveScale = maxZoom;
            scale = maxZoom / origScale;
        } else if (saveScale < MIN_ZOOM) {
            saveScale = MIN_ZOOM;
            scale = MIN_ZOOM / origScale;
        }

        right = width * saveScale - width;
        bottom = height * saveScale - height;

        // With saveScale clamped at 1 or more, this branch is taken only at scale 1 or when the
        // group has zero size. Scaling then happens around the group's centre, and a shrinking
        // step pulls the translation back into range along one axis.
        if (width * saveScale <= width || height * saveScale <= height) {
            matrix.postScale(scale, scale, width / 2, height / 2);
            if (scale < 1) {
                matrix.getValues(values);
                float x = values[Matrix.MTRANS_X];
                float y = values[Matrix.MTRANS_Y];
                if (scale < 1) {
                    if (Math.round(width * saveScale) < width) {
                        if (y < -bottom)
                            matrix.postTranslate(0, -(y + bottom));
                        else if (y > 0)
                            matrix.postTranslate(0, -y);
                    } else {
                        if (x < -right)
                            matrix.postTranslate(-(x + right), 0);
                        else if (x > 0)
                            matrix.postTranslate(-x, 0);
                    }
                }
            }
        } else {
            // Above scale 1 the zoom follows the gesture focus. When shrinking, the translation is
            // pulled back into -right..0 and -bottom..0, so no gap opens at an edge.
            matrix.postScale(scale, scale, focusX, focusY);
            matrix.getValues(values);
            float x = values[Matrix.MTRANS_X];
            float y = values[Matrix.MTRANS_Y];
            if (scale < 1) {

                if (x < -right) matrix.postTranslate(-(x + right), 0);
                else if (x > 0) matrix.postTranslate(-x, 0);

                if (y < -bottom) matrix.postTranslate(0, -(y + bottom));
                else if (y > 0) matrix.postTranslate(0, -y);
            }
        }
    }

    /**
     * The delta from lastPoint is clamped so the translation stays within -right..0 and
     * -bottom..0. For example, translateX -350, right 400 and deltaX -80 would give -430, so
     * deltaX becomes -50 and the result is -400.
     */
    private void onDrag(float x, float y) {
        width = viewGroup.getWidth();
        height = viewGroup.getHeight();

        matrix.getValues(values);

        float translateX = values[Matrix.MTRANS_X];
        float translateY = values[Matrix.MTRANS_Y];

        PointF currentPoint = new PointF(x, y);
        float deltaX = currentPoint.x - lastPoint.x;
        float deltaY = currentPoint.y - lastPoint.y;

        // keep the translation within the scaled content bounds
        if (Math.round(width * saveScale) < width) {
            deltaX = 0;
            if (translateY + deltaY > 0)
                deltaY = -translateY;
            else if (translateY + deltaY < -bottom)
                deltaY = -(translateY + bottom);
        } else if (Math.round(height * saveScale) < height) {
            deltaY = 0;
            if (translateX + deltaX > 0)
                deltaX = -translateX;
            else if (translateX + deltaX < -right)
                deltaX = -(translateX + right);
        } else {
            if (translateX + deltaX > 0)
                deltaX = -translateX;
            else if (translateX + deltaX < -right)
                deltaX = -(translateX + right);

            if (translateY + deltaY > 0)
                deltaY = -translateY;
            else if (translateY + deltaY < -bottom)
                deltaY = -(translateY + bottom);
        }

        matrix.postTranslate(deltaX, deltaY);

        // Storing the point makes the next call's delta relative to this one.
        lastPoint.set(currentPoint.x, currentPoint.y);
    }
}
