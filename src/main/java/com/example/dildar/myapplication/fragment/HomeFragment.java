/*
 * Builds the home screen in code, with MainActivity's mobileText above a ListView of app names,
 * and makes the app bar and top layout visible. Names are copied from listDataForApps in order, so
 * a row's position is also its index in that list. The click handler relies on that index to find
 * the app's "url" and open it with an ACTION_VIEW intent.
 */
package com.example.dildar.myapplication.fragment;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.example.dildar.myapplication.activity.MainActivity;

import org.json.JSONObject;

import java.util.ArrayList;

/** Home: the mobile text and the list of apps; a tap on an app opens its url. */
public class HomeFragment extends AppCompatDialogFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final MainActivity activity = (MainActivity) getActivity();
        activity.app_bar.setVisibility(View.VISIBLE);
        activity.topLayout.setVisibility(View.VISIBLE);
        LinearLayout layout = new LinearLayout(activity);
        layout.setOrientation(LinearLayout.VERTICAL);
        TextView mobileText = new TextView(activity);
        mobileText.setText(activity.mobileText);
        mobileText.setPadding(24, 24, 24, 24);
        layout.addView(mobileText);
        ArrayList<String> names = new ArrayList<>();
        // The list is read once here, so apps added later don't appear until the view is rebuilt.
        for (JSONObject app : activity.listDataForApps) {
            // optString gives an empty row for an entry without a name, rather than throwing.
            names.add(app.optString("name"));
        }
        ListView apps = new ListView(activity);
        apps.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, names));
        apps.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String url = activity.listDataForApps.get(position).optString("url");
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            }
        });
        layout.addView(apps);
        return layout;
    }
}
