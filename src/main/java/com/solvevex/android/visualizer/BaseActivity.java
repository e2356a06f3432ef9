package com.solvevex.android.visualizer;

import androidx.appcompat.app.AppCompatActivity;

/**
 * The app's screens share AppCompat: support fragments, activity results and the app theme.
 */
public class BaseActivity extends AppCompatActivity {
}
