package com.velnenor.swr30.voicenote.view;

import android.view.View;
import android.view.animation.Transformation;

/**
 * Supplies a transformation for a child view.
 */
public interface ITransformation {
    /**
     * @param child Specifies the currently visible child
     * @param transformation Transformation to be applied to the child.
     * @return true if the sub-class supports the method.
     */
    boolean getChildTransformation(View child, Transformation transformation);
}
