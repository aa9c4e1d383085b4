/*
 * Workspace listener that passes each post-change event's delta tree to a single shared
 * ScmeDeltaHandler. If a visit fails, the stack trace is printed and the event is dropped.
 */
package scme.hooks;

import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.runtime.CoreException;

/**
 * Inspect the event notified from the workbench.
 * 
 */

public class ScmeResourceChangeReporter implements IResourceChangeListener {

	/**
	 * One shared handler serves every event. It keeps no fields, so reusing it across events
	 * carries no state from one to the next.
	 */
	static ScmeDeltaHandler handler = new ScmeDeltaHandler();

	//implement resource change listener
	public void resourceChanged( final IResourceChangeEvent event ) {
		switch ( event.getType() )
		{
		// Only POST_CHANGE is handled, because its delta describes changes that are already
		// complete; other event types fall through and are ignored.
		case IResourceChangeEvent.POST_CHANGE:
			try {
				event.getDelta().accept( handler );
			}
			catch (CoreException ce) {
				ce.printStackTrace();
			}
			break;
		}
	}
}
