/*
 * Second-level learn screen: reads the category id and divider colour from its starting intent,
 * lists that category's entries grouped under header rows, and opens LearnActivityShowInfo with an
 * entry's text when it is tapped.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnActivityDetail extends BaseActivityWorkoutJournal {
	Context context;
	ListView lvItems;
	int currentCategoryId=0;//No parent
	String  color;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn_detail);
		menuAction="Learn";		
		context=this;
		lvItems= (ListView)findViewById(R.id.lvItems);

		Intent intent = getIntent();
		// Missing extras give category 0 and a null colour.
		currentCategoryId = intent.getIntExtra("categoryId", 0);
		color = intent.getStringExtra("color");

		showData();

	}
	
	
	private void showData(){
		ArrayList<LearnData> learnData=WorkoutLogDBOpenHelper.getInstance(context).getLearnData(currentCategoryId);
		// Headers come from changes of categoryName in the loaded order, so the order the helper
		// returns decides the grouping.
		LearnListDetailAdapter adapter = new LearnListDetailAdapter(context,R.layout.learn_list_detail_header,R.layout.learn_list_detail_item,learnData,color);

		final ListView listView = (ListView) findViewById(R.id.lvItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			
				LearnData learnData= (LearnData) listView.getAdapter().getItem(position);
				// getItem returns null for header rows, so taps on headers open nothing.
				if (learnData!=null) {
					Intent intent = new Intent(context, LearnActivityShowInfo.class);
					intent.putExtra("text", learnData.text);
					startActivity(intent);
				}

			}

		});

		listView.setAdapter(adapter);
	}
	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    
	        // The up/home action closes this screen and returns to the one below it on the back
	        // stack.
	        case android.R.id.home:         
	            finish();
	            return true;
	    }
	    return super.onOptionsItemSelected(item);
	}
	

}
