// Stand-in for com.arl.VirtualEye.UnityPlayerActivity, the VirtualEye 3D race player (a Unity host
// program that is not rebuilt here); BaseActivity's VirtualEye menu item opens it.
package com.arl.VirtualEye;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class UnityPlayerActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("This screen stands in for the VirtualEye player, a Unity program that is not part of this build.");
        setContentView(text);
    }
}
