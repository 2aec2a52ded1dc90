/*
 * Cancels a section's recorded data, optionally after confirmation, and then returns to the
 * sections list. run refuses with SectionService's message when the section has a completed
 * predecessor section; otherwise it prompts, or skips straight to onConfirmMessageYes when
 * cancelWithoutConfirmation was set. onConfirmMessageYes cancels through the service with the
 * manager's state and then runs ActionShowSections.
 */
package com.cyvavik.umovandroid.action;

import android.app.Activity;

import com.cyvavik.twi.R;
import com.cyvavik.umovandroid.action.constraint.DowntimeConstraint;
import com.cyvavik.umovandroid.action.constraint.TaskAndActivityAvailabilityConstraint;
import com.cyvavik.umovandroid.action.lib.ActionBehavior;
import com.cyvavik.umovandroid.manager.TaskExecutionManager;
import com.cyvavik.umovandroid.model.Section;
import com.cyvavik.umovandroid.service.SectionService;

public class ActionCancelSection extends ActionBehavior {

	private SectionService sectionService;
	private Section section;
	private boolean cancelWithoutConfirmation;
	private boolean showSectionsListWithOnlyOneRegister;

	public ActionCancelSection(Activity activity, Section section) {
		super(activity, true);
		this.addConstraint(new TaskAndActivityAvailabilityConstraint());
		this.addConstraint(new DowntimeConstraint(getActivity()));
		this.section = section;
		this.sectionService = new SectionService(getActivity());
	}

	public void setCancelWithoutConfirmation(boolean cancelWithoutConfirmation) {
		this.cancelWithoutConfirmation = cancelWithoutConfirmation;
	}
	
	public void setShowSectionsListWithOnlyOneRegister(boolean showSectionsListWithOnlyOneRegister) {
		this.showSectionsListWithOnlyOneRegister = showSectionsListWithOnlyOneRegister;
	}

	@Override
	public void run() {
		if (this.sectionService.hasCompletedPredecessorSection(section)) {
			this.showMessage(this.sectionService
					.getMessageForCompletedDependentSection(section));
		} else {
			// Calls the confirmation handler directly, so the silent path and the prompted path
			// share the same cancel and navigation code.
			if (this.cancelWithoutConfirmation) {
				this.onConfirmMessageYes();
			} else {
				this.showConfirmMessage(getActivity().getResources().getString(
						R.string.confirmDelete));
			}
		}
	}

	@Override
	public void onConfirmMessageYes() {
		SectionService service = new SectionService(getActivity());
		service.cancelSection(this.section, TaskExecutionManager.getInstance());
		ActionShowSections action = new ActionShowSections(getActivity());
		// Forwards the setter's value, false unless setShowSectionsListWithOnlyOneRegister was
		// called before run.
		action.setShowSectionsListWithOnlyOneRegister(this.showSectionsListWithOnlyOneRegister);
        this.executeProxyAction(action);
	}	

}
