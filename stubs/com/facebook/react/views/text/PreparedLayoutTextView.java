// Stand-in for React Native's PreparedLayoutTextView. The JS engine is not run: JS->native calls are plain
// Java calls on module instances, and native->JS events are recorded for tests to read.
package com.facebook.react.views.text;

import android.content.Context;
import android.view.View;

/** A text view drawing a prepared layout. */
public class PreparedLayoutTextView extends View {
    private PreparedLayout preparedLayout;

    public PreparedLayoutTextView(Context context) {
        super(context);
    }

    /** Null until a layout is set. */
    public PreparedLayout getPreparedLayout() {
        return preparedLayout;
    }

    public void setPreparedLayout(PreparedLayout preparedLayout) {
        this.preparedLayout = preparedLayout;
    }
}
