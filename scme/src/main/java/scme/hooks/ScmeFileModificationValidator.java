/*
 * Team hook that the workspace asks before files are edited. It logs the call and approves every
 * request.
 */
package scme.hooks;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.team.FileModificationValidationContext;
import org.eclipse.core.resources.team.FileModificationValidator;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Method for advising whether a file can be saved or not;
 * 
 */

public class ScmeFileModificationValidator
extends FileModificationValidator {
	
	/**
	 * Returns OK_STATUS for any array of files and any context, so no edit or save is ever
	 * refused.
	 */
	public IStatus validateEdit(IFile[] files, FileModificationValidationContext context) {
		
		scme.util.ScmeUtil.debug2("ScmeFileModificationValidator.validateEdit", "");
		
		return Status.OK_STATUS;
	}

}
