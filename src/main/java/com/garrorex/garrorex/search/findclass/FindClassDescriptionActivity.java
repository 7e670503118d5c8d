/*
 * Hosts the class description screen and builds its fragment from intent extras. When App.BrandId
 * is 5 the fragment gets the ClassSchedule, the fromClubDB flag and the selected date; any other
 * brand gets the AerobicClass sent as classDetail.
 */
package com.garrorex.garrorex.search.findclass;

import androidx.fragment.app.Fragment;

import com.App;
import com.BaseActivity;
import com.garrorex.api.ClassSchedule;
import com.garrorex.app.AerobicClass;

public class FindClassDescriptionActivity extends BaseActivity {  

	@Override
	protected Fragment createFragment() {	
		AerobicClass classSelected = (AerobicClass) getIntent().getSerializableExtra("classDetail");
		ClassSchedule classSchedule = (ClassSchedule) getIntent().getSerializableExtra("classSchedule");
		boolean fromClubDB = getIntent().getBooleanExtra("fromClubDB",false);
		String selectedDate = getIntent().getStringExtra("dateSelected");		
		
		if (!(App.BrandId == 5)){
			return FindClassDescriptionFragment.newInstance(classSelected);							
		} else {
			return FindClassDescriptionFragment.newInstance(classSchedule,fromClubDB,selectedDate);	
		}
	}	
}//end class
