/*
 * Stand-in for the cocos2d-x engine's GL view, which is not in this repository. It has no renderer
 * and no GL thread: queued events run at once on the caller's thread, and there is nothing to pause
 * or resume.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.util.AttributeSet;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    public Cocos2dxGLSurfaceView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The game view takes the key and touch input, so it can hold the focus.
        setFocusableInTouchMode(true);
    }

    @Override
    public void queueEvent(Runnable event) {
        event.run();
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }
}
