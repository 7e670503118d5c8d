/*
 * Top-level learn screen: it loads the entries for category 0 from the database helper into a
 * LearnListAdapter and, on a tap, opens LearnActivityDetail for the tapped entry's category with a
 * colour picked from its parent category.
 */
package com.garrorex.workoutjournal.learn;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.BaseActivityWorkoutJournal;
import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.app.WorkoutLogDBOpenHelper;
import com.garrorex.workoutjournal.data.LearnData;

import java.util.ArrayList;

public class LearnActivity extends BaseActivityWorkoutJournal {
	Context context;
	ListView lvItems;
	int currentCategoryId=0;//No parent

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_learn);
		
		context=this;
		menuAction="Learn";		
		lvItems= (ListView)findViewById(R.id.lvItems);
		showData();

	}
	
	
	private void showData(){
		ArrayList<LearnData> learnData=WorkoutLogDBOpenHelper.getInstance(context).getLearnData(currentCategoryId);
		LearnListAdapter adapter = new LearnListAdapter(context,R.layout.learn_list_item,learnData,currentCategoryId);

		final ListView listView = (ListView) findViewById(R.id.lvItems);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					LearnData learnData= (LearnData) listView.getAdapter().getItem(position);
					String color="";
					// Parent category 18 maps to one colour and 19 to another; any other parent,
					// or a non-zero current category, sends an empty colour, which the detail list
					// shows as a grey divider.
					if (currentCategoryId==0){//Only color items at the top level
						if (learnData.ParentcategoryId==18)
							color="#FFD61EB6";
						else if (learnData.ParentcategoryId==19)
							color="#FF3396FF";
					}

					Intent intent = new Intent(context, LearnActivityDetail.class);
					intent.putExtra("categoryId",learnData.categoryId);
					intent.putExtra("color",color);
					startActivity(intent);
				}
				catch(Exception ex){
					// Any failure while reading the item or starting the detail screen is only
					// logged, so the tap does nothing.
					Log.d("la",ex.getMessage());
				}

			}

		});

		listView.setAdapter(adapter);
	}

}
