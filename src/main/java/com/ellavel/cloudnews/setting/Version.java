/*
 * Subclass of the shared Version screen: after the parent's onCreate builds the layout, it
 * replaces two of its text views with fixed version and contact strings.
 */
package com.ellavel.cloudnews.setting;

import android.os.Bundle;
import android.widget.TextView;

import com.ellavel.cloudnews.R;

public class Version extends com.ellavel.setting.Version {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) this.findViewById(R.id.version_aid)).setText("AM: 1.0.0");
        ((TextView) this.findViewById(R.id.version_email)).setText("support@vendor.example");
    }

}
