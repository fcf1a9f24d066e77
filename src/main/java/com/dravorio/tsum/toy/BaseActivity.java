/*
 * An AppCompatActivity base class that adds no members of its own.
 */
package com.dravorio.tsum.toy;

import android.support.v7.app.AppCompatActivity;

public class BaseActivity extends AppCompatActivity {
}
