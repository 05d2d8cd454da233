/*
 * Stand-in for the cocos2d-x engine's activity, which is not in this repository. It runs no
 * engine: it is a plain Activity that keeps the package name the game hands it.
 */
package org.cocos2dx.lib;

import android.app.Activity;

public class Cocos2dxActivity extends Activity {
    private String packageName;

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }
}
