/*
 * Activity subclass that adds no behavior and sets no content view.
 */
package com.mirolin.android.activity;

import android.app.Activity;

public class EmptyActivity extends Activity {
}
