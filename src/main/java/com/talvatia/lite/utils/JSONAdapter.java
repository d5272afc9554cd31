package com.talvatia.lite.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The Class JSONAdapter.
 *
 * @param <T> the generic type
 */
public class JSONAdapter<T extends JSONObject> extends ArrayAdapter<T> {

	/** The m original obj. */
	private ArrayList<T> mOriginalObj = null;
	
	/** The m searched obj. */
	private ArrayList<T> mSearchedObj = null;
	
	/** The m comparor list. */
	private ArrayList<String> mComparorList = null;
	
	/** The m list view. */
	private ListView mListView = null;
	
	/** The m empty view. */
	private View mEmptyView = null;

	/** The m search group. */
	private String mSearchGroup = null;
	
	/** The m search gender. */
	private String mSearchGender = null;
	
	/** The m search text. */
	private String mSearchText = null;

	/**
	 * Instantiates a new jSON adapter.
	 *
	 * @param context the context
	 * @param oj_array the oj_array
	 * @param lv the list view
	 * @param et the Edit Text
	 */
	public JSONAdapter(Context context, JSONArray oj_array, ListView lv, EditText et) {
		this(context, oj_array, lv, et, null);
	}

	/**
	 * Instantiates a new jSON adapter.
	 *
	 * @param context the context
	 * @param oj_array the oj_array
	 * @param lv the list view
	 */
	public JSONAdapter(Context context, JSONArray oj_array, ListView lv) {
		this(context, oj_array, lv, (EditText) null, null);
	}

	/**
	 * Instantiates a new jSON adapter.
	 *
	 * @param context the context
	 * @param oj_array the oj_array
	 */
	public JSONAdapter(Context context, JSONArray oj_array) {
		this(context, oj_array, null);
	}

	private TextWatcher mSearchWatcher;

	/** Stops this adapter filtering on the given search field, before another adapter takes it. */
	public void detach(EditText et) {
		et.removeTextChangedListener(mSearchWatcher);
	}

	/**
	 * Instantiates a new jSON adapter.
	 *
	 * @param context the context
	 * @param oj_array the oj_array
	 * @param lv the lv
	 * @param et the et
	 * @param ev the ev
	 */
	public JSONAdapter(Context context, JSONArray oj_array, ListView lv, EditText et, View ev) {
		// The base adapter is given no list. getCount and getItem are overridden to serve
		// mOriginalObj, or mSearchedObj when filtering is enabled.
		super(context, android.R.layout.simple_list_item_1);
		mOriginalObj = new ArrayList<T>();

		// Filtering exists only when an EditText is passed. Without it mSearchedObj stays null and
		// every filter setter returns at once.
		if (et != null) {
			mSearchedObj = new ArrayList<T>();
			mSearchWatcher = new TextWatcher() {
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				public void afterTextChanged(Editable s) {
					setSearchText(s.toString());
				}
			};
			et.addTextChangedListener(mSearchWatcher);
		}

		// Elements that are not JSON objects throw and are skipped, so the adapter can hold fewer
		// items than the array.
		for (int i = 0; i < oj_array.length(); i++) {
			try {
				addObject((T) oj_array.getJSONObject(i), (et != null) ? true : false);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		mListView = lv;
		if (mListView != null)
			mListView.setAdapter(this);

		mEmptyView = ev;
		if (mEmptyView != null)
			mListView.setEmptyView(mEmptyView);

		onAllItem();
	}

	@Override
	public void notifyDataSetInvalidated() {
		int first = 0;
		int pos = 0;

		if (mListView != null) {
			first = mListView.getFirstVisiblePosition();
			if (mListView.getChildAt(0) != null) {
				pos = mListView.getChildAt(0).getTop();
			}
		}

		super.notifyDataSetInvalidated();

		if (first > 0 || pos > 0)
			mListView.setSelectionFromTop(first, pos);

		onAllItem();
	}

	@Override
	public void notifyDataSetChanged() {
		int first = 0, pos = 0;
		// The scroll position is captured before the refresh and reapplied after it, so a filter
		// change does not jump the list back to the top. Without a ListView both values stay 0 and
		// the restore is skipped.
		if (mListView != null) {
			first = mListView.getFirstVisiblePosition();
			pos = (mListView.getChildAt(0) != null) ? mListView.getChildAt(0).getTop() : 0;
		}

		super.notifyDataSetChanged();

		Log("first : " + first + ", pos : " + pos);
		if (first > 0 || pos > 0)
			mListView.setSelectionFromTop(first, pos);

		if (getCount() == 0 && mEmptyView != null)
			mEmptyView.setVisibility(View.VISIBLE);

		// onAllItem is an empty hook here. It runs after every refresh and once at the end of
		// construction.
		onAllItem();
	}

	/**
	 * Append object.
	 *
	 * @param object the object
	 * @param isSearch the is search
	 */
	private void appendObject(T object, boolean isSearch) {
		// Inserts at the front, whereas addObject appends at the end.
		mOriginalObj.add(0, object);
		if (isSearch == true)
			mSearchedObj.add(0, object);
	}

	/**
	 * Adds the object.
	 *
	 * @param object the object
	 */
	public void addObject(T object) {
		addObject(object, mSearchedObj != null);
	}

    /**
     * Adds the object.
     *
     * @param object the object
     * @param isSearch the is search
     */
    public void addObject(T object, boolean isSearch) {
		mOriginalObj.add(object);
		if (isSearch == true)
			mSearchedObj.add(object);
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#remove(java.lang.Object)
	 */
	@Override
	public void remove(T object) {
		// Only the full list changes here. A filtered list keeps the object until a filter setter
		// or addAll rebuilds it.
		mOriginalObj.remove(object);
    }

	/**
	 * Compare.
	 *
	 * @param o1 the o1
	 * @param o2 the o2
	 * @return true, if successful
	 */
	private boolean compare(T o1, T o2) {
		// Ranks two objects by where their first key sits in mComparorList. A key not in the list
		// has index -1 and ranks ahead of listed keys: with list [x, y], first keys y and z give 1
		// - (-1) = 2, so the result is false. An object with no keys makes next() throw.
		if (mComparorList == null)
			return false;

		String k1 = o1.keys().next().toString();
		String k2 = o2.keys().next().toString();

		if (mComparorList.indexOf(k1) - mComparorList.indexOf(k2) < 0)
			return true;
		return false;
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getCount()
	 */
	@Override
	public int getCount() {
		if (mSearchedObj == null) {
			return mOriginalObj.size();
		}

		return mSearchedObj.size();
	}

	/* (non-Javadoc)
	 * @see android.widget.ArrayAdapter#getItem(int)
	 */
	@Override
	public T getItem(int pos) {
		if (mSearchedObj == null) {
			return mOriginalObj.get(pos);
		}
		return mSearchedObj.get(pos);
	}

	/**
	 * Gets the real item.
	 *
	 * @param pos the pos
	 * @return the real item
	 */
	public T getRealItem(int pos){
		// Positions here index the unfiltered list. They match getItem positions only while no
		// filter hides anything.
		return mOriginalObj.get(pos);
	}
	
    /**
     * Gets the real count.
     *
     * @return the real count
     */
    public int getRealCount(){
    	return mOriginalObj.size();
    }
    
	/**
	 * Sets the group.
	 *
	 * @param group the new group
	 */
	public void setGroup(String group) {
		if (mSearchedObj == null)
			return;

		mSearchGroup = group;
		mSearchedObj.clear();

		// The filtered list is rebuilt from scratch in original order, applying all three stored
		// filters together.
		for (int i = 0; i < mOriginalObj.size(); i++) {
			T o = mOriginalObj.get(i);

			if (isVisible(o, mSearchText, mSearchGender, mSearchGroup) == true) {
				mSearchedObj.add(o);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Sets the gender.
	 *
	 * @param gender the new gender
	 */
	public void setGender(String gender) {
		if (mSearchedObj == null)
			return;

		mSearchGender = gender;
		mSearchedObj.clear();

		for (int i = 0; i < mOriginalObj.size(); i++) {
			T o = mOriginalObj.get(i);

			if (isVisible(o, mSearchText, mSearchGender, mSearchGroup) == true) {
				mSearchedObj.add(o);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Sets the search text.
	 *
	 * @param text the new search text
	 */
	public void setSearchText(String text) {
		if (mSearchedObj == null) {
			return;
		}

		mSearchText = text;
		mSearchedObj.clear();

		for (int i = 0; i < mOriginalObj.size(); i++) {
			T o = mOriginalObj.get(i);

			if (isVisible(o, mSearchText, mSearchGender, mSearchGroup) == true) {
				mSearchedObj.add(o);
			}
		}

		notifyDataSetChanged();
	}

	/**
	 * Checks if is visible.
	 *
	 * @param json the json
	 * @param name the name
	 * @param gender the gender
	 * @param group the group
	 * @return true, if is visible
	 */
	protected boolean isVisible(T json, String name, String gender, String group) {
		boolean ret = false;
		try {
			ret = true;
			// Filters combine with AND, and a null or empty filter matches everything. Name is a
			// case-sensitive substring test, while gender and group_id must match exactly. A
			// missing key throws and leaves ret as it was, which is true when no earlier test
			// failed.
			if (!TextUtils.isEmpty(name) && json.getString("name").contains(name) == false) {
				ret = false;
			}

			if (ret == true && TextUtils.isEmpty(gender) == false && json.getString("gender").equals(gender) == false) {
				ret = false;
			}

			if (ret == true && TextUtils.isEmpty(group) == false && json.getString("group_id").equals(group) == false) {
				ret = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		try {
			// The outcome is written into the object itself as VISIBLE, so an object carries its
			// last filter result.
			json.put("VISIBLE", ret);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return ret;
	}

	/**
	 * Checks if is visible.
	 *
	 * @param json the json
	 * @return true, if is visible
	 */
	protected boolean isVisible(T json) {
		return true;
	}

    /**
     * On all item.
     */
    public void onAllItem() {
	}

	/**
	 * Adds the all.
	 *
	 * @param oj_array the oj_array
	 */
	public void addAll(JSONArray oj_array) {
		addAll(oj_array, false);
	}

	/**
	 * Adds the all.
	 *
	 * @param oj_array the oj_array
	 * @param isReverse the is reverse
	 */
	public void addAll(JSONArray oj_array, boolean isReverse) {
		// In reverse mode the array is walked from the end and each item is prepended. This keeps
		// the array's order and places the block before existing items: [a, b, c] added to [x]
		// gives [a, b, c, x].
		for (int i = (isReverse) ? oj_array.length() - 1 : 0; (isReverse) ? i >= 0 : i < oj_array.length(); i += (isReverse) ? -1 : 1) {
			JSONObject j = null;

			try {
				j = (JSONObject) oj_array.get(i);
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (j != null) {
				if (isReverse == true) {
					appendObject((T) j, (mSearchedObj != null) ? true : false);
				} else {
					addObject((T) j, (mSearchedObj != null) ? true : false);
				}
			}
		}

		// Reapplies the current filters so new items are filtered too. With no search list this
		// returns without notifying.
		setSearchText(mSearchText);
	}

	/**
	 * Log.
	 *
	 * @param log the log
	 */
	private void Log(String log) {
	}
}
