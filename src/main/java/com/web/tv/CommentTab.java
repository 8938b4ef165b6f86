/*
 * Shows the comments for the video placed in the hosting activity's intent under "Video", loading
 * them page by page and appending more as the list is scrolled to its end. onViewCreated requests
 * page 1 through CommentsTab, which fetches with JSONClient on API 11 and up, or with a plain
 * thread on older versions. Both paths add the parsed comments to objlistcomment and call
 * CommentsTabLoad, which binds the adapter once and installs a scroll listener that calls
 * CommentsTab for the next page. The progress bar is hidden, and isloadingComment cleared, on
 * success and on failure alike.
 */
package com.web.tv;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.selvotec.www.R;
import com.web.tv.adapter.LazyAdapterComment;
import com.web.tv.classes.Comment;
import com.web.tv.classes.Video;
import com.web.tv.jsonListener.GetData;
import com.web.tv.jsonListener.GetJSONListener;
import com.web.tv.jsonListener.JSONClient;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CommentTab extends SherlockFragment{
	Video vid = null;
	LinearLayout bar = null;
	ListView list;
	TextView t;
	int listSize= 20;
	/**
	 * Page size for comments; the scroll listener divides the loaded count by it to find the next
	 * page.
	 */
	int listSizeComments = 15;
	String pageNumber; 
	ArrayList<Comment> objlistcomment = new ArrayList<Comment>();
	boolean isloadingComment = false;
	public CommentTab() {
	}
	@Override
	public SherlockFragmentActivity getSherlockActivity(){
		return super.getSherlockActivity();
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.comment, container, false);
		return view;
	}
	@Override public void onSaveInstanceState(Bundle state){
		super.onSaveInstanceState(state);
		setUserVisibleHint(true);
		
	}
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// The video must be in the intent, because its id goes into every comments request.
		vid = (Video)getActivity().getIntent().getSerializableExtra("Video");
		bar = (LinearLayout)getActivity().findViewById(R.id.progcomment);
		pageNumber = "1";
		CommentsTab(pageNumber);
	}

	GetJSONListener commentListen = new  GetJSONListener() {
			public void onRemoteCallComplete(String jsonFromNet) {
				
				try{
					Comment comment;
					JSONArray commentsArray = new JSONArray(jsonFromNet);
					if(commentsArray.length()>=0){
					for(int i=0;i<commentsArray.length();i++){
						comment = new Comment();
						JSONObject jObject = commentsArray.getJSONObject(i);
						comment = comment.initWithJsonObject(jObject);
						objlistcomment.add(comment);
					}
					}
					// CommentsTabLoad runs before the bar is hidden, and its empty branch hides
					// the bar as well.
					CommentsTabLoad();
					bar.setVisibility(View.GONE);
					isloadingComment = false;
				}catch(Exception e){
					System.out.println("Comment Listener:"+e.getMessage());
					bar.setVisibility(View.GONE);
					isloadingComment = false;
				}
			}
		};
		public void CommentsTab(final String PageId){
			if(Build.VERSION.SDK_INT > Build.VERSION_CODES.GINGERBREAD_MR1){
				JSONClient client = new JSONClient(getActivity(),commentListen);
				client.executeOnExecutor(AsyncTask.SERIAL_EXECUTOR, "http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getComments&type=v&type_id="+vid.getId()+"&page="+PageId);
			}else{
				new Thread(new Runnable() { 
		 			  public void run() {
		 				  try{
		 					 Log.i("Api-Level", "10");
		 					  GetData data = new GetData();
		 	 					String JsonString = data.getResponse("http://tv.example/api/get.php?api_key=YOUR_API_KEY&mode=getComments&type=v&type_id="+vid.getId()+"&page="+PageId);
		 	 					Comment comment;
		 	 					// Comments are collected in a local list so that objlistcomment
		 	 					// changes only on the UI thread, where the adapter reads it.
		 	 					final ArrayList<Comment> page = new ArrayList<Comment>();
		 						JSONArray commentsArray = new JSONArray(JsonString);
		 						if(commentsArray.length()>=0){
		 						for(int i=0;i<commentsArray.length();i++){
		 							comment = new Comment();
		 							JSONObject jObject = commentsArray.getJSONObject(i);
		 							comment = comment.initWithJsonObject(jObject);
		 							page.add(comment);
		 						}
		 						}
		 						getActivity().runOnUiThread(new Runnable() { 
		 							  public void run() {
		 								 objlistcomment.addAll(page);
		 								 CommentsTabLoad();
		 								 bar.setVisibility(View.GONE);
		 								 isloadingComment = false;
		 					 		} 
		 					  });
		 	 		} catch (Exception e) {	
		 	 				// The failure runs on a background thread, so the bar is updated
		 	 				// through post.
		 	 				bar.post(new Runnable() {
		 	 					public void run() {
		 	 						bar.setVisibility(View.GONE);
		 	 						isloadingComment = false;
		 	 					}
		 	 				});
		 	 				System.out.println("CommentListener Exception: "+e.getMessage()); 	 				} 
		 				  } 
		 			}).start();
		}
		}
	public void CommentsTabLoad() {
		// objlistcomment only grows, so "No Comments" can appear only while no page has added
		// anything.
		if(objlistcomment.isEmpty()){
			 t = (TextView)getActivity().findViewById(R.id.Errorcomm);
			 bar.setVisibility(View.GONE);
			 t.setVisibility(View.VISIBLE);
			 t.setText("No Comments");
	 }else{
		 list = (ListView)getActivity().findViewById(R.id.Commentlist);
		// The adapter is created once over objlistcomment; later pages are appended to the same
		// list, and the adapter is notified.
		if(list.getAdapter() == null){
			LazyAdapterComment adapter = new LazyAdapterComment(getActivity(), objlistcomment);
			list.setAdapter(adapter); 
		}else{
			LazyAdapterComment adapter =(LazyAdapterComment) list.getAdapter(); 
			adapter.notifyDataSetChanged();
		} 
		  
		list.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			public void onItemClick(AdapterView<?> parent, View view,int position, long id){
		    }
		});
		
		list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view,int scrollState) {
			}
			public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {
             int lastInScreen = firstVisibleItem + visibleItemCount;
              if((lastInScreen >= totalItemCount) && (isloadingComment == false)){

            	 // With 15 comments, p = 1 and page "2" is requested, then page "3" after 30
            	 // comments. With 20 comments, page 2 equals pageNumber, so no request is sent.
            	 int p = objlistcomment.size()/listSizeComments;
					if(Integer.parseInt(pageNumber)!= p+1){
						pageNumber = String.valueOf(p+1);
						CommentsTab(pageNumber);
						
					}
              }
		       }
	     });
		  	  }
		  	  }
}
