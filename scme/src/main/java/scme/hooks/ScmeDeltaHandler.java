/*
 * Reacts to each changed resource in a workspace delta by checking its persistent properties under
 * the "scme.decorator" qualifier. When a resource marked "scme" has its content changed and was
 * not flagged as edited from the GUI, it is marked "localedit", along with every enclosing folder,
 * and the decorator relabels all of them. When the GUI flag is set, that change consumes the flag:
 * it is reset to "false" and only the resource itself is relabelled. A later content change then
 * goes down the local-edit path.
 */
package scme.hooks;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;

import scme.decorators.ScmeDecorator;

/**
 * Handle a edit/unedit of a scme associated resource to show/hide its corresponding decorator
 * 
 */

public class ScmeDeltaHandler implements IResourceDeltaVisitor {

	/**
	 * Called once per node of the delta tree, and the result tells the platform whether to descend
	 * into the node's children.
	 */
	public boolean visit(IResourceDelta delta) throws CoreException {
		IResource res= delta.getResource();

		switch(delta.getKind()) {

		case IResourceDelta.CHANGED:
			int deltaFlag = delta.getFlags();

			// Only content changes count; changes that touch just markers or properties are
			// skipped.
			if ( ( IResourceDelta.CONTENT & deltaFlag ) != 0 )
			{
				scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "Resources has changed: " + res.getName());
				
				QualifiedName scmeQualifier = new QualifiedName("scme.decorator", "scme");
				String scmeString = res.getPersistentProperty(scmeQualifier);
				// The property must hold exactly "true". A missing (null) property or any other
				// text leaves the resource unmarked.
				boolean isScme = scmeString != null && scmeString.equals("true");

				QualifiedName fromgui = new QualifiedName("scme.decorator", "edgetfromgui");
				String edgetfromguiString = res.getPersistentProperty(fromgui);
				boolean isEdgetFromGUI = edgetfromguiString != null && edgetfromguiString.equals("true");

				// This block is skipped whenever the GUI flag is set, so a save that the GUI
				// started does not mark a local edit.
				if ( isScme && !isEdgetFromGUI ) {
					scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "isScme && ! isEdgetFromGUI" + res.getName());
					// Collects the resource and each folder above it so that the decorator gets a
					// single refresh call covering all of them.
					List<IResource> resLabelChangeList = new ArrayList<IResource> ();

					QualifiedName localedit = new QualifiedName("scme.decorator", "localedit");
					res.setPersistentProperty(localedit, "true");
					resLabelChangeList.add(res);
					
					IResource parent = res.getParent();
					scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "Parent: " + parent.getName());

					// The climb stops at the project, whose type is PROJECT, so the project is
					// never marked. For example, p/a/b/x.c yields the list [x.c, b, a].
					while ( parent != null && parent.getType() == IResource.FOLDER )
					{
						scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "Parent is Folder: " + parent.getName());
						parent.setPersistentProperty(localedit, "true");

						QualifiedName setprefix = new QualifiedName("scme.decorator", "setprefix");
						// Setting a session property to null removes it, which drops any cached
						// prefix for this folder.
						parent.setSessionProperty(setprefix, null );

						resLabelChangeList.add(parent);

						parent = parent.getParent();
					}

					scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "Calling ScmeDecorator" );
					ScmeDecorator dec = ScmeDecorator.getScmeDecorator();
					dec.refresh(resLabelChangeList.toArray());

				} // if (isScme)

				if ( isEdgetFromGUI )
				{
					scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "! isScme && isEdgetFromGUI" + res.getName());
					// Resets the flag so that the next content change on this resource is treated
					// as a local edit.
					res.setPersistentProperty(fromgui, "false");
					ScmeDecorator dec = ScmeDecorator.getScmeDecorator();
					dec.refresh( new Object[] { res } ) ;
				}
			} // if ( ( IResourceDelta.CONTENT & deltaFlag ) != 0 )
			


			break;

		case IResourceDelta.CONTENT:
			scme.util.ScmeUtil.debug2("ScmeDeltaHandler.visit", "Resources content has changed: " + res.getName());
			break;

		default:
			break;
		}

		// Returning true makes the visitor reach every descendant delta, so each changed file in
		// the tree gets handled.
		return true; // visit the children

	}


}
