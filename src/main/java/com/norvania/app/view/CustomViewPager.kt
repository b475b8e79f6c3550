package com.norvania.app.view

import android.content.Context
import android.support.v4.view.ViewPager
import android.util.AttributeSet

/**
 * The pager of the main screen (mainViewPager); MainActivity consumes its touches, so only the
 * bottom navigation changes the page.
 */
class CustomViewPager(context: Context, attrs: AttributeSet?) : ViewPager(context, attrs)
