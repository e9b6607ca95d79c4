/*
 * Stand-in for LolliPin's PinCompatActivity (the PIN-lock library is not served by the registry).
 * As the app's checked-in Dagger code requires, it is a dagger-android DaggerAppCompatActivity, so
 * an activity extending it is injected in onCreate.
 */
package com.github.orangegangsters.lollipin.lib;

import dagger.android.support.DaggerAppCompatActivity;

public abstract class PinCompatActivity extends DaggerAppCompatActivity {
}
