/*
 * Builds one category block of the achievements screen: a title and a non-scrolling grid of the
 * category's achievement types. The first constructor stores the category and the customer's
 * achievements before init runs, and init draws only when a category is present, so the XML
 * constructors produce an empty layout. Drawing inflates the item layout, loads the category's
 * types from the club database, merges the customer's status and messages onto them, and hands the
 * merged list to a MyAchievementAdapter.
 */
package com.garrorex.garrorex.achievement;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.g2.lib.G2GridViewNoScroll;
import com.garrorex.api.CustomerBasic;
import com.garrorex.api.Lib;
import com.garrorex.api.MyZone;
import com.garrorex.app.ClubDBOpenHelper;
import com.garrorex.esporta.R;
import com.garrorex.lib.Util;

import java.util.ArrayList;

public class AchievementCategoryWidget extends LinearLayout {
    TextView tvCategoryName;
    G2GridViewNoScroll gvTypes;
    G2GridViewNoScroll gvMilestones;

    Context context;

    int CategoryID;
    private Lib lib;

    ArrayList<AchievementType> AchievementTypeList;
    ArrayList<AchievementType> FinalAchievementTypeList;
    ArrayList<Achievement> MyAchievementList;
    AchievementCategory category;
    MyAchievementAdapter adapter;
    MyZone mz;
    Util util = new Util();
    CustomerBasic cust;

    public AchievementCategoryWidget(Context context, AchievementCategory category, ArrayList<Achievement> MyAchievementList) {
        super(context, null);
        this.category = category;
        this.MyAchievementList = MyAchievementList;
        // category must already be set here, because init checks it to decide whether to draw.
        init(context, null);

    }

    public AchievementCategoryWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public AchievementCategoryWidget(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public AchievementCategoryWidget(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        // Reads cached objects stored under these keys; a missing customer record is replaced by
        // an empty CustomerBasic, so cust is never null after init.
        mz = (MyZone) util.LoadObject(context, "myzone");
        cust = (CustomerBasic) util.LoadObject(context, "CustomerBasic");
        if (cust == null) cust = new CustomerBasic();
        if (category != null) draw();
    }


    private void draw() {

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot true the inflated layout becomes this widget's children, and the
        // returned view is this widget itself.
        View view = inflater.inflate(R.layout.achievement_category_item, this, true);

        tvCategoryName = (TextView) view.findViewById(R.id.tvCategoryName);
        gvTypes = (G2GridViewNoScroll) view.findViewById(R.id.gvTypes);

        tvCategoryName.setText(category.CategoryName);
        GetMyAchievement();

    }

    private void GetMyAchievement() {

        AchievementTypeList = new ArrayList<>();
        AchievementTypeList = ClubDBOpenHelper.getInstance(context).GetAchievementTypes(category.CategoryID);
        SetDisplayMessage();

        // FinalAchievementTypeList is only assigned inside SetDisplayMessage, so that call has to
        // come first.
        adapter = new MyAchievementAdapter(context, FinalAchievementTypeList, MyAchievementList);
        gvTypes.setAdapter(adapter);

    }

    // Copies the customer's status and message onto each matching achievement type
    private void SetDisplayMessage() {

        if(MyAchievementList!=null && MyAchievementList.size()>0) {
            FinalAchievementTypeList = new ArrayList<>();
            for (AchievementType type : AchievementTypeList) {
                for (Achievement ach : MyAchievementList) {
                    // Example: an achievement with CategoryID 3 and TypeID 2 updates only the type
                    // 3/2; the break keeps the first match when several achievements share that
                    // pair.
                    if (ach.CategoryID==type.CategoryID && ach.TypeID==type.TypeID) {
                        // The type objects are changed in place, so AchievementTypeList holds the
                        // same updated status and message.
                        type.AchievedStatus=ach.AchievedStatus;
                        type.DisplayMessage=ach.DisplayMessage;
                        break;
                    }
                }
                FinalAchievementTypeList.add(type);
            }
        } else{
            // With no achievements both fields point at one list, and every type keeps the status
            // and message it was loaded with.
            FinalAchievementTypeList = AchievementTypeList;
        }
    }


}
