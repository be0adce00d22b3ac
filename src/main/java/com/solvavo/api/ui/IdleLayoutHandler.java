/*
 * Runs once the thread's message queue goes idle after a horizontal container changes size,
 * passing the container's inner height to children that can use it.
 */
package com.solvavo.api.ui;

import android.os.MessageQueue;
import android.view.View;
import android.widget.LinearLayout;

import app.animation.FlexContainer;

final class IdleLayoutHandler implements MessageQueue.IdleHandler {
    private ContainerLayout container;

    IdleLayoutHandler(ContainerLayout container) {
        this.container = container;
    }

    @Override
    public final boolean queueIdle() {
        int height = this.container.getMeasuredHeight();
        // A height of 0 means the container is not measured yet, so nothing happens. For example,
        // 200 measured with 10 top and 10 bottom padding gives 180.
        if (height > 0) {
            int innerHeight = (height - this.container.getPaddingTop()) - this.container.getPaddingBottom();
            for (int i = 0; i < this.container.getChildCount(); i++) {
                View child = this.container.getChildAt(i);
                // Both checks run, so a child that is both a FlexContainer and a LinearLayout
                // receives the height both ways.
                if (child instanceof FlexContainer) {
                    ((FlexContainer) child).ensureMinHeight(innerHeight);
                }
                if (child instanceof LinearLayout) {
                    View inner = ((LinearLayout) child).getChildAt(0);
                    if (inner instanceof ImageLoaderView) {
                        ((ImageLoaderView) inner).applyHeight(innerHeight);
                    } else if (inner instanceof StyledButton) {
                        ((StyledButton) inner).applyHeightConstraint(innerHeight);
                    } else if (inner instanceof StyledTextView) {
                        ((StyledTextView) inner).fitHeight(innerHeight);
                    } else if (inner instanceof RichTextView) {
                        ((RichTextView) inner).fitHeight(innerHeight);
                    } else if (inner instanceof AdjustableScroll) {
                        ((AdjustableScroll) inner).fitHeight(innerHeight);
                    }
                }
            }
        }
        // Returning false removes the handler after this run, and onSizeChanged registers it
        // again.
        return false;
    }
}
