package com.calvabex.activity;

import android.app.Activity;

/**
 * The screen that shows a story; banners inside it get their own sizes in landscape.
 */
public class StoryView extends Activity {
}
