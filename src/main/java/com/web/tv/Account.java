/*
 * Presents a fixed three-row account menu and routes each tap by login state. When the shared User
 * instance reports no login, any tap opens Login. Otherwise each row opens AfterLogin, carrying
 * the row's label as "Mode" and the user id as "Userid". Options menu items only echo a toast.
 */
package com.web.tv;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.MenuItem;
import com.selvotec.www.R;
import com.web.tv.classes.User;

public class Account extends SherlockFragment{

	ListView recent;
	Uploader upload;
	
	/**
	 * The order matters: the row index picks the branch in the click listener and the label
	 * becomes the Mode extra, so tapping index 1 sends "Favorites".
	 */
	String[] recentlist = {"My Videos", "Favorites", "Playlists"};
	/**
	 * The shared instance is queried on every click, so a login completed in Login takes effect on
	 * the next tap without rebuilding the fragment.
	 */
	User loginUser = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle saved) {
		
		return inflater.inflate(R.layout.account, group, false);
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		
		super.onActivityCreated(savedInstanceState);
		
		// Looked up through the activity, which works because onActivityCreated runs after this
		// fragment's view is attached.
		recent = (ListView)getActivity().findViewById(R.id.accountlist);
		ArrayAdapter<String> allRecent = new ArrayAdapter<String>(getActivity(),
				android.R.layout.simple_list_item_1,  recentlist);
		allRecent.setDropDownViewResource(android.R.layout.simple_list_item_1);
		recent.setAdapter(allRecent);
		
		recent.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				
				// When not logged in, the tapped row is not remembered; after logging in the user
				// has to tap again.
				if(loginUser.isUserLogin()==false){
					Intent i = new Intent(getActivity(),Login.class);
					startActivity(i);
					}
				else if(loginUser.isUserLogin()==true){
					if(position==0){
						// The label is read back from the adapter so the Mode sent always matches
						// the text shown in that row.
						String selectedFromList= (String) recent.getItemAtPosition(position);
						Intent i = new Intent(getActivity(),AfterLogin.class);
						i.putExtra("Mode",selectedFromList);
						i.putExtra("Userid",loginUser.getUserId());
						startActivity(i);
					}
					else if(position==1){
						String selectedFromList= (String) recent.getItemAtPosition(position);
						Intent i = new Intent(getActivity(),AfterLogin.class);
						i.putExtra("Mode",selectedFromList);
						i.putExtra("Userid",loginUser.getUserId());
						startActivity(i);
						}
					else if(position==2){
						String selectedFromList= (String) recent.getItemAtPosition(position);
						Intent i = new Intent(getActivity(),AfterLogin.class);
						i.putExtra("Mode",selectedFromList);
						i.putExtra("Userid",loginUser.getUserId());
						startActivity(i);
						}
					else if(position==3){
						Intent i = new Intent(getActivity(),Uploader.class);
						startActivity(i);
					}
				}
				
			}
		});
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Returns true for every item, consuming it after showing its title in a toast.
		Toast.makeText(getActivity(),"Got click: "+ item.toString(), Toast.LENGTH_SHORT).show();
		return true;
	}
	
}
