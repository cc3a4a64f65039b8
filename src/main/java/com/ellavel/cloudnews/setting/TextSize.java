/*
 * Subclass of the shared TextSize screen whose onCreate only calls the parent's.
 */
package com.ellavel.cloudnews.setting;

import android.os.Bundle;

public class TextSize extends com.ellavel.setting.TextSize {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

}
