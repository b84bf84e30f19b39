/*
 * Base for the hall's plain list screens. Its onCreate sets the layout, wires the list's empty
 * view, the adapter and the click listener. Subclasses call super.onCreate first, then showTitle
 * and showLines, because both use views and the adapter set up there. Taps do nothing unless a
 * subclass overrides onItemClick.
 */
package com.cymevo.m.hallhomemodule.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.cymevo.m.hallhomemodule.R;
import com.uc108.mobile.basecontent.BaseActivity;

import java.util.ArrayList;
import java.util.List;

/** The plain screens the hall's buttons open: a title over a list of lines (or an empty text). */
public abstract class ScreenListActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    /**
     * Created in onCreate; showLines before super.onCreate would find it null.
     */
    private ArrayAdapter<String> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_screen_list);
        ListView listView = (ListView) findViewById(R.id.lv_screen_items);
        // The empty text shows whenever the adapter has no items: before an answer arrives, after
        // a failure, or when nothing matches.
        listView.setEmptyView(findViewById(R.id.tv_screen_empty));
        // Backed by a new, growable ArrayList, because clear and addAll change the backing list,
        // and a fixed-size list would throw.
        adapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    protected void showTitle(int titleId) {
        ((TextView) findViewById(R.id.tv_screen_title)).setText(titleId);
    }

    protected void showLines(List<String> lines) {
        // Replaces rather than appends, so each search or answer shows only its own lines.
        adapter.clear();
        adapter.addAll(lines);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    }
}
