/*
 * Base for the app's fragments that puts another fragment into a container in one of three ways:
 * sliding in from the right, rising from the bottom over the current one, or fading in. On each
 * resume it tells ActivityMain whether to show the bottom menu according to showMenu.
 * getActivityMain casts the host, so these fragments assume ActivityMain hosts them.
 */
package com.welrobex.LYChineseIM;

import android.annotation.SuppressLint;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

@SuppressLint("NewApi")
public class BaseFragment extends Fragment{

    public boolean showMenu = false;
    public View rootView;
    
	@SuppressLint("NewApi") 
	public void addFragmentFromRight(int layoutID,Fragment objFragment){

	    // The fragment is replaced in this fragment's own manager and pushed under its class name;
	    // popping it plays the last two animations in reverse.
	    FragmentTransaction trx =  getFragmentManager().beginTransaction();
	    trx.setCustomAnimations(R.anim.in_from_right,R.anim.out_to_left, R.anim.in_from_left, R.anim.out_to_right);
	    trx.replace(layoutID,objFragment,objFragment.getClass().getName());
	    trx.addToBackStack(objFragment.getClass().getName());
	    trx.commit();
	}
	  
	@SuppressLint("NewApi") 
	public void addFragmentFromBottom(int layoutID,Fragment objFragment){

	    FragmentTransaction trx =  getFragmentManager().beginTransaction();
	    trx.setCustomAnimations(R.anim.in_from_bottom,R.anim.hold, R.anim.out_to_bottom, R.anim.out_to_bottom);
	    // add keeps the current fragment underneath, so the new one covers it and back removes
	    // only the top one.
	    trx.add(layoutID,objFragment,objFragment.getClass().getName());
	    trx.addToBackStack(objFragment.getClass().getName());
	    trx.commit();
	}
	
	@SuppressLint("NewApi")
	public void addFragmentFade(int layoutID,Fragment objFragment, boolean bBackStack){

		FragmentTransaction trx =  getFragmentManager().beginTransaction();
		trx.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_FADE);
	    // No tag is given, and with bBackStack false, back does not remove this fragment.
	    trx.add(layoutID,objFragment);
	    
	    if (bBackStack)
	    	trx.addToBackStack(null);
	    
	    trx.commit();
	}
	  
	public ActivityMain getActivityMain(){
		return (ActivityMain) getActivity();
	}
	
	
	@Override
	public void onResume() {
		ActivityMain  activityMain = getActivityMain();
		// A subclass must set showMenu before this runs, because the menu state is applied on
		// every resume.
		activityMain.hideMenu(showMenu);
		super.onResume();
	}
	
	/**
	 * ActivityMain only asks FragmentAbout; returning true consumes the back press, while false
	 * lets it exit or pop.
	 */
	public boolean onBackPressed(){
		return false;
	}
	
}
