/*
 * An abstract base activity that initialises PowerPreference in onCreate and leaves each subclass
 * to decide how startFragment shows a fragment.
 */
package com.example.dildar.myapplication.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.app.AppCompatDialogFragment;

import com.preference.PowerPreference;

public abstract class ParentActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        PowerPreference.init(this);
    }

    public abstract void startFragment(AppCompatDialogFragment fragAr, String tag);

    public void clearBackStack() {
        // A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }
}
