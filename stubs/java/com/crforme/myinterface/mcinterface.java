/*
 * Stand-in for the outside menu-logo library, which is not in this repository. It accepts the call
 * and logs it.
 */
package com.crforme.myinterface;

import android.app.Activity;
import android.util.Log;

public class mcinterface {
    public void setmyinterfaceP3(Activity activity, int type) {
        Log.i("mcinterface", "setmyinterfaceP3 " + activity.getClass().getSimpleName() + " " + type);
    }
}
