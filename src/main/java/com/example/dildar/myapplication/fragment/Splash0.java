/*
 * A splash fragment showing the static MainActivity.appName as large centred text. StartTest
 * expects it to stay until the data arrives and about two seconds pass.
 */
package com.example.dildar.myapplication.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.example.dildar.myapplication.activity.MainActivity;

/** The splash that shows the app's name while MainActivity reads its data. */
public class Splash0 extends AppCompatDialogFragment {
    public Handler handler;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView name = new TextView(getActivity());
        // The name is read when the view is built, so a name set later isn't shown.
        name.setText(MainActivity.appName);
        name.setTextSize(28);
        name.setGravity(Gravity.CENTER);
        return name;
    }
}
