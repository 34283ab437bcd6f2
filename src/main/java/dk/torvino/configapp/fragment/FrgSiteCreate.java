/*
 * Creates a site from a typed name under the selected project and then opens it. The create button
 * appears only once the name is long enough. Pressing it trims the name, posts it to the server
 * and disables the button until a reply comes. On success, the returned site is added to
 * DataHandler's list and selected, the per-site state kept in FrgSite is cleared, and FrgSite
 * replaces this screen.
 */
package dk.torvino.configapp.fragment;

import android.app.FragmentManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.google.gson.Gson;

import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;

import java.util.ArrayList;
import java.util.regex.Pattern;

import json.DataFetcher;
import json.data.Project;
import json.data.Site;
import json.site.SiteParser;
import json.site.SiteRequestParams;

public class FrgSiteCreate extends SCFragment
{

	@Override
	protected String getTitle()
	{
		return getString(R.string.site_create);
	}

	@Override
	public String getManualTag()
	{
		return "3fhjb7craez2";
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		setClickable(getView(R.id.site_create_create_btn), true);

		((EditText) getView(R.id.site_create_name_input)).addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

			@Override
			public void afterTextChanged(Editable s) 
			{
				// The button is visible only above three characters, spaces included. The click
				// handler trims again, so a name made only of spaces still reaches the empty
				// check.
				getView(R.id.site_create_create_btn).setVisibility(s.length() > 3 ? View.VISIBLE : View.GONE);
			}
		});
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.site_create_create_btn:
				String siteName = getTextView(R.id.site_create_name_input).getText().toString().trim();

				if (siteName.length() == 0)
				{
					showToast(R.string.site_create_no_name);
					return;
				}
				else
				{
					Project site_project = DataHandler.getSelectedProject();

					// For the all-projects entry no project id is sent (null). Otherwise the
					// selected project's id is passed.
					SiteRequestParams siteRequestParams = new SiteRequestParams(
							DataHandler.getLogin().getId(),
							siteName,
							site_project.isAll() ? null : site_project.getId(),
							true);

					if (siteRequestParams != null)
					{
						// Disabling the button blocks a second create request while this one is
						// pending. It is enabled again on error, so the user can retry.
						v.setEnabled(false);
						showAlert(getString(R.string.saving));


						final SiteParser parser = new SiteParser();
						DataFetcher.SiteFetch(siteRequestParams, parser, DataHandler.getDataController(), new FetcherDelegate<SiteParser>(parser)
						{
							@Override
							protected void onResponse(SiteParser parser)
							{
								hideAlert();
								Gson gson = new Gson();
								// Round-trips the result data through Gson to get a Site instance
								// from it.
								Site site = gson.fromJson(gson.toJson(parser.getSite().getResultData()), Site.class);
								// An empty luminaire list lets the site list call isEmpty and size
								// on it directly.
								if (site.getLuminaires() == null)
								{
									site.setLuminaires(new ArrayList<>());
								}
								// Without a project id in the reply, the selected project's id is
								// filled in, so the site list's project filter includes the new
								// site.
								if (site.getProjectId() == null)
								{
									site.setProjectId(DataHandler.getSelectedProject().getId());
								}
								DataHandler.getSites().add(site);
								DataHandler.setSelectedSite(parser.getSite().getResultData().getId());
								// The new site starts without the previous site's state, as a
								// site picked from the list does.
								FrgSite.cp = null;
								recentlyAddedLuminaireMac = null;
								FrgSite.selectedMacs.clear();
								FrgSite.failedUnits.clear();
								settingsFetched = false;
								FragmentManager fragmentManager = getFragmentManager();
								// Pops the top back stack entry, then puts FrgSite in the main
								// view under its own back stack entry.
								fragmentManager.popBackStack();
								fragmentManager.beginTransaction()
										.setCustomAnimations(R.animator.slide_in_from_right, R.animator.slide_out_to_left, R.animator.slide_in_from_left,
												R.animator.slide_out_to_right)
										.replace(R.id.main_fragment_view, new FrgSite())
										.addToBackStack(FrgSite.class.getSimpleName())
										.commit();
							}

							@Override
							protected void onError(int error, String message)
							{
								hideAlert();
								// Re-enabling the button on error lets the user retry with the
								// same name.
								v.setEnabled(true);
								Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
							}
						});
					}

				}
				break;
		}
	}

	/**
	 * Matches a lowercase hexadecimal GUID laid out as 8-4-4-4-12 digits.
	 */
	Pattern pattern = Pattern.compile("[0-9a-f]{8}-([0-9a-f]{4}-){3}[0-9a-f]{12}");
	String testGuid = "00000000-0000-0000-0000-000000000000";
}
