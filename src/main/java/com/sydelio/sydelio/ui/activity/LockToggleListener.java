package com.sydelio.sydelio.ui.activity;

import android.view.Display;
import android.widget.CompoundButton;

import com.sydelio.sydelio.ui.dialog.ConfirmDialog;

class LockToggleListener implements CompoundButton.OnCheckedChangeListener {
	
	final EditSydelioActivity activity;
	
	LockToggleListener(final EditSydelioActivity activity) {
		this.activity = activity;
	}
	
	@Override
	public void onCheckedChanged(CompoundButton button, boolean isChecked) {
		
		// Show this dialog after the user presses unlock for the first time
		// and only if this preference hasn't been acknowledged.
		
		if (!isChecked && !activity.getSydelioApplication().knowsAboutUnlocked()) {
			
			final Display display = activity.getWindowManager().getDefaultDisplay();
			final ConfirmDialog dialog = new ConfirmDialog(activity, display);
			
			dialog.setTitle("Tip: Unlocked Tags");
			dialog.setMessage("The contents of an unlocked tag can be edited " +
					"by anyone.");
			dialog.setButtons(null, "Got It", null, null);
			
			dialog.show();
			// The flag is saved when the dialog opens, not when its button is pressed, so the tip
			// appears only once.
			activity.getSydelioApplication().setKnowsAboutUnlocked(true);
		}
	}
}
