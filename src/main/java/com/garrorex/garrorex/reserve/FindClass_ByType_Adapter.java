/*
 * Shows one checkbox row per class type. The selection list is the caller's own object and is
 * changed in place, so the fragment reads the same ticks it passed in. After each click the
 * optional OnChange listener is told, and the fragment uses it to enable or disable its Find
 * button.
 */
package com.garrorex.garrorex.reserve;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.garrorex.app.AerobicClass;
import com.garrorex.esporta.R;

import java.util.ArrayList;

public class FindClass_ByType_Adapter extends RecyclerView.Adapter<FindClass_ByType_Adapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    private ArrayList<AerobicClass> classes;
    private ArrayList<AerobicClass> SelectedClassList;
    OnChange mOnChangeListener = null;

    public FindClass_ByType_Adapter(Context _context, ArrayList<AerobicClass> _classes, ArrayList<AerobicClass> _selectedClassess){
        context = _context;
        classes = _classes;
        SelectedClassList = _selectedClassess;
    }

    public void setOnChange(OnChange onChangeListener){
        mOnChangeListener = onChangeListener;
    }

    @Override
    public int getItemCount() {
        return classes.size();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // The inflater comes from the parent's context, not from the stored context.
        inflater = (LayoutInflater) viewGroup.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.findclass_bytype_listitem, viewGroup, false);

        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int i) {
        final AerobicClass cls = classes.get(i);
        viewHolder.txtClassTypeName.setText(cls.getClassName());
        // Rows are checked by matching class ID, not the object itself, so classes from a fresh
        // query show as checked when their IDs are already selected.
        if (SearchCat(cls.getClassID())){
            viewHolder.chxSelect.setChecked(true);
        } else {
            viewHolder.chxSelect.setChecked(false);
        }

        // The row's class is stored on the checkbox as its tag.
        viewHolder.chxSelect.setTag(cls);

        viewHolder.chxSelect.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Adds only when checked and not already present, which keeps duplicates out.
                // Every other click removes the class, so an unchecked box drops it.
                if ((((CheckBox)v).isChecked()) && !SelectedClassList.contains(cls) ){
                    SelectedClassList.add(cls);
                } else {
                    SelectedClassList.remove(cls);
                }
                if (mOnChangeListener != null) {
                    mOnChangeListener.onChange();
                }
            }

        });
    }

    public AerobicClass getClass(int i){
        return classes.get(i);
    }

    public class ViewHolder extends RecyclerView.ViewHolder{
        public CheckBox chxSelect;
        public TextView txtClassTypeName;

        public ViewHolder(View view){
            super(view);
            chxSelect = (CheckBox) view.findViewById(R.id.chxSelect);
            txtClassTypeName = (TextView) view.findViewById(R.id.txtClassTypeName);
        }
    }

    /**
     * A linear scan over the selection, true on the first class with a matching ID.
     */
    private boolean SearchCat(int ID) {
        boolean Checked = false;
        for(AerobicClass ac : SelectedClassList) {
            if (ac.getClassID() == ID){
                Checked = true;
                break;
            }
        }
        return Checked;
    }

    public void ClearCheckbox(){
        // Empties the shared list, so the fragment's list is cleared too, then rebinds every row
        // unchecked.
        SelectedClassList.clear();
        notifyDataSetChanged();
    }

    public ArrayList<AerobicClass> getSelectedClassList(){
        return SelectedClassList;
    }

    public interface OnChange {
        void onChange();
    }
}
