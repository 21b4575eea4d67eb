/*
 * Keeps navigation state for the tabs: one fragment stack and one filter fragment per tab, the
 * current tab, the last shown fragment and an origin label. Most methods act on the tab stored by
 * setCurrentTab, so callers set it before pushing, removing or checking fragments.
 * getFragmentStack creates stacks on demand, but removeFromStack and contains go through
 * getCurrentStack, which does not; they do nothing or return false until the stack has been
 * requested once. HotelDataController reads the current tab from here to pick its per-tab data.
 */
package com.velnovan.byhours.local;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.velnovan.byhours.gui.FiltersFragment;
import com.velnovan.byhours.gui.utils.Constants;

import java.util.Stack;

public class LocalFragmentManager {
	
	/**
	 * Built by the first getInstance call with the context passed then; later contexts are
	 * ignored.
	 */
	private static LocalFragmentManager instance;
	private Context ctx;
	private Stack<Fragment> homeFragmentStack;
	private Stack<Fragment> emmafragmentStack;
	private Stack<Fragment> aroundMefragmentStack;
	private Stack<Fragment> destacadosfragmentStack;
	private Stack<Fragment> promosfragmentStack;
	private FiltersFragment filterFragmentHome;
	private FiltersFragment filterFragmentDestacados;
	private FiltersFragment filterFragmentPromos;
	/**
	 * Starts at 0, which is Constants.HOME, until setCurrentTab is called.
	 */
	private int currentTab;
	private Fragment lastFragment;
	/**
	 * The stored label; getCurrentOrigin may add detailsOrigin to it.
	 */
	private String currentOrigin;
	private String detailsOrigin;
	
	public LocalFragmentManager(Context ctx) {
		this.ctx = ctx;
	}
	
	public static LocalFragmentManager getInstance(Context ctx) {
		if (instance == null) {
			instance = new LocalFragmentManager(ctx);
		}
		return instance;
	}

	/**
	 * Constants.CURRENT (-1) resolves to the stored tab, e.g. with currentTab 1 this returns the
	 * DESTACADOS stack.
	 */
	public Stack<Fragment> getFragmentStack(int tab) {
		Stack<Fragment> currentStack = null;
		
		if (tab == Constants.CURRENT) {
			tab = currentTab;
		}
		
		// Stacks are made lazily on first request; an unlisted tab such as MY_BOOKS gives null.
		switch (tab) {
		case Constants.HOME:			
			if (homeFragmentStack == null) {
				homeFragmentStack = new Stack<Fragment>();
			}
			currentStack = homeFragmentStack;
			break;
		case Constants.DESTACADOS:			
			if (destacadosfragmentStack == null) {
				destacadosfragmentStack = new Stack<Fragment>();
			}
			currentStack = destacadosfragmentStack;
			break;
		case Constants.PROMOS:			
			// PROMOS has the value of the EMMA tab, whose stack this is; promosfragmentStack is never
			// returned here.
			if (emmafragmentStack == null) {
				emmafragmentStack = new Stack<Fragment>();
			}
			currentStack = emmafragmentStack;
			break;
		case Constants.AROUND_ME:
			if (aroundMefragmentStack == null) {
				aroundMefragmentStack = new Stack<Fragment>();
			}
			currentStack = aroundMefragmentStack;
			break;
		}
		return currentStack;
	}
	
	/**
	 * PROMOS again maps to the EMMA stack, and other tab values are ignored; a null stored here is
	 * replaced by a new empty stack on the next getFragmentStack.
	 */
	public void setFragmentStack(Stack<Fragment> fragmentStack, int tab) {
		switch (tab) {
		case Constants.HOME:
			homeFragmentStack = fragmentStack;
			break;
		case Constants.DESTACADOS:
			destacadosfragmentStack = fragmentStack;
			break;
		case Constants.PROMOS:
			emmafragmentStack = fragmentStack;
			break;
		case Constants.AROUND_ME:
			aroundMefragmentStack = fragmentStack;
		}
	}

	public Fragment getLastFragment() {
		return lastFragment;
	}

	public void setLastFragment(Fragment lastFragment) {
		this.lastFragment = lastFragment;
	}
	
	/**
	 * Throws NullPointerException unless setLastFragment was called with a non-null fragment.
	 */
	public boolean isSameAsLastFragment(Fragment fragment) {		
		return lastFragment.equals(fragment);
	}

	/**
	 * Matches by exact runtime class, not by instance: with [A1, B, A2] and a new A3 passed in, A2
	 * is removed.
	 */
	public void removeFromStack(Fragment pFragment) {
		Stack<Fragment> currentStack;
		currentStack = getCurrentStack();
		
		if (currentStack != null && ! currentStack.isEmpty()) {
			Fragment fragmentToRemove = null;
			// The last fragment of the same class in the stack is removed
			for (Fragment current : currentStack) {
				if (current != null && current.getClass() == pFragment.getClass()) {
					fragmentToRemove = current;					
				}
			}
			if (fragmentToRemove != null) {
				currentStack.remove(fragmentToRemove);
			}

		}
	}

	/**
	 * Reads currentTab directly and creates nothing, so a tab whose stack was never requested
	 * gives null; CURRENT is not resolved here.
	 */
	private Stack<Fragment> getCurrentStack() {
		Stack<Fragment> currentStack = null;
		switch (currentTab) {
		case Constants.HOME:
			currentStack = homeFragmentStack;
			break;
		case Constants.DESTACADOS:
			currentStack = destacadosfragmentStack;
			break;
		case Constants.PROMOS:
			currentStack = emmafragmentStack;
			break;
		case Constants.AROUND_ME:
			currentStack = aroundMefragmentStack;
			break;
		}
		return currentStack;		
	}

	/**
	 * True when any element has exactly the same class as fragment; the loop runs to the end after
	 * a match, without changing the result.
	 */
	public boolean contains(Fragment fragment) {
		Stack<Fragment> currentStack;
		boolean flag = false;		
		currentStack = getCurrentStack();
		
		if (currentStack != null) {
			int size = currentStack.size();
			Fragment current;
			for (int index = 0; index < size; index++) {
				current = currentStack.elementAt(index);

				if (current.getClass() == fragment.getClass()) {
					flag = true;
				}
			}
		}
		return flag;
	}

	public int getCurrentTab() {		
		return currentTab;
	}

	public void setCurrentTab(int tab) {
		currentTab = tab;		
	}

	/**
	 * Empties each stack but keeps the objects, so stacks already handed out stay valid and become
	 * empty; the filter fragments, the tab and the origins are untouched.
	 */
	public void clearAllStacks() {
		
		if (destacadosfragmentStack != null) {
			destacadosfragmentStack.clear();
		}	
		if (aroundMefragmentStack != null) {
			aroundMefragmentStack.clear();
		}	
		if (homeFragmentStack != null) {
			homeFragmentStack.clear();
		}	
		if (promosfragmentStack != null) {
			promosfragmentStack.clear();
		}	
		if (emmafragmentStack != null) {
			emmafragmentStack.clear();
		}			
		
	}

	public String getCurrentOrigin() {
		// "Destacados" and "Promos" are followed by detailsOrigin, e.g. "Promos x"; the stored
		// origin stays as it was set.
		if (currentOrigin != null && (currentOrigin.equals(Constants.DESTACADOS_ORIGIN) || currentOrigin.equals(Constants.PROMOS_ORIGIN))) {
			// A null detailsOrigin gives text ending in "null", e.g. "Promos null".
			return currentOrigin + " " + detailsOrigin;
		}
		return currentOrigin;
	}

	public void setCurrentOrigin(String currentOrigin) {
		this.currentOrigin = currentOrigin;
	}

	public String getDetailsOrigin() {
		return detailsOrigin;
	}

	public void setDetailsOrigin(String detailsOrigin) {
		this.detailsOrigin = detailsOrigin;
	}
	
	/**
	 * HOME, DESTACADOS and PROMOS each keep one FiltersFragment made on first request and reused
	 * after; other tabs, including AROUND_ME, get null.
	 */
	public FiltersFragment getFilterFragmentInstance(){
		FiltersFragment filterFragment = null;
		switch (currentTab) {
		case Constants.HOME:
			if(filterFragmentHome == null){
				filterFragmentHome = new FiltersFragment();
			}
			filterFragment = filterFragmentHome;
			break;
		case Constants.DESTACADOS:
			if(filterFragmentDestacados == null){
				filterFragmentDestacados = new FiltersFragment();
			}
			filterFragment = filterFragmentDestacados;
			break;
		case Constants.PROMOS:
			if(filterFragmentPromos == null){
				filterFragmentPromos = new FiltersFragment();
			}
			filterFragment = filterFragmentPromos;
			break;
		default:
			break;
		}
		return filterFragment;
	}
}
