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
	public void onCheckedChanged(CompoundButton button, boolean pref) {
		
		// Show this dialog after the user presses unlock for the first time
		// and only if this preference hasn't been acknowledged.
		
		if (!pref && !activity.getSydelioApplication().knowsAboutUnlocked()) {
			
			final Display display = activity.getWindowManager().getDefaultDisplay();
			final ConfirmDialog d = new ConfirmDialog(activity, display);
			
			d.setTitle("Tip: Unlocked Tags");
			d.setMessage("The contents of an unlocked tag can be edited " +
					"by anyone.");
			d.setButtons(null, "Got It", null, null);
			
			d.show();
			// The flag is saved when the dialog opens, not when its button is pressed, so the tip
			// appears only once.
			activity.getSydelioApplication().setKnowsAboutUnlocked(true);
		}
	}
}
