/*
 * Builds one list row per workout question. It inflates the given layout, fills a historical-data
 * strip from a parallel list when enabled, and places an input widget chosen by the question's
 * response format id into the row's llControl container. The constructor turns off repeated
 * category headers before any row is drawn. Each widget's change events pass a per-type filter and
 * then go to the single listener set on the adapter. That field is read when an event fires, so a
 * listener set after rows exist still hears them.
 */
package com.garrorex.workoutjournal.workout;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garrorex.esporta.R;
import com.garrorex.workoutjournal.QuestionWidgets.QuestionInterface;
import com.garrorex.workoutjournal.QuestionWidgets.Question_AlphaPicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_CheckBox;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DatePicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_DurationPicker;
import com.garrorex.workoutjournal.QuestionWidgets.Question_RadioButton;
import com.garrorex.workoutjournal.QuestionWidgets.Question_Slider;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextFloat;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextInteger;
import com.garrorex.workoutjournal.QuestionWidgets.Question_TextPlain;
import com.garrorex.workoutjournal.data.Question;
import com.garrorex.workoutjournal.data.QuestionHistoricalData;

import java.util.ArrayList;

public class WorkoutEnterSetAdapter extends ArrayAdapter<Question> {
	/**
	 * Read each time a widget reports a change rather than captured when the row is built; while
	 * it is null, forwarded events are simply dropped.
	 */
	private QuestionInterface.OnQuestionChangedListener onQuestionChangedListener=null;

	private Context context;
	/**
	 * The same list object is handed to the ArrayAdapter superclass, and init() writes
	 * showCategoryHeader into its Question objects, so the caller's questions are changed too.
	 */
	ArrayList<Question> items;
	/**
	 * Read with the same index as items, so entry i must describe question i; it is only read when
	 * showHistoricalData is true.
	 */
	ArrayList<QuestionHistoricalData> historicalData;
	/**
	 * Used as the row layout on every getView call; getView looks up llHistoricalData, tvResponse,
	 * tvTitle, tvUOM and llControl inside it.
	 */
	int layoutId;
	LayoutInflater inflator;
	boolean showHistoricalData;


	/**
	 * The resource id passed as textViewResourceId is used as the whole row layout. init() runs
	 * last because it walks items, which must be assigned first.
	 */
	public WorkoutEnterSetAdapter(Context context, int textViewResourceId, String workoutActivitySetId, ArrayList<Question> list, ArrayList<QuestionHistoricalData> historicalData, boolean showHistoricalData) {
		super(context, textViewResourceId, list);
		this.context = context;
		layoutId = textViewResourceId;

		inflator = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		items = list;
		this.historicalData = historicalData;
		this.showHistoricalData = showHistoricalData;

		init();
	}
	public void setOnQuestionChangedListener(QuestionInterface.OnQuestionChangedListener l) {
		this.onQuestionChangedListener = l;
	} 


	/**
	 * Walks items once in order and turns showCategoryHeader off for each item whose category name
	 * equals the previous item's, so only the first of each consecutive run keeps its existing
	 * flag. For categories A, A, B, A the second item is hidden and the first, third and fourth
	 * are left untouched; a category that comes back after another one starts a new run.
	 */
	private void init() {
		String prevCategory = "";
		for (int i = 0; i < items.size(); i++) {
			if(items.get(i).categoryName.equals(prevCategory)) {
				items.get(i).showCategoryHeader = false;
			} else {
				prevCategory = items.get(i).categoryName; // different category
			}
		}
	}
	/**
	 * Returns null for an out-of-range index instead of throwing as a direct list lookup would.
	 */
	public Question getItem(int i) {
		return (i < 0 || i >= items.size()) ? null : items.get(i);
	}

	/**
	 * Counts the shared items list directly, so the row count is whatever that list holds when the
	 * view asks.
	 */
	public int getCount() {
		return items.size();
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = inflator.inflate(layoutId, parent, false);


		LinearLayout llHistoricalData = (LinearLayout) row
				.findViewById(R.id.llHistoricalData);
		TextView tvResponse = ((TextView) row.findViewById(R.id.tvResponse));

		try {
			Question ld = items.get(position);
			if(showHistoricalData) {
				llHistoricalData.setVisibility(View.VISIBLE);

				((TextView) row.findViewById(R.id.tvTitle)).setText(ld.questionText);
				// historicalData is indexed by the same position as items. If it is shorter, this
				// line throws, the exception is caught below, and the rest of the row setup is
				// skipped, including its input widget.
				tvResponse.setText(historicalData.get(position).prevTextValue);
				TextView tvUOM = (TextView) row.findViewById(R.id.tvUOM);
				// Without a unit of measure, the unit label is removed from the layout (GONE)
				// rather than left blank.
				if(ld.hasUnitOfMeasure) {
					tvUOM.setText(historicalData.get(position).prevUnitOfMeasure);

				} else {
					tvUOM.setVisibility(View.GONE);
				}

			} else {
				llHistoricalData.setVisibility(View.GONE);
			}			

			// Chooses the input widget from the question's response format id. Id 4 has no case,
			// and id 11 and unlisted ids add nothing, so their llControl stays empty.
			switch (ld.responseFormatTypeId) {
			case 1: // Limited Choice - radio button
				LinearLayout llRadio = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_RadioButton radioButtonView = new Question_RadioButton(
						context, null, 1, ld);
				radioButtonView.setHideTitleAndHint(false);
				radioButtonView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
					@Override
					public void onQuestionChanged(int selectedValue,
							Question question, View view) {
						// Radio changes are forwarded only for questions with a non-negative id.
						if(question.questionId>=0) {
							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(selectedValue, question, view);
							}
						}
					}
				});
				llRadio.addView(radioButtonView);
				break;
			case 2: // Limited Choice with Buttons - single select
				LinearLayout llButton = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_CheckBox checkBoxView = new Question_CheckBox(context, null, 1, ld);
				checkBoxView.setHideTitleAndHint(true);
				checkBoxView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
					@Override
					public void onQuestionChanged(int selectedValue,
							Question question, View view) {
						// Check box changes are filtered on the reported value rather than the
						// question id, so a negative selected value is not forwarded.
						if(selectedValue>=0) {
							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(selectedValue, question, view);
							}
						}
					}
				});

				llButton.addView(checkBoxView);	
				break;

			case 12: // Limited Choice with Buttons - multi select
				LinearLayout llMultiButton = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_CheckBox multiCheckBoxView = new Question_CheckBox(context, null, 1, ld);
				multiCheckBoxView.setHideTitleAndHint(true);
				// Same widget and filter as case 2; the only added setup is the vertical layout
				// direction.
				multiCheckBoxView.setLayoutDriection(LinearLayout.VERTICAL);
				multiCheckBoxView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {
					@Override
					public void onQuestionChanged(int selectedValue,
							Question question, View view) {
						if(selectedValue>=0) {
							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(selectedValue, question, view);
							}
						}
					}
				});

				llMultiButton.addView(multiCheckBoxView);	
				break;


			case 3: // Plain Text
				LinearLayout llPlainText = (LinearLayout) row
				.findViewById(R.id.llControl);
				// Text-style widgets get 2 as their third constructor argument, while the choice
				// widgets above get 1.
				Question_TextPlain textPlainView = new Question_TextPlain(context, null, 2, ld);
				textPlainView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				textPlainView.setUseHintMode(true);
				textPlainView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question, View v) {

						if(question.questionId>=0) {
							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						} 	            
					}
				});
				llPlainText.addView(textPlainView);
				break;


			case 5: // Integer field
				LinearLayout llInteger = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_TextInteger textIntegerView = new Question_TextInteger(context, null, 2, ld);
				textIntegerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				textIntegerView.setUseHintMode(true);
				// setShowUOM(true) is called only for the integer, slider and decimal widgets.
				textIntegerView.setShowUOM(true);
				textIntegerView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question, View v) {

						if(question.questionId>=0) {
							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});
				llInteger.addView(textIntegerView);
				break;


			case 6: // SLider
				LinearLayout llSlider = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_Slider sliderView = new Question_Slider(context, null, 2, ld);
				sliderView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				sliderView.setShowUOM(true);
				sliderView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question, View v) {

						if(question.questionId>=0) {
							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});

				llSlider.addView(sliderView);
				break;


			case 7: // Alpha Picker
				LinearLayout llAlphaPicker = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_AlphaPicker alphaPickerView = new Question_AlphaPicker(context, null, 2, ld);
				alphaPickerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				alphaPickerView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question,View v) {

						if(question.questionId>=0) {
							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});

				llAlphaPicker.addView(alphaPickerView);
				break;


			case 8: // Decimal
				LinearLayout llDecimal = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_TextFloat textFloatView = new Question_TextFloat(context, null, 2, ld);
				textFloatView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				textFloatView.setUseHintMode(true);
				textFloatView.setShowUOM(true);
				textFloatView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question, View v) {

						if(question.questionId>=0) {
							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});
				llDecimal.addView(textFloatView);
				// Requests a redraw of the container after adding the decimal widget; no other
				// case does this.
				llDecimal.invalidate();
				break;


			case 13: // Duration
				LinearLayout llDuration = (LinearLayout) row
				.findViewById(R.id.llControl);
				Question_DurationPicker durationPickerView = new Question_DurationPicker(context, null, 2, ld);
				durationPickerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));
				durationPickerView.showSeconds(true);
				durationPickerView.setUseHintMode(true);
				durationPickerView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {

					@Override
					public void onQuestionChanged(int changedValue,
							Question question,View v) {

						if(question.questionId>=0) {
							// Logs under the krg tag for every duration change on a non-negative
							// question id, before checking whether a listener is set.
							Log.d("krg", "Update duration");

							int position = (Integer)v.getTag(R.id.tagPosition) ;


							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});

				llDuration.addView(durationPickerView);
				break;

			// Ids 9 and 10 both get the same date picker. After it is added, execution falls
			// through into case 11, whose only statement is the break, so no further setup
			// follows.
			case 9: 
			case 10: // Date Time & Date only

				LinearLayout llDateTime = (LinearLayout) row.findViewById(R.id.llControl);
				Question_DatePicker dateTimePickerView = new Question_DatePicker(context, null, 2, ld);
				dateTimePickerView.setLayoutParams(new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT,
						LinearLayout.LayoutParams.MATCH_PARENT));

				dateTimePickerView.setOnQuestionChangedListener(new QuestionInterface.OnQuestionChangedListener() {	
					@Override
					public void onQuestionChanged(int changedValue,
							Question question, View v) {
						if(question.questionId>=0) {
							int position = (Integer) v.getTag(R.id.tagPosition) ;
							if (onQuestionChangedListener != null) {
								onQuestionChangedListener.onQuestionChanged(changedValue, question, v);
							}
						}
					}
				});
				dateTimePickerView.setUseHintMode(true);
				llDateTime.addView(dateTimePickerView);

			// Reached directly for id 11, which adds no widget and leaves llControl empty for this
			// row.
			case 11: // Time - using Long text box


				break;	



			default:
				break;
			}


		}
		catch (Exception ex) {
			// Only the exception message is logged, and the partly built row is still returned to
			// the list.
			Log.d("krg","WorkoutSelectActivityAdapter: Error: " + ex.getMessage());
		}


		return (row);
	}

}
