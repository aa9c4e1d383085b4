/*
 * Adds overlay icons to workspace resources in Eclipse label decoration, based on string
 * persistent properties stored on each resource and its project. decorate resolves the element to
 * an IResource and skips projects and any resource whose project lacks the SCMEPATH property. It
 * then reads three resource flags and picks the overlay images from them. getScmeDecorator finds
 * the instance the workbench registered, and the refresh methods use it to post label-change
 * events on the UI thread, which makes viewers call decorate again.
 */
package scme.decorators;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.IDecoration;
import org.eclipse.jface.viewers.ILightweightLabelDecorator;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IDecoratorManager;
import org.eclipse.ui.IWorkbench;

import scme.Activator;
import scme.util.ScmeUtil;

/**
 * ScmeDecorator class used to decorate object of workspace with SCME Specific
 *         images.
 * 
 */

public class ScmeDecorator extends LabelProvider implements
		ILightweightLabelDecorator {

	/**
	 * Returns the instance registered under id "scme.decorator", or null when that decorator is
	 * disabled or the lookup throws (for example a failed cast), so every caller must handle null.
	 */
	public static ScmeDecorator getScmeDecorator() {

		try {
			IWorkbench workbench = Activator.getDefault().getWorkbench();
			IDecoratorManager decoratorManager = workbench
					.getDecoratorManager();

			if (!decoratorManager.getEnabled("scme.decorator")) {
				return null;
			}

			ScmeDecorator scmeDecorator = (ScmeDecorator) decoratorManager
					.getBaseLabelProvider("scme.decorator");
			return scmeDecorator;
		} catch (Exception e) {
			e.printStackTrace();
			ScmeUtil.debug2("ScmeDecorator.getScmeDecorator",
					"Exception Message: " + e.getMessage());
		}

		return null;
	}

	public void refresh() {
		// The event's source is the registered instance, looked up again on each call, and nothing
		// is fired while the decorator is disabled; an event built without elements tells viewers
		// that all labels changed.
		ScmeDecorator scmeDecorator = getScmeDecorator();
		if (scmeDecorator == null)
			return;

		fireLabelEvent(new LabelProviderChangedEvent(scmeDecorator));
	}

	/**
	 * Passing an element array limits the refresh to those elements instead of every label.
	 */
	public void refresh(Object[] element) {
		ScmeDecorator scmeDecorator = getScmeDecorator();
		if (scmeDecorator == null)
			return;

		final LabelProviderChangedEvent evt = new LabelProviderChangedEvent(
				scmeDecorator, element);
		fireLabelEvent(evt);
	}

	private void fireLabelEvent(final LabelProviderChangedEvent event) {
		// asyncExec queues the notification on the UI thread, so refresh may be called from any
		// thread and returns before listeners run.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				fireLabelProviderChanged(event);
			}
		});
	}

	public void decorate(Object element, IDecoration decoration) {
		try {
			IResource objectResource = getResource(element);
			if (objectResource == null)
				return;

			ScmeUtil.debug2("ScmeDecorator.decorate", "Resource is: "
					+ objectResource.getName());

			if (objectResource.getType() == IResource.PROJECT)
				return;// no decoration on project resources

			IProject project = objectResource.getProject();
			if (project == null) {
				ScmeUtil.debug2("ScmeDecorator.decorate",
						"Resource does not a member of a IProject resource!");
				return;
			}

			// The project-level SCMEPATH property marks SCME control; when it is absent, no
			// resource in that project gets an overlay.
			String scmepath = project.getPersistentProperty(new QualifiedName(
					"SCMEPATH", "SCMEPATH"));
			if (scmepath == null) {
				ScmeUtil.debug2("ScmeDecorator.decorate",
						"Resource not controlled by SCME!");
				return;
			}

			QualifiedName localcopyedit = new QualifiedName("scme.decorator",
					"localedit");
			String localeditsString = objectResource
					.getPersistentProperty(localcopyedit);
			// A flag is set only when its property is exactly "true"; null or any other value
			// counts as false.
			boolean isLocalEdit = localeditsString != null
					&& localeditsString.equals("true");

			QualifiedName scmeQualifier = new QualifiedName("scme.decorator",
					"scme");
			String scme = objectResource.getPersistentProperty(scmeQualifier);
			boolean isScme = scme != null && scme.equals("true");

			QualifiedName edget = new QualifiedName("scme.decorator", "edget");
			String edgetsString = objectResource.getPersistentProperty(edget);
			boolean isEdget = edgetsString != null
					&& edgetsString.equals("true");

			// Files get default-position overlays first; the bottom-right overlay chosen below
			// applies to files and folders alike. Example: a file with only scme="true" gets
			// scme.png twice, once at the default position and once at bottom right. A file with
			// edget="true" gets only edget.png, because both bottom-right branches need isEdget to
			// be false.
			if (objectResource.getType() == IResource.FILE) {

				if (isScme && !isLocalEdit && !isEdget) {
					ScmeUtil.debug2("ScmeDecorator.decorate",
							"File resource version controlled by scme");

					decoration.addOverlay(ImageDescriptor.createFromFile(
							ScmeDecorator.class, "scme.png"));

				}

				if (isEdget) {
					ScmeUtil.debug2("ScmeDecorator.decorate",
							"File resource is check-out");

					decoration.addOverlay(ImageDescriptor.createFromFile(
							ScmeDecorator.class, "edget.png"));

				}

			}

			if (isLocalEdit) {
				if (!isEdget) {
					ScmeUtil.debug2("ScmeDecorator.decorate",
							"Resource is a local copy");

					decoration.addOverlay(ImageDescriptor.createFromFile(
							ScmeDecorator.class, "lcmodify.png"),
							IDecoration.BOTTOM_RIGHT);
				}
			}

			else {
				if (isScme && !isEdget) {
					ScmeUtil.debug2("ScmeDecorator.decorate",
							"Resource is not edgotten");

					decoration.addOverlay(ImageDescriptor.createFromFile(
							ScmeDecorator.class, "scme.png"),
							IDecoration.BOTTOM_RIGHT);
				}

			}

		} catch (CoreException e) {
			// Every property read happens before any overlay is added, so a CoreException leaves
			// the element undecorated.
			e.printStackTrace();
		}
	}

	/**
	 * Gets the selected resource.
	 * 
	 * @param object
	 *            the selected object
	 * @return the selected resource
	 */
	private IResource getResource(Object object) {
		// Elements that are neither resources nor adaptable to one yield null, and decorate then
		// adds nothing.
		if (object instanceof IResource) {
			return (IResource) object;
		}
		if (object instanceof IAdaptable) {
			return ((IAdaptable) object).getAdapter(IResource.class);
		}

		return null;
	}

}
