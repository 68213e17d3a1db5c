/*
 * Lets the user drag one child view, the handle, inside this layout and reports which target it
 * was released over. onInterceptTouchEvent claims a gesture only when it goes down on the handle.
 * onTouchEvent then clamps each point to the layout, moves the handle by translation from the down
 * point, and on up or cancel snaps it back. Only an up, not a cancel, is tested against the
 * targets, and the first match in insertion order wins.
 */
package com.dalrotix.sweettel.dialpad;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * A layout whose drag handle follows the finger inside its bounds. When the finger lifts over a
 * drop target, the listener gets that target's index, in the order addDropTarget was called; the
 * handle then goes back to where it started.
 */
public class ConstrainedDragAndDropView extends FrameLayout {

    public interface DropListener {
        void onDrop(int index, View receivingView);
    }

    /**
     * Null until setDragHandle is called; with no handle, no gesture is ever claimed.
     */
    private View dragHandle;
    /**
     * A target's position in this list is the index the listener gets, and overlapping targets
     * resolve to the one added earliest.
     */
    private final List<View> dropTargets = new ArrayList<>();
    private DropListener dropListener;
    /**
     * True from a down on the handle until up or cancel; while false, move and up events do
     * nothing.
     */
    private boolean dragging;
    /**
     * The clamped down point; translations are measured from it, so the handle keeps its offset
     * from the finger.
     */
    private float startX, startY;

    public ConstrainedDragAndDropView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setDragHandle(View dragHandle) {
        this.dragHandle = dragHandle;
    }

    public void addDropTarget(View target) {
        dropTargets.add(target);
    }

    public void setDropListener(DropListener dropListener) {
        this.dropListener = dropListener;
    }

    /**
     * Converts the child's drawing rectangle into this layout's coordinates, the same space as the
     * touch points, so nested descendants can be tested too.
     */
    private Rect boundsOf(View child) {
        Rect rect = new Rect();
        child.getDrawingRect(rect);
        offsetDescendantRectToMyCoords(child, rect);
        return rect;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // Taking only downs on the handle leaves taps elsewhere to the children; once a down is
        // taken, the rest of the gesture comes to onTouchEvent.
        return event.getAction() == MotionEvent.ACTION_DOWN && dragHandle != null
                && boundsOf(dragHandle).contains((int) event.getX(), (int) event.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Clamping keeps both the translation and the drop test inside the layout: on a 300-wide
        // view, x = -40 counts as 0 and x = 350 counts as 300.
        float x = Math.max(0, Math.min(getWidth(), event.getX()));
        float y = Math.max(0, Math.min(getHeight(), event.getY()));
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Checked again because downs that no child consumed also arrive here; returning
                // false gives up the rest of that gesture.
                dragging = dragHandle != null && boundsOf(dragHandle).contains((int) x, (int) y);
                startX = x;
                startY = y;
                return dragging;
            case MotionEvent.ACTION_MOVE:
                if (dragging) {
                    dragHandle.setTranslationX(x - startX);
                    dragHandle.setTranslationY(y - startY);
                }
                return dragging;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!dragging) {
                    return false;
                }
                dragging = false;
                // The handle is reset before the listener runs, so the listener sees it back at
                // its start.
                dragHandle.setTranslationX(0);
                dragHandle.setTranslationY(0);
                // A cancel only resets the handle; no drop is reported.
                if (event.getAction() == MotionEvent.ACTION_UP && dropListener != null) {
                    for (int i = 0; i < dropTargets.size(); i++) {
                        if (boundsOf(dropTargets.get(i)).contains((int) x, (int) y)) {
                            dropListener.onDrop(i, dropTargets.get(i));
                            // Only the first matching target is reported.
                            break;
                        }
                    }
                }
                return true;
        }
        return false;
    }
}
