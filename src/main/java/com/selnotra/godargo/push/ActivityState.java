/*
 * Package-private interface reporting a count, a current Activity and a foreground flag.
 */
package com.selnotra.godargo.push;

import android.app.Activity;

interface ActivityState {

    int count();

    Activity current();

    boolean isFront();
}
