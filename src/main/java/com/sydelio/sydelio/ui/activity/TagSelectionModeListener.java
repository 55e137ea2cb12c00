/*
 * Runs multi-select on the my-tags list. The action bar shows the count of checked items, and each
 * check change is mirrored into the adapter's selection. Delete collects the checked tags, leaving
 * out purchased ones, and hands them to the activity to confirm; ending the mode clears the
 * adapter's selection.
 */
package com.sydelio.sydelio.ui.activity;

import android.util.SparseBooleanArray;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.AbsListView;

import com.sydelio.sydelio.R;
import com.sydelio.sydelio.model.BitmapSydelio;

import java.util.ArrayList;
import java.util.List;

class TagSelectionModeListener implements AbsListView.MultiChoiceModeListener {

	final MyTagsActivity activity;

	TagSelectionModeListener(MyTagsActivity activity) {
		this.activity = activity;
	}

	@Override
	public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
		boolean ret = true;
		switch (item.getItemId()) {
			case R.id.action_delete: {
				// Positions come from the adapter's own checked set, not from the list view.
				SparseBooleanArray positions = activity.adapter.getCheckedItems();
				List<BitmapSydelio> tags = new ArrayList<BitmapSydelio>();
				// Walking from the end adds tags in descending order of position; only entries
				// whose value is true are taken.
				for (int i = positions.size() - 1; i >= 0; i--) {
					if (positions.valueAt(i)) {
						BitmapSydelio tag = (BitmapSydelio) activity.adapter.getItem(positions.keyAt(i));
						// don't delete purchased tags
						if (!tag.isPurchased()) {
							tags.add(tag);
						}
					}
				}
				// The list can be empty when every checked tag is purchased, and confirmDelete
				// still receives it.
				activity.confirmDelete(tags);
				// The mode is kept on the activity, which can then end it later.
				activity.actionMode = mode;
				break;
			}
			default:
				ret = false;
				break;
		}
		return ret;
	}

	@Override
	public boolean onCreateActionMode(ActionMode mode, Menu menu) {
		MenuInflater inflater = mode.getMenuInflater();
		inflater.inflate(R.menu.delete_menu, menu);
		// Returning true starts the mode with the delete menu.
		return true;
	}

	@Override
	public void onDestroyActionMode(ActionMode mode) {
		activity.adapter.clearSelection();
	}

	@Override
	public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
		// The title counts from the list view while the adapter tracks its own selection, so the
		// two sets must stay in step.
		mode.setTitle(activity.listView.getCheckedItemCount() + " Selected");
		// toggleSelection gets no checked flag, so it flips the state on every call.
		activity.adapter.toggleSelection(position);
	}

	@Override
	public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
		// Returning false means the menu is not changed after it is created.
		return false;
	}

}
