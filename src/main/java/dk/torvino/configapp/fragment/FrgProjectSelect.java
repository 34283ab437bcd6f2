/*
 * Lists the projects from DataHandler; a tap makes the tapped project the selected one and opens
 * site selection. Starting this screen raises FrgModeSelect.CONNECTED_TO_DONGLE, so going back to
 * mode selection later makes that screen call connectTo(null).
 */
package dk.torvino.configapp.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import dk.torvino.TimberLog;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.R;

import velrolor.views.IDAdapter;

import java.util.ArrayList;

import json.data.Project;

public class FrgProjectSelect extends SCFragment {

    @Override
    protected String getTitle() {
        return getString(R.string.project_select);
    }

    ListView mList;

    @Override
    public String getManualTag() {
        return "34rglub21ges";
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mList = (ListView) getView(R.id.project_select_list);
        updateList();
        mList.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Project project = (Project) parent.getAdapter().getItem(position);
                // The project is selected by id, then setAll(false) is called on the instance
                // DataHandler returns, before site selection opens.
                DataHandler.setSelectedProject(project.getId());
                DataHandler.getSelectedProject().setAll(false);
                TimberLog.addMessage("Project " + ((Project) parent.getAdapter().getItem(position)).getProjectName() + " selected");
                addFragment(new FrgSiteSelect());
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Raised on every start, so mode selection also sees it after returning from deeper
        // screens.
        FrgModeSelect.CONNECTED_TO_DONGLE = true;
    }

    private void updateList() {
        ArrayList<Project> projects = DataHandler.getProjects();
        // With no projects, or a null list, no adapter is set and the list stays empty.
        if (projects != null && !projects.isEmpty())
            mList.setAdapter(new IDAdapter<Project>(getActivity(), R.layout.listitem_project, projects, true) {

                @Override
                public View getView(View convertView, Project item) {
                    // Each row shows only the project name.
                    SCFragment.getTextView(convertView, R.id.projectitem_name_text).setText(item.getProjectName());
                    return convertView;
                }
            });
    }


    @Override
    public void onClick(View v) {
        super.onClick(v);
    }
}
