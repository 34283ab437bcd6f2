/*
 * Lists the sites of the selected project and lets the user open, create, rename or delete them.
 * setTabs marks the chosen sort tab and rebuilds the adapter through updateList. That adapter
 * orders sites by distance from the last GPS location or by name. updateItems then puts a fresh
 * filtered list into the same adapter after a rename or delete. Opening a site selects it in
 * DataHandler, clears the per-site state held by FrgSite, and adds FrgSite. A rename changes the
 * name locally before the request and restores it on error. A delete removes the site locally only
 * after the server confirms.
 */
package dk.torvino.configapp.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Location;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Toast;

import dk.torvino.TimberLog;
import dk.torvino.configapp.DataHandler;
import dk.torvino.configapp.FetcherDelegate;
import dk.torvino.configapp.R;
import dk.torvino.configapp.gpsservice.GpsService;

import velrolor.location.MyLocation;
import velrolor.views.IDAdapter;

import java.util.ArrayList;

import json.DataFetcher;
import json.data.Luminaires;
import json.data.Site;
import json.site.SiteParser;
import json.site.SiteRequestParams;
import json.sitePost.SitePostRequestParams;

public class FrgSiteSelect extends SCFragment
{

	@Override
	protected String getTitle()
	{
		String projectName;
		int maxNameLength = 20;
		if (DataHandler.getSelectedProject() == null)
		{
			projectName = getString(R.string.project_select_all);
		}
		else
		{
			projectName = DataHandler.getSelectedProject().getProjectName();
			if (DataHandler.getSelectedProject().isAll())
			{
				projectName = getString(R.string.project_select_all);
			}
			// Only names longer than 23 characters are shortened, to 20 characters plus "...". For
			// example, a 30-character name becomes 23 characters. A name of 21 to 23 characters is
			// kept whole, since cutting it would not make it shorter.
			if (projectName.length() > maxNameLength + 3)
			{
				projectName = projectName.substring(0, maxNameLength) + "...";
			}
		}
		return getString(R.string.site_select) + "(" + projectName + ")";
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

		setClickable(getView(R.id.site_select_create_btn), true);
		setClickable(getView(R.id.site_select_tabbar_distance_btn), false);
		setClickable(getView(R.id.site_select_tabbar_alphabetic_btn), false);

		// Without a GPS fix, a new Location is used, whose latitude and longitude are 0, so
		// distances are measured from that point.
		location = GpsService.lastLocation != null ? GpsService.lastLocation : new Location("gps");

		mList = (ListView) getView(R.id.site_select_list);

		// setTabs also builds the list through updateList, so mList and location must already be
		// set here.
		setTabs();

		registerForContextMenu(mList);

		mList.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				Site site = (Site) parent.getAdapter().getItem(position);
				// Selecting a site clears the luminaire selection, failed units and
				// fetched-settings flag, so FrgSite starts fresh for the new site.
				DataHandler.setSelectedSite(site.getId());
				FrgSite.cp = null;
				recentlyAddedLuminaireMac = null;
				FrgSite.selectedMacs.clear();
				FrgSite.failedUnits.clear();
				settingsFetched = false;
				TimberLog.addMessage("Site " + ((Site) parent.getAdapter().getItem(position)).getDescription() + " selected");
				addFragment(new FrgSite());
			}
		});
	}

	Location location;

	ListView mList;

	private void updateList()
	{
		ArrayList<Site> sites = DataHandler.getSites();
		ArrayList<Site> projectSites = new ArrayList<Site>();
		// Only sites whose project id equals the selected project's id are shown.
		for (Site s : sites) if (s.getProjectId().equals(DataHandler.getSelectedProject().getId())) projectSites.add(s);
		adapter = new IDAdapter<Site>(getActivity(), R.layout.listitem_site, projectSites, true)
		{
			@Override
			public View getView(View view, Site item)
			{
				getTextView(view, R.id.siteitem_name_text).setText(item.getDescription());
				if (item.getLuminaires().isEmpty())
				{
					getTextView(view, R.id.siteitem_distance_text).setText("");
				}
				else
				{
					// Sites without luminaires show no distance. Others show the distance with two
					// decimals and a km suffix.
					getTextView(view, R.id.siteitem_distance_text).setText(String.format("%.2fkm", distanceToMe(item)));
				}
				return view;
			}

			// Uses the plain mean of the luminaires' coordinates as the site's position. For
			// example, latitudes 55.0 and 55.2 give 55.1. Callers pass only sites with at least
			// one luminaire.
			double distanceToMe(Site item)
			{
				double lat = 0, lng = 0;
				for (Luminaires l : item.getLuminaires())
				{
					lat += l.getLat();
					lng += l.getLon();
				}
				lat /= item.getLuminaires().size();
				lng /= item.getLuminaires().size();

				return MyLocation.geoDistance(lat, lng, location.getLatitude(), location.getLongitude());
			}

			// In distance mode, sites with luminaires come before those without, and sites without
			// luminaires are ordered by name; equal keys keep the list's order.
			@Override
			public int compare(Site lhs, Site rhs)
			{
				int diff;
				if (mShowDistance)
				{
					if (!lhs.getLuminaires().isEmpty() && !rhs.getLuminaires().isEmpty())
					{
						diff = Double.compare(distanceToMe(lhs), distanceToMe(rhs));
					}
					else if (lhs.getLuminaires().isEmpty() && rhs.getLuminaires().isEmpty())
					{
						diff = lhs.getDescription().compareTo(rhs.getDescription());
					}
					else
					{
						// Exactly one side has luminaires, and that side sorts first.
						diff = !lhs.getLuminaires().isEmpty() ? -1 : 1;
					}
				}
				else
				{
					// Alphabetic mode uses String.compareTo, which is case-sensitive, so uppercase
					// initials sort before lowercase ones.
					diff = lhs.getDescription().compareTo(rhs.getDescription());
				}
				return diff;
			}

			public void notifyDataSetChanged()
			{
				// Picks up the latest GPS fix on each data change, before the adapter redraws, so
				// shown distances follow the current location.
				location = GpsService.lastLocation != null ? GpsService.lastLocation : new Location("gps");
				super.notifyDataSetChanged();
			};

		};
		mList.setAdapter(adapter);
	}

	@Override
	public void onStart()
	{
		super.onStart();
	}

	/**
	 * get sites and update the listview 
	 * 
	 */
	private void updateItems()
	{
		ArrayList<Site> sites = DataHandler.getSites();
		ArrayList<Site> projectSites = new ArrayList<Site>();
		for (Site s : sites) if (s.getProjectId().equals(DataHandler.getSelectedProject().getId())) projectSites.add(s);
		// Reuses the adapter built by updateList, so it depends on setTabs having run first.
		adapter.setItems(projectSites);
	}

	@Override
	public void onClick(View v)
	{
		super.onClick(v);

		switch (v.getId())
		{
			case R.id.site_select_tabbar_distance_btn:
				// Switching tabs rebuilds the adapter, so the new sort applies to a fresh list.
				mShowDistance = true;
				setTabs();
				break;

			case R.id.site_select_tabbar_alphabetic_btn:
				mShowDistance = false;
				setTabs();
				break;

			case R.id.site_select_create_btn:
				addFragment(new FrgSiteCreate());
				break;
		}
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
	{
		super.onCreateContextMenu(menu, v, menuInfo);
		if (v.getId() == R.id.site_select_list)
		{
			getActivity().getMenuInflater().inflate(R.menu.site_select_popup_menu, menu);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item)
	{
		AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item.getMenuInfo();
		// The site is taken from the adapter at the pressed row, so it matches the current sort
		// order.
		Site SelectedSite = (Site) adapter.getItem(info.position);
		if (SelectedSite != null)
		{
			switch (item.getItemId())
			{
				case R.id.site_rename:
					rename(SelectedSite);
					return true;
				case R.id.site_delete:
					delete(SelectedSite);
					return true;
				default:
					break;
			}
		}
		return super.onContextItemSelected(item);
	}

	/**
	 * Set by updateList each time the tabs change, and updated in place by updateItems.
	 */
	IDAdapter adapter;

	/**
	 * Distance sorting is the default when the screen opens.
	 */
	boolean mShowDistance = true;

	void setTabs()
	{
		getView(R.id.site_select_tabbar_distance_btn)
				.setBackgroundResource(mShowDistance ? R.drawable.tab_selected : R.drawable.tab_unselected);
		getView(R.id.site_select_tabbar_alphabetic_btn)
				.setBackgroundResource(mShowDistance ? R.drawable.tab_unselected : R.drawable.tab_selected);
		updateList();
	}

	/**
	 * Four characters matches the create screen, which shows its button only above three.
	 */
	final int SITE_NAME_MIN_LENGTH = 4;
	private void rename(final Site site)
	{
		final EditText input = new EditText(getActivity());
		input.setSingleLine();
		input.setText(site.getDescription());
		input.selectAll();

		// The buttons get null listeners here, and OK is rewired in onShow, so a click with a
		// too-short name keeps the dialog open.
		final AlertDialog dialog = new AlertDialog.Builder(getActivity()).setTitle(null)
				.setMessage(getString(R.string.site_select_enter_site_name))
				.setPositiveButton(getText(R.string.general_ok), null)
				.setNegativeButton(getText(R.string.general_cancel), null)
				.setView(input)
				.create();

		dialog.setOnShowListener(new DialogInterface.OnShowListener()
		{
			@Override
			public void onShow(DialogInterface arg0)
			{
				Button okButton = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
				okButton.setOnClickListener(new View.OnClickListener()
				{
					@Override
					public void onClick(View arg0)
					{
						String newName = input.getText().toString().trim();
						// Shows the trimmed name back in the field, so the user sees what will be
						// checked and saved.
						input.setText(newName);
						if (newName.length() < SITE_NAME_MIN_LENGTH)
						{
							Toast.makeText(
									getActivity(),
									String.format(getString(R.string.site_select_min_characters), SITE_NAME_MIN_LENGTH),
									Toast.LENGTH_SHORT)
									.show();
						}
						else
						{
							// The new name is set on the shared Site before the request so the
							// params carry it. oldName restores it if the server reports an error.
							final String oldName = site.getDescription();
							site.setDescription(newName);
							showAlert(getString(R.string.saving));
							final SiteParser parser = new SiteParser();
							DataFetcher.SitePostName(
									new SitePostRequestParams(site.getLink(), site.getDescription(), site.getId()),
									parser, DataHandler.getDataController(),
									new FetcherDelegate<SiteParser>(parser)
							{
										@Override
										protected void onResponse(SiteParser parser)
										{
											hideAlert();
											dialog.dismiss();
											// The dialog closes only on success, and updateItems
											// then reloads the filtered list with the new name.
											updateItems();
										}

										@Override
										protected void onError(int error, String message)
										{
											hideAlert();
											Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
											TimberLog.addMessage("Failed to save site in db: " + message);
											// On error the dialog stays open for another try, and
											// the site keeps its previous name.
											site.setDescription(oldName);
										}
									});
						}
					}
				});
			}
		});
		dialog.show();
	}

	private void delete(final Site site)
	{
		// Only sites with no luminaires can be deleted.
		if (site.getLuminaires().size() != 0)
		{
			showToast(R.string.site_select_cannot_delete);
		}
		else
		{
			new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.site_select_delete_title))
					.setMessage(String.format(getString(R.string.site_select_delete_message), site.getDescription()))
					.setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							showAlert(getString(R.string.deleting));
							final SiteParser parser = new SiteParser();
							DataFetcher.SiteDelete(
									new SiteRequestParams(
											DataHandler.getLogin().getId(),
											site.getDescription(),
											site.getId()),
									parser,
									DataHandler.getDataController(),
									new FetcherDelegate<SiteParser>(parser)
									{
										@Override
										protected void onResponse(SiteParser parser)
										{
											// The site is removed from the shared list only after
											// the server confirms, and updateItems then rebuilds
											// the filtered list without it.
											DataHandler.getSites().remove(site);
											updateItems();
											hideAlert();
											TimberLog.addMessage(site.getDescription() + " deleted");
										}

										@Override
										protected void onError(int error, String message)
										{
											hideAlert();
											Toast.makeText(getActivity(), message, Toast.LENGTH_SHORT).show();
											// On failure the site stays in both the shared list
											// and the shown list.
											TimberLog.addMessage("Failed to delete site from db: " + message);
										}
									});
						}
					})
					.setNegativeButton(getString(R.string.no), null)
					.create()
					.show();
		}
	}
}
