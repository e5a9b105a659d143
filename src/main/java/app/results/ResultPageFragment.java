/*
 * Shows one exam group's subject marks as a vertical list with divider lines. The marks, a list of
 * string maps under "result_list", come from the fragment arguments on first creation and from
 * saved state afterwards, and go straight to ExamResultAdapter.
 */
package app.results;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.zennolix.adapters.ExamResultAdapter;
import com.zennolix.ho.R;

import java.util.ArrayList;
import java.util.HashMap;

import app.fragments.BaseRecordFragment;
import app.util.LineDividerDecoration;

public class ResultPageFragment extends BaseRecordFragment {
    /**
     * The same list is written back on save, so a recreated page does not depend on its arguments.
     */
    ArrayList<HashMap<String, String>> results;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mresult_page_row, container, false);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("result_list", results);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args;

        // Saved state takes precedence over arguments; whichever is used must hold "result_list",
        // or results is null when it reaches the adapter.
        if (savedInstanceState != null)
            args = savedInstanceState;
        else
            args = getArguments();

        //noinspection unchecked
        results = (ArrayList<HashMap<String, String>>) args.getSerializable("result_list");

        RecyclerView recyclerView = (RecyclerView)view.findViewById(R.id.resultList);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.addItemDecoration(new LineDividerDecoration(mContext));

        recyclerView.setAdapter(new ExamResultAdapter(results));
    }
}
