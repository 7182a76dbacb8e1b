package nic.sandeep.cmwindowstatustracking;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * StatusResult's list: one row per application with its registration number, name, subject and
 * date.
 */
public class StatusListAdapter extends BaseAdapter {
    private final ArrayList<String> regnoList;
    private final ArrayList<String> nameList;
    private final ArrayList<String> subjectList;
    private final ArrayList<String> dateList;

    public StatusListAdapter(ArrayList<String> regnoList, ArrayList<String> nameList,
                             ArrayList<String> subjectList, ArrayList<String> dateList) {
        this.regnoList = regnoList;
        this.nameList = nameList;
        this.subjectList = subjectList;
        this.dateList = dateList;
    }

    @Override
    public int getCount() {
        return regnoList.size();
    }

    @Override
    public Object getItem(int position) {
        return regnoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(parent.getContext()).inflate(R.layout.status_list_row, parent, false);
        }
        ((TextView) row.findViewById(R.id.tvRowRegno)).setText(regnoList.get(position));
        ((TextView) row.findViewById(R.id.tvRowName)).setText(nameList.get(position));
        ((TextView) row.findViewById(R.id.tvRowSubject)).setText(subjectList.get(position));
        ((TextView) row.findViewById(R.id.tvRowDate)).setText(dateList.get(position));
        return row;
    }
}
