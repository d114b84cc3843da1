/*
 * Shows a score table for the current course in one of two tabs and launches a practice screen
 * from it. onCreate reads the settings row through SettModel, uses its first value to complete a
 * raw resource name, and counts that resource's comma-separated lines by their first field to
 * build the group names. Update runs from onResume and after every tab or clear click. It reloads
 * the score arrays from ScoreModel, rebuilds the list of groups to learn, recolours the tabs and
 * refills the table. The vres field set by the tabs decides which score array is shown, which
 * ScoreModel removal clear calls and which activity start opens, while mode decides whether the
 * grlearn indices travel with that intent.
 */
package me.alrino.smarteach.zh;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

// SCORE SCREEN //

public class Scores extends MyActivity {
	
	/**
	 * Settings values from SettModel.getAllFormated4; index 0 names the course and is passed to
	 * ScoreModel and to the resource lookup.
	 */
	String[] sett_list = null;

	/**
	 * Selected tab: 0 shows list2 and start opens Examples, 2 shows list3 and start opens Words;
	 * the listeners assign only these two values.
	 */
	int vres = 0;
	/**
	 * Holds at most 2000 parsed resource lines; each slot is replaced by the split array, so a
	 * row's length follows its line rather than the declared 4.
	 */
	String xyz[][] = new String[2000][4]; //  Examples
	
	/**
	 * Parallel lists in resource order: grname[i] is a group name and grcount[i] how many lines
	 * had it, so a score row's column 1 works as an index into grname.
	 */
	ArrayList<String> grname = new ArrayList<String>();
	ArrayList<Integer> grcount = new ArrayList<Integer>();
	/**
	 * Group indices i whose smart_list row is non-empty with a positive value in column 8, rebuilt
	 * by each Update.
	 */
	ArrayList<Integer> grlearn = new ArrayList<Integer>();

	String[][] list3 = null;
	String[][] list2 = null;
	String[][] smart_list = null;
	
    /**
     * When true, start passes grlearn to the next activity; when false it passes an emptied list.
     */
    boolean mode = false;
	/**
	 * Cached colours for the active and passive tab labels; 0 means the colour has not been read
	 * yet.
	 */
	int acol=0,pcol=0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    setContentView(R.layout.hscores);
		
		LinearLayout btnS = findViewById(R.id.start);
	    LinearLayout imenu1 = findViewById(R.id.imenu1);
	    LinearLayout imenu3 = findViewById(R.id.imenu3);
	    LinearLayout clear = findViewById(R.id.clear);
	    final ImageView words_check = findViewById(R.id.switch_words);
		
		try {
			SettModel settModel = new SettModel(Scores.this);
			// Only index 0 is read in this method, and it completes the raw resource name below.
			sett_list = settModel.getAllFormated4().clone();
			settModel.close();		
			
			// LinkedHashMap keeps groups in order of first appearance, so grname indices follow
			// the file order; e.g. lines starting A, A, B give grname [A, B] and grcount [2, 1].
			Map<String, Integer> freqMap = new LinkedHashMap<String, Integer>();
			
				InputStream iS = getResources().openRawResource(getResources().getIdentifier(
						"raw/a_"+sett_list[0], null, getPackageName()));
				InputStreamReader iR = new InputStreamReader(iS);
				BufferedReader bR = new BufferedReader(iR);
				String line;
				int ii=0;
				while (( line = bR.readLine()) != null) {
					// Lines past the 2000th are left out of xyz and of the counts, though ii keeps
					// counting.
					if (ii<xyz.length) {
						xyz[ii] = line.split(",");
						Integer count = freqMap.get(xyz[ii][0]);
						count = (count == null ? 1 : count + 1);
						freqMap.put(xyz[ii][0], count);
					}
					ii++;
				}
				bR.close();
			
			for(Map.Entry<String, Integer> entry : freqMap.entrySet()) {
				grname.add(entry.getKey());
				grcount.add(entry.getValue());
			}					
		} catch (Exception e) { Log.i("MyError:","can't read file. "+ e.getMessage());  }

	    // Each tab click sets vres and calls Update, which reloads the scores and redraws the
	    // table for that tab.
	    imenu1.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
			    	  vres = 0;
			    	  Update();
		      }
		    });
		    
	    imenu3.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
		    	  vres = 2;
		    	  Update();
		      }
		    });
	   
		btnS.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
					// Both branches pass groups -2 and differ only in the target activity.
					Intent intent = new Intent(Scores.this, Examples.class);
					if (vres==0){
						intent = new Intent(Scores.this, Examples.class);
						intent.putExtra("groups",-2);
					}
					if (vres==2){
						intent = new Intent(Scores.this, Words.class);
						intent.putExtra("groups",-2);
					}
					// With the switch off, grlearn is emptied before sending; the Update in
					// onResume refills it when this screen returns.
					if (mode==false) grlearn.clear();
					intent.putExtra("grlearn",grlearn);
					startActivity(intent);	    	  
		      }
		});
		
		// Clearing removes only the scores for the visible tab, then Update redraws the table.
		clear.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
					ScoreModel scoreModel = new ScoreModel(clear.getContext(), sett_list[0]);
					if (vres==0){
							scoreModel.remove2();
					}
					if (vres==2){
							scoreModel.remove3new();
					}
					scoreModel.close();
					Update();
		      }
		});

		words_check.setOnClickListener(new View.OnClickListener() { 
		      public void onClick(View v) {
		  		// The switch turns on only when the last Update found groups to learn; any click
		  		// while it is on, or while grlearn is empty, turns it off.
		  		if ((mode==false) && (grlearn.size()>0)){
					mode=true;
					words_check.setImageResource(R.drawable.switch_on);
				}else{
					mode=false;
					words_check.setImageResource(R.drawable.switch_off);
				}
		      }
		});
		
    }	
	
	
	private void Update(){
				try {
					// All three arrays come from the course named by sett_list[0]; if any call
					// throws, the arrays not yet assigned keep their previous values.
					ScoreModel scoreModel = new ScoreModel(Scores.this,sett_list[0]);
					list2 = scoreModel.getAllFormated2().clone();
					list3 = scoreModel.getAllFormated3new().clone();
					smart_list = scoreModel.getAllFormated5().clone();
					scoreModel.close();
				} catch (Exception e) { }

				// Indexed by grname positions, so smart_list needs at least one row per group, and
				// column 8 must parse as an integer wherever column 0 is non-empty.
				grlearn.clear();
				for(int i =0; i<grname.size(); i++){
					if (smart_list[i][0] != null){
						if ((!smart_list[i][0].isEmpty()) && (Integer.parseInt(smart_list[i][8])>0))
							grlearn.add(i);
					}
				}

				LinearLayout imenu1 = findViewById(R.id.imenu1);
				LinearLayout imenu3 = findViewById(R.id.imenu3);
				TextView type1 = findViewById(R.id.type1);
				TextView type2 = findViewById(R.id.type2);
				// Read on the first Update before any recolouring, so acol holds type1's colour
				// from the layout; later calls reuse it instead of the colour set by the previous
				// Update.
				if (acol==0) acol = type1.getCurrentTextColor();
				if (pcol==0){
	  				pcol = getResources().getColor(R.color.textactivecolor);					
				}
				
		        TextView view2,view3,view4,view5,view6;
		        TableRow ds;
		        TableLayout verbs = findViewById(R.id.tableVerbs);
		        
				int n1,n2;
		        int n=0,nn=0;
		        
		        // list making
		        
		        float scale = getResources().getDisplayMetrics().density;
		        // Old rows and any no-data message are dropped before rebuilding, so repeated
		        // calls don't stack rows.
		        verbs.removeAllViewsInLayout();
		        verbs.invalidate();

		        // In tab 2, type1 gets pcol and type2 gets acol, the reverse of tab 0, and the two
		        // button backgrounds swap in the same way.
		        if (vres == 2) {
		        	type1.setTextColor(pcol);	
		        	type2.setTextColor(acol);
		    		imenu1.setBackgroundResource(R.drawable.btnscore1);
		    		imenu3.setBackgroundResource(R.drawable.btnscore2);
			        	
				       	// With an empty list the loop below runs zero times, so the message is the
				       	// only child and both totals stay 0.
				       	if (list3.length<1) {
							TextView nodata = new TextView(this);
				        	nodata.setText(Html.fromHtml("<b>"+getString(R.string.allwords)+"<br>" +
					        								getString(R.string.random)+"<br><br>" +
				        									getString(R.string.nodata)+"</b>"));
							nodata.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							nodata.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
							nodata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							verbs.addView(nodata, new TableLayout.LayoutParams(
							    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				       	}
		        		n = 0;
		        		n1 = 0;
		        		n2 = 0;
				        while (n < list3.length) {
				        	view3 = new TextView(this);
				        	view4 = new TextView(this);
				        	view5 = new TextView(this);
				        	ds = new TableRow(this);
				        	// Density converts dp sizes to pixels with rounding: at density 2.0, a
				        	// 40 dp row gives (int) 80.5 = 80 px.
				        	ds.setMinimumHeight((int) (40 * scale + 0.5f));
				        	ds.setGravity(Gravity.CENTER);
				        	view2 = new TextView(this);
				        	view2.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.background));
				        	view2.setText(String.valueOf(n+1)+"  ");
				        	view2.setGravity(Gravity.END);

							// Column 1 of a score row is parsed as an index into grname; e.g. "3"
							// shows the fourth group from the resource.
							view3.setText(Html.fromHtml("<b>"+grname.get(Integer.parseInt(list3[n][1]))+"</b>"));
							view3.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							view4.setMinimumWidth((int) (200 * scale + 0.5f));
				        	view3.setTag(n);
				        	view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
											
				        	// Columns 2 and 3 are shown as they are and also summed into n1 and n2
				        	// for the header totals, so each must parse as an integer.
				        	nn = Integer.parseInt(list3[n][2]);
				        	n1+=nn;
					        view4.setText(Html.fromHtml("<b>"+list3[n][2]+"</b>"));
							view4.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
					       	view4.setMinimumWidth((int) (20 * scale + 0.5f));
					       	view4.setGravity(Gravity.END);
							view4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
				        	nn = Integer.parseInt(list3[n][3]);
				        	n2+=nn;
							view5.setText(Html.fromHtml("<b>"+list3[n][3]+"</b>"));
					        view5.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nocolor));
					        view5.setMinimumWidth((int) (30 * scale + 0.5f));
					        view5.setGravity(Gravity.END);
							view5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
							view6 = new TextView(this);
							// Column 4 is shown without parsing, followed by a percent sign.
							view6.setText(Html.fromHtml("<i>"+list3[n][4]+"%  </i>"));
							view6.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							view6.setMinimumWidth((int) (50 * scale + 0.5f));

							view6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							view6.setGravity(Gravity.END);

							ds.addView(view2);
							ds.addView(view3);
							ds.addView(view4);
							ds.addView(view5);
							ds.addView(view6);
							
				        	verbs.addView(ds, new TableLayout.LayoutParams(
								    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					    n++;
				        }
		        }else{
		        	// Resetting here lets the tab-0 block below start its loop and totals from
		        	// zero.
		        	n=0;
		        	n1=0;
		        	n2=0;
		        }

		        // Mirrors the tab-2 block using list2, with n, n1 and n2 starting from the reset
		        // above.
		        if (vres == 0) {
		        	type1.setTextColor(acol);	
		        	type2.setTextColor(pcol);
		    		imenu3.setBackgroundResource(R.drawable.btnscore1);
		    		imenu1.setBackgroundResource(R.drawable.btnscore2);
			        	
				       	if (list2.length<1) {
							TextView nodata = new TextView(this);
				        	nodata.setText(Html.fromHtml("<b>"+getString(R.string.allwords)+"<br>" +
					        								getString(R.string.random)+"<br><br>" +
				        									getString(R.string.nodata)+"</b>"));
							nodata.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							nodata.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
							nodata.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
							verbs.addView(nodata, new TableLayout.LayoutParams(
							    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				       	}
				        while (n < list2.length) {
				        	view3 = new TextView(this);
				        	view4 = new TextView(this);
				        	view5 = new TextView(this);
				        	ds = new TableRow(this);
				        	ds.setMinimumHeight((int) (40 * scale + 0.5f));
				        	ds.setGravity(Gravity.CENTER);
				        	view2 = new TextView(this);
				        	view2.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.background));
				        	view2.setText(String.valueOf(n+1)+"  ");
				        	view2.setGravity(Gravity.END);

				        	view3.setText(Html.fromHtml("<b>"+grname.get(Integer.parseInt(list2[n][1]))+"</b>"));
							view3.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							view4.setMinimumWidth((int) (200 * scale + 0.5f));
				        	view3.setTag(n);
				        	view3.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
				        	
				        	nn = Integer.parseInt(list2[n][2]);
				        	n1+=nn;
					        view4.setText(Html.fromHtml("<b>"+list2[n][2]+"</b>"));
							view4.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
					       	view4.setMinimumWidth((int) (20 * scale + 0.5f));
					       	view4.setGravity(Gravity.END);
							view4.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
				        	nn = Integer.parseInt(list2[n][3]);
				        	n2+=nn;
							view5.setText(Html.fromHtml("<b>"+list2[n][3]+"</b>"));
					        view5.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.nocolor));
					        view5.setMinimumWidth((int) (30 * scale + 0.5f));
					        view5.setGravity(Gravity.END);
							view5.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							
							view6 = new TextView(this);
							view6.setText(Html.fromHtml("<i>"+list2[n][4]+"%  </i>"));
							view6.setTextColor(ContextCompat.getColor(getBaseContext(), R.color.textcolor));
							view6.setMinimumWidth((int) (50 * scale + 0.5f));
							
							view6.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
							view6.setGravity(Gravity.END);

							ds.addView(view2);
							ds.addView(view3);
							ds.addView(view4);
							ds.addView(view5);
							ds.addView(view6);
							
				        	verbs.addView(ds, new TableLayout.LayoutParams(
								    ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
					    n++;
				        }
		        }
		       
				TextView head_all = findViewById(R.id.all);
				TextView head_err = findViewById(R.id.err);
				// Totals of columns 2 and 3 over the shown rows; e.g. rows 5/1 and 3/2 give 8 and
				// 3.
				head_all.setText(""+n1);
				head_err.setText(""+n2);
	
	}	    

	@Override
	public void onResume() {
		super.onResume();
		// Redrawing on every resume shows scores changed by the practice screen and rebuilds
		// grlearn for the next start.
		Update();
	}
}//class
