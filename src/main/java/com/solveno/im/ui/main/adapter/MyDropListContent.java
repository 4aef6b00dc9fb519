/*
 * Builds the panel of a dropdown menu: a grid of tags with multi-select toggles and an OK button.
 * Tapping a grid cell flips that tag's flag in the adapter. OK collects the checked tags in list
 * order, reports their ids to the menu controller, and fills the flow layout with their names as
 * labels, showing it only when something is checked. onCreateDropdownView must run before
 * DeleteCheck, since the adapter is created there.
 */
package com.solveno.im.ui.main.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.solveno.im.R;
import com.solveno.im.Tags;
import com.solveno.im.ui.widget.MyGridView;
import com.norbevex.dropdownmenu.contract.DropdownContent;
import com.norbevex.dropdownmenu.listener.OnChooseListener;
import com.zhengsr.tablib.view.adapter.LabelFlowAdapter;
import com.zhengsr.tablib.view.flow.LabelFlowLayout;

import java.util.Arrays;
import java.util.List;

public class MyDropListContent implements DropdownContent<String> {

    private final Activity mContext;
    private final List<Tags> mSelections;
    private ConstellationAdapter constellationAdapter;
    private LabelFlowLayout singleflow;
    public MyDropListContent(Activity context, List<Tags> selections, LabelFlowLayout flo) {
        mContext = context;
        mSelections = selections;
        singleflow = flo ;
    }

    @Override
    public View onCreateDropdownView(OnChooseListener<String> controller) {

        View contentView = mContext.getLayoutInflater().inflate(R.layout.custom_layout, null);

        MyGridView gridView = contentView.findViewById(R.id.constellation);
        // A fresh adapter is made each time the panel view is created, so selections start empty
        // and this field points to the latest grid.
        constellationAdapter = new ConstellationAdapter(mContext, mSelections);
        gridView.setAdapter(constellationAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                constellationAdapter.setCheckItem(position);
            }
        });
        TextView ok = contentView.findViewById(R.id.ok) ;
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String str = "";
                String ids = "";
                // Example: with positions 0 and 2 checked, names A and C and ids 5 and 7, str ends
                // as "A C " and ids as "5,7,"; the space is trimmed for display but the trailing
                // comma stays in the reported ids.
                for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
                    if (constellationAdapter.getCheck()[i] == 1) {
                        str += mSelections.get(i).getName() + " ";
                        ids += mSelections.get(i).getId() + "," ;
                    }
                }
                if (str.length() > 0) {
                    controller.onChoose(ids);
                    change(str.substring(0, str.length() - 1));
                    singleflow.setVisibility(View.VISIBLE);
                }else {
                    // With nothing checked, the controller still gets the empty id string and the
                    // label row is hidden.
                    controller.onChoose(ids);
                    change("");
                    singleflow.setVisibility(View.GONE);
                }
            }
        });
        // Wrapping gives the panel full width and content height regardless of the inflated
        // layout's own parameters.
        FrameLayout frameLayout = new FrameLayout(mContext);
        frameLayout.setLayoutParams(new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
        ));
        frameLayout.addView(contentView);
        return frameLayout;
    }

    public void change(String text){
        singleflow.setClickable(false);
        // Each space-separated word becomes one label; an empty text yields a single empty label.
        singleflow.setAdapter(new LabelFlowAdapter<String>(R.layout.item_textview, Arrays.asList(text.split(" "))) {
            @Override
            public void bindView(View view, String s, int i) {
                setText(view, R.id.item_text, s);
            }
        });
    }

    /**
     * Clears flags through the live array from getCheck without calling notifyDataSetChanged, so
     * the grid keeps its old styling until it next redraws; throws if onCreateDropdownView has not
     * run yet.
     */
    public void DeleteCheck(){
        for (int i = 0; i < constellationAdapter.getCheck().length; i++) {
            constellationAdapter.getCheck()[i] = 0;
        }
    }
}
