/*
 * Empty Activity subclass that adds no behavior of its own.
 */
package com.fentetor.tiaoshishop.activity;

import android.app.Activity;

public class BaseActivity extends Activity {

}
