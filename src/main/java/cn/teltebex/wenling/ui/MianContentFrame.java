/*
 * Fragment that inflates the fragment_roadlist layout with no parent view and returns it
 * unchanged; onActivityCreated only defers to the base class.
 */
package cn.teltebex.wenling.ui;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.teltebex.wenling.R;

public class MianContentFrame extends BaseFragmet {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_roadlist, null);


        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
}
