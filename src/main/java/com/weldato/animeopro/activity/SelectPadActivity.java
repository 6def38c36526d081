/*
 * Lists the pads from PadManager, sorted by name without regard to case, with a search field in
 * the action bar that filters the list as the user types. The list is loaded in onCreate and
 * loaded again through the same callback whenever the pad preferences change while the screen is
 * resumed.
 */
package com.weldato.animeopro.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;
import android.widget.ListView;

import com.weldato.animeopro.PadManager;
import com.weldato.animeopro.R;
import com.weldato.animeopro.Utils;
import com.weldato.animeopro.adapter.PadAdapter;
import com.weldato.animeopro.api.response.PadResponse;

import java.util.Collections;
import java.util.List;

public class SelectPadActivity extends Utils {

    private EditText searchField;
    private PadAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_pad);

        // Starts with no pads; showPadList fills this same adapter when PadManager answers, which
        // may be before or after it is attached to the list below.
        adapter = new PadAdapter(this, null);
        // showPadList is a field initialised with the instance, so it is already set when passed
        // here.
        PadManager.getPadList(this, showPadList);

        ListView listView = findViewById(R.id.padListView);
        listView.setAdapter(adapter);
    }


    // *********************** onCreateOptionsMenu *********************** //


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_select_pad, menu);

        setUpSearchListener(menu);
        return true;
    }

    private void setUpSearchListener(Menu menu) {
        // searchField exists only once the menu is built; onOptionsItemSelected relies on that.
        searchField = (EditText) menu.findItem(R.id.search).getActionView();
        searchField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if(adapter != null) {
                    // Each change filters the adapter on the whole current text.
                    adapter.getFilter().filter(s);
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.search:
                searchField.requestFocus();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();

        // The listener is active only between onResume and onPause, so pad changes reload the list
        // only while the screen is in front. It is kept in a field because SharedPreferences holds
        // its listeners only weakly.
        PadManager.getPadPreferences(this).unregisterOnSharedPreferenceChangeListener(prefListener);
    }

    @Override
    protected void onResume() {
        super.onResume();

        PadManager.getPadPreferences(this).registerOnSharedPreferenceChangeListener(prefListener);
    }

    /** Shows the stored list sorted, on the first load as on every reload. */
    private final PadManager.PadListCallback showPadList = padsResponse -> {
        if (padsResponse == null) {
            // A null response empties the list.
            adapter.setPadList(null);
        } else {
            List<PadResponse> padList = padsResponse.getPadResponseList();
            // Sorts the response's own list in place; with compareToIgnoreCase, alpha comes before
            // Beta.
            Collections.sort(padList, (padResponse1, padResponse2) -> padResponse1.getPadName().compareToIgnoreCase(padResponse2.getPadName()));

            adapter.setPadList(padList);
        }
        adapter.notifyDataSetChanged();
    };

    private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
        @Override
        public void onSharedPreferenceChanged(SharedPreferences prefs, String key) {
            // Any key change reloads the whole list rather than updating a single pad.
            if(adapter != null) {
                PadManager.getPadList(SelectPadActivity.this, showPadList);
            }
        }
    };

}
