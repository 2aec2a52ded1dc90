/*
 * Lists the guides that GuideExtractor has collected and runs the guide-selection action for the
 * tapped row. The list is kept in a static field, so a recreated screen shows the same guides
 * after the extractor has been cleared.
 */
package com.cyvavik.umovandroid.view;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.ActionActivityGuideSelect;
import com.cyvavik.umovandroid.action.ActionBack;
import com.cyvavik.umovandroid.adapter.GuideListAdapterNew;
import com.cyvavik.umovandroid.model.Guide;
import com.cyvavik.umovandroid.service.LanguageService;
import com.cyvavik.umovandroid.sync.extraction.GuideExtractor;
import com.cyvavik.umovandroid.view.lib.TTActionBarActivity;

import java.util.List;

public class ActivityGuidesNew extends TTActionBarActivity implements AdapterView.OnItemClickListener {

	private GuideListAdapterNew guideListAdapter;

	/**
	 * This is static, so it outlives the activity instance and is shared by every instance of this
	 * screen.
	 */
	private static List<Guide> shownGuides;

	@Override
	public void onCreateBusiness(Bundle savedInstanceState) {
		setContentView(R.layout.activity_guides);

		// The back action only leaves this screen, under the guide menu title.
		setBackAction(LanguageService.getValue(this, "menu.guide"), new ActionBack(this));

		ListView listViewGuides = (ListView) findViewById(R.id.listViewGuides);
		listViewGuides.setOnItemClickListener(this);

		// The guides are read before the extractor is cleared and kept, so this screen shows what
		// the extractor held at its first creation, also when it is recreated.
		if (savedInstanceState == null || shownGuides == null) {
			shownGuides = GuideExtractor.getGuides();
			GuideExtractor.clearGuides();
		}
		guideListAdapter = new GuideListAdapterNew(this, shownGuides);
		listViewGuides.setAdapter(guideListAdapter);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The tapped position indexes the adapter that wraps shownGuides, so the selected guide is
		// the one shown in that row.
		new ActionActivityGuideSelect(this, true, (Guide) guideListAdapter.getItem(position)).executeSafety();
	}

}
