package com.eltaza.android.rudramlearning;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;

/**
 * The main page: lists the languages whose chapters MainActivity shows, one folder each under
 * assets/pages, and opens MainActivity for the one chosen.
 */
public class WelcomeActivity extends ListActivity {

	ArrayList<String> languages = new ArrayList<String>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try {
			for (String page : getAssets().list("pages")) {
				// A device lists the folders; some hosts list the files below them as "folder/file".
				String language = page.split("/")[0];
				if (!languages.contains(language))
					languages.add(language);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		Collections.sort(languages);
		setListAdapter(new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, languages));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent(this, MainActivity.class);
		intent.putExtra("language", languages.get(position));
		startActivity(intent);
	}
}
