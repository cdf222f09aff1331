/*
 * onCreate splits each entry of the screens_countries array into a CountryModel and a display row.
 * Both lists are kept in the same order, so a tapped position maps straight to its model. The back
 * button finishes without setting a result.
 */
package com.garnero.dida.ui.country;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.garnero.dida.android.BaseActivity;
import com.garnero.dida.android.R;

import java.util.ArrayList;

/**
 * Country picker: a tap returns RESULT_OK with "countryName" and "countryNumber" (e.g. "+86").
 */
public class CountryActivity extends BaseActivity {
    /**
     * Same order as the adapter rows; the click listener indexes it by list position.
     */
    private ArrayList<CountryModel> countries = new ArrayList<CountryModel>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.country_layout);
        ArrayList<String> rows = new ArrayList<String>();
        // Each entry is "name,+code".
        for (String entry : getResources().getStringArray(R.array.screens_countries)) {
            // Each entry needs a comma, or parts[1] throws ArrayIndexOutOfBoundsException; text
            // after a second comma is dropped.
            String[] parts = entry.split(",");
            CountryModel model = new CountryModel(parts[0], parts[1], parts[0]);
            countries.add(model);
            rows.add(model.countryName + "  " + model.countryNumber);
        }
        ListView listView = (ListView) findViewById(R.id.country_list);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CountryModel model = countries.get(position);
                // Puts simpleCountryNumber, not countryNumber, under the key "countryNumber".
                setResult(RESULT_OK, new Intent().putExtra("countryName", model.countryName)
                        .putExtra("countryNumber", model.simpleCountryNumber));
                finish();
            }
        });
        findViewById(R.id.back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing without setResult leaves the caller with RESULT_CANCELED and no data.
                finish();
            }
        });
    }
}
