/*
 * Runs the local follow-up work in the Eclipse workspace after an SCME command has run on the
 * host, choosing the work by the command name given to the constructor. execute copies the
 * connection and product settings from the ProjectData stored under "SCMECONFIG" and keeps the
 * request's query map, then hands off to one handler per command; any other name only returns the
 * exit code. Each handler parses the EXITCODE text and changes the workspace only when it is 0.
 * The changes are persistent properties under the "scme" and "scme.decorator" qualifiers, task
 * markers and read-only flags, followed by a ScmeDecorator refresh. The download handlers pass the
 * FILE archive name to ScmeUtil.doScpFromScme and write new STDOUT text listing which files were
 * updated and which were not.
 */
package scme.command;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.swt.widgets.Shell;

import scme.decorators.ScmeDecorator;
import scme.properties.ProjectData;
import scme.util.ScmeUtil;
import scme.xml.response.entity.exec.EXECXML;

/**
 * Perform any post exec operation(s) we may need to do after the SCME command
 * executed on the host.
 */
public class PostCommandAction {

	/**
	 * host, ptsid and pwd are overwritten from ProjectData at the start of every execute call.
	 */
	private String host;

	private String ptsid;

	private String pwd;

	/**
	 * Product name written into each touched resource's scme:prd property by updateProperty.
	 */
	private String product;

	/**
	 * Command name that execute compares, case-sensitively, to choose a handler.
	 */
	private String cmd;

	/**
	 * Request options such as "mr", "g" and "rm"; only execute sets this, so handlers that read it
	 * need execute to have run first on this instance.
	 */
	private Map<String, String> queryMap;
	
	
	/**
	 * Platform line separator used to build the STDOUT text that is handed back through EXECXML.
	 */
	private String NEW_LINE_SEPARATOR =
        System.getProperty("line.separator");
	
	/**
	 * A null cmd makes execute throw NullPointerException at its first comparison.
	 */
	public PostCommandAction( String cmd) {
		this.cmd = cmd;
	}
	/**
	 * resourceMap must hold ProjectData under "SCMECONFIG"; handlers also read an IFile[] under
	 * "FILE" or an IProject under "PROJECT". The returned int is the parsed host exit code, or -1
	 * when none came back.
	 */
	public int execute(EXECXML exec, Shell shell, Map<String, Object> resourceMap, Map<String,String> queryMap)
			throws Exception {

		int ret = 0;

		this.queryMap = queryMap;
		
		// A missing "SCMECONFIG" entry makes the getter calls below throw NullPointerException
		// before any handler runs.
		ProjectData projectData = (ProjectData) resourceMap.get("SCMECONFIG");

		this.host = projectData.getHost();

		this.ptsid = projectData.getPtsid();

		this.pwd = projectData.getPassword();

		this.product = projectData.getProduct();

		ScmeUtil.debug("PostCommandAction.exec","Starting post operation");

		// Only exact names match, so "SGET" or a name with spaces falls through to nohup and
		// changes nothing locally.
		if (cmd.equals("sget"))
			ret = doSget(exec, shell, resourceMap);
		else if (cmd.equals("svget"))
			ret = doSvget(exec, shell, resourceMap);
		else if (cmd.equals("edget"))
			ret = doEdget(exec, shell, resourceMap);
		else if (cmd.equals("edput"))
			ret = doEdput(exec, shell, resourceMap);
		else if (cmd.equals("addisrc"))
			ret = doAddisrc(exec, shell, resourceMap);
		else if (cmd.equals("unedget"))
			ret = doUnedget(exec, shell, resourceMap);
		else if (cmd.equals("getversion"))
			ret = doGetversion(exec, shell, resourceMap);
		else if (cmd.equals("setnode"))
			ret = doSetnode(exec, shell, resourceMap);
		else
			ret = nohup(exec, shell, resourceMap);
		ScmeUtil.debug("PostCommandAction.exec","Completed post operation");
		return ret;
	}
	
	/**
	 * Fallback for commands with no local step: it only turns the exit code into an int.
	 */
	private int nohup(EXECXML exec, Shell shell, Map<String, Object> resourceMap)
	throws Exception {
		int ret = -1;

		ScmeUtil.debug("PostCommandAction."+cmd,"No post operation to preform!");

		// A null or blank EXITCODE leaves -1. Every handler repeats this check, so without an exit
		// code each one skips its workspace changes.
		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}
		return ret;
	}
	
	/**
	 * Reverts a check-out for each file in "FILE": the checked-out marker is swapped for an
	 * unchecked-out marker, the stored MR is dropped and the state becomes "Unchecked-out(mr)".
	 */
	private int doUnedget(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doUnedget","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		// Only a zero exit code changes the workspace. For example, "0" runs the loop and "1"
		// returns 1 with nothing touched.
		if (ret == 0) {

			ScmeUtil.debug("PostCommandAction.doUnedget","Performing post operation");

			IFile[] theFiles;
			
			QualifiedName generic;
			QualifiedName mr;

			try {

				theFiles = (IFile[])resourceMap.get("FILE");
				
				// Now lets handle the local file editing decorators for all the
				// file(s) that were un checked out.
				for (int i = 0; i < theFiles.length; i++) {
					// Clear the previous check out metadata ...
					if (theFiles[i]!=null) {
						// g and mr must be read before the two lines below clear them, because both
						// feed the unchecked-out marker and the "Unchecked-out(mr)" state text
						// written below.
						String g = theFiles[i].getPersistentProperty(generic = new QualifiedName(
								"scme", "g"));
						String m = theFiles[i].getPersistentProperty(mr = new QualifiedName(
								"scme", "mr"));
						deleteCheckedOutTask(theFiles[i]);
						createUnCheckedOutTask(theFiles[i], g, m);
						theFiles[i].setPersistentProperty(generic,null);
						theFiles[i].setPersistentProperty(mr,null);
						decorateEDGET(theFiles[i],"false");
						// updateProperty writes scme:g again with the old generic, so after this
						// call scme:g is restored and only scme:mr stays cleared.
						updateProperty(theFiles[i],this.product,g,"Unchecked-out("+m+")");
						// The file and each folder above it, up to the project, are refreshed, so
						// folder decorations are recomputed as well.
						ScmeDecorator.getScmeDecorator().refresh(getParentElements(theFiles[i]));
												
					}  
				}

			} catch (Exception e) {
				throw e;
			}

		}
		ScmeUtil.debug("PostCommandAction.doUneget","Completed post operation");
		return ret;
	}

	/**
	 * Marks each newly added file as checked in: its OS file is made read-only, it gets the scme
	 * decorator flag, and its state is recorded with the request's MR and generic.
	 */
	private int doAddisrc(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doAddisrc","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {

			ScmeUtil.debug("PostCommandAction.doAddisrc","Performing post operation");

			IFile [] theFiles;
			
			// Null array entries are skipped; a null array throws NullPointerException at length.
			theFiles = (IFile[]) resourceMap.get("FILE");
			// Make each added file read-only and mark it as checked in.
			for (int i = 0; i < theFiles.length; i++) {
				if (theFiles[i]!=null) {

					// Works on the file's absolute file-system path, not on the workspace
					// resource.
					ScmeUtil.setFileReadOnly(theFiles[i].getLocation().toString());
			        decorateADDISRC(theFiles[i]);
			        // The same mr and g from the request apply to every file in the batch.
			        String mr = this.queryMap.get("mr");
			        String g = this.queryMap.get("g");
			        updateProperty(theFiles[i],this.product,g,"Checked-In("+mr+")");
			        // Only the file is refreshed here, not its parent folders.
			        ScmeDecorator.getScmeDecorator().refresh(new Object[]{theFiles[i]});																					
				}
			}
		}
		ScmeUtil.debug("PostCommandAction.doAddisrc","Completed post operation");
		return ret;
	}

	/**
	 * Checks files back in: it removes their checked-out markers and edit flags, records
	 * "Checked-in(mr)", and then makes the OS files read-only.
	 */
	private int doEdput(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doEdput","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {

			ScmeUtil.debug("PostCommandAction.doEdput","Performing post operation");
			
			IFile [] theFiles;

			try {

				// mr and g come from the request, not from the properties stored on each file
				// during check-out.
				String mr = this.queryMap.get("mr");
				String g = this.queryMap.get("g");
				theFiles = (IFile[]) resourceMap.get("FILE");
				for (int i = 0; i < theFiles.length; i++) {
					if (theFiles[i]!=null) {
						QualifiedName generic = new QualifiedName("scme", "g");
						QualifiedName qmr = new QualifiedName("scme", "mr");
						// Clear the previous check out metadata ...
						deleteCheckedOutTask(theFiles[i]);
						// Both g and mr are cleared here, but updateProperty below writes
						// scme:g again from the query map. After this loop scme:g holds the
						// request's generic and scme:mr stays null.
						theFiles[i].setPersistentProperty(generic,null);
						theFiles[i].setPersistentProperty(qmr,null);
						// Both edget flags are set to "false" rather than removed.
						decorateEDGET(theFiles[i],"false");
						// Local edit flags are cleared before the refresh below, so the
						// decorator sees the final state of the file and its folders.
						removeLocalEditDecorators(theFiles[i]);
						ScmeDecorator.getScmeDecorator().refresh(getParentElements(theFiles[i]));
						// This state text is "Checked-in" while doAddisrc writes "Checked-In", so
						// code that compares state strings must allow for both spellings.
						updateProperty(theFiles[i],this.product,g,"Checked-in("+mr+")");
					    ScmeUtil.setFileReadOnly(theFiles[i].getLocation().toString());
					}
		        }				

			} catch (Exception e) {
				throw e;
			}
		}
		ScmeUtil.debug("doEdput","Completed post operation");
		return ret;
	}

	/**
	 * Checks files out. It downloads the host's archive into the project, then, for each updated
	 * file, it adds a checked-out marker, sets the edit flags to "true", and stores g, mr and the
	 * state "Checked-out(mr)".
	 */
	public int doEdget(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doEdget","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}
		
		if (ret == 0) {

			ScmeUtil.debug("PostCommandAction.doEdget","Performing post operation");

			try {

				// Add the check out metadata ...
				String mr = this.queryMap.get("mr");
				String rm = this.queryMap.get("rm");
				String g = this.queryMap.get("g");

				IProject iproject = (IProject) resourceMap.get("PROJECT");
				ScmeUtil.debug("PostCommandAction.doEdget", "The 'rm' option is set to: "+rm);
				String zipFile = exec.getFILE();
				// The "rm" option and false are passed through. Element 0 of the result is the
				// list of updated project-relative paths and element 1 is the list of paths that
				// were not updated.
				Object[] data = ScmeUtil.doScpFromScme(iproject, zipFile,rm, false);
			    ArrayList<String> updatedFiles = (ArrayList<String>) data[0];
			    ArrayList<String> notupdatedFiles = (ArrayList<String>) data[1];
				for (int j = 0; j < updatedFiles.size(); j++) {
					ScmeUtil.debug("PostCommandAction.doEdget", "Updating file: "+updatedFiles.get(j));
					// findMember resolves each path relative to the project. A path that resolves
					// to nothing gives null, and the marker call below then throws.
					IResource	resource = iproject.findMember((String)updatedFiles
							.get(j));
							
					createCheckedOutTask(resource, g, mr);
					decorateEDGET(resource,"true");
                    ScmeDecorator.getScmeDecorator().refresh(new Object[]{resource});		
				    resource.setPersistentProperty(new QualifiedName("scme","g"),g);
				    resource.setPersistentProperty(new QualifiedName("scme","mr"),mr);		
				    updateProperty(resource,this.product,g,"Checked-out("+mr+")");				
					ScmeUtil.debug("PostCommandAction.doEdget", "Updated resource for: "+resource.toString());
			    }				

				// Adds to the host's STDOUT instead of replacing it. For example, "done" with one
				// skipped path "src/a.c" becomes "done", two line breaks, the heading, and "
				// src/a.c".
				if (notupdatedFiles!=null & notupdatedFiles.size()>0) {
                   StringBuffer buf = new StringBuffer(exec.getSTDOUT());
                   buf.append(NEW_LINE_SEPARATOR);
                   buf.append(NEW_LINE_SEPARATOR);
                   buf.append("+ The following Source File(s) were not Updated Locally:     ");
                   buf.append(NEW_LINE_SEPARATOR);
				   for (int j = 0; j < notupdatedFiles.size(); j++) {
				   	  ScmeUtil.debug("PostCommandAction.doEdget", "Not Updating file: "+notupdatedFiles.get(j));
				   	  buf.append("          ");
				   	  buf.append(notupdatedFiles.get(j));
				   	  buf.append(NEW_LINE_SEPARATOR);
					}				
				   exec.setSTDOUT(buf.toString());
				} 
			} catch (Exception e) {
				throw e;
			}
		}
		ScmeUtil.debug("PostCommandAction.doEDGET","Completed post operation");
		return ret;
	}

	/**
	 * Downloads a version into the project and resets every updated file to a synched state. The
	 * host's STDOUT is replaced with a report that lists the updated and skipped files and gives
	 * the updated count.
	 */
	private int doGetversion(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doGetversion","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {
			ScmeUtil.debug("PostCommandAction.doGetversion","Performing post operation");

			try {

				String  rm = this.queryMap.get("rm");
				String g = this.queryMap.get("g");
				
				IProject iproject = (IProject) resourceMap.get("PROJECT");

				String zipFile = exec.getFILE();
				
       		    ScmeUtil.debug("PostCommandAction.doGetversion","The 'rm' options is set to: "+rm);
			    // Unlike doEdget, true is passed here, and the "rm" option comes from the request.
			    Object[] data = ScmeUtil.doScpFromScme(iproject, zipFile, rm, true);
			    
			    ArrayList<String> updatedFiles = (ArrayList<String>) data[0];
			    ArrayList<String> notupdatedFiles = (ArrayList<String>) data[1];
			    
			    // The report starts with a single space, so the host's own STDOUT is discarded
			    // when setSTDOUT runs below.
			    StringBuffer buf = new StringBuffer(" ");
			    
			    buf.append("     .");
			    buf.append(NEW_LINE_SEPARATOR);
			    buf.append("     + Processing the inputted data; please stand by!");
			    buf.append(NEW_LINE_SEPARATOR);
			    
			    
			    if (updatedFiles!=null & updatedFiles.size()>0) {
			        buf.append(NEW_LINE_SEPARATOR);
			        buf.append("     + List of Populated Source File(s) and the Corresponding Directories:");
			        buf.append(NEW_LINE_SEPARATOR);
					for (int j = 0; j < updatedFiles.size(); j++) {
				   	      ScmeUtil.debug("PostCommandAction.doGetversion", "Populating file: "+updatedFiles.get(j));
				   	      buf.append("          ");
				   	      buf.append(updatedFiles.get(j));
				   	      buf.append(NEW_LINE_SEPARATOR);
						   IResource resource = iproject.findMember(updatedFiles.get(j));
						   // Marks the file as SCME-managed and clears its edit and local-edit
						   // flags before the refresh, so the decorator shows the file as
						   // unmodified.
						   resource.setPersistentProperty(new QualifiedName("scme.decorator","scme") ,"true");
						   decorateEDGET(resource,"false");
						   removeLocalEditDecorators(resource);
					       ScmeDecorator.getScmeDecorator().refresh(new Object[]{resource});
						   // Both properties are cleared, but updateProperty on the next line sets
						   // scme:g again to the request's generic, so only scme:mr ends up null.
						   resource.setPersistentProperty(new QualifiedName("scme","g"),null);
						   resource.setPersistentProperty(new QualifiedName("scme","mr"),null);
						   updateProperty(resource,this.product,g,"synched");						   
						   ScmeUtil.debug("PostCommandAction.doGetversion",
								"Updated resource for: "+resource.toString());
						
			   			}
			    } 
			    if (notupdatedFiles!=null & notupdatedFiles.size()>0) {
			    	buf.append(NEW_LINE_SEPARATOR);
			    	buf.append("     + The following Source File(s) were not Updated Locally:");
			    	buf.append(NEW_LINE_SEPARATOR);
			    	for (int j = 0; j < notupdatedFiles.size(); j++) {
						ScmeUtil.debug("PostCommandAction.doGetversion",
								"Not Populating file: "+notupdatedFiles.get(j));
			    		buf.append("          ");
			    		buf.append(notupdatedFiles.get(j));
			    		buf.append(NEW_LINE_SEPARATOR);
					}				
			    } 
			    
				buf.append(NEW_LINE_SEPARATOR);
                buf.append("     + You have successfully done getversion and populated the node with ");
                // The count covers updated files only. For example, 3 updated and 2 skipped gives
                // "... with 3 source file(s).", and the 2 skipped files appear only in the list
                // above.
                buf.append(updatedFiles.size());
                buf.append(" source file(s).");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     +");
                buf.append(NEW_LINE_SEPARATOR);
                // Fixed notice lines that end every successful report.
                buf.append("     +      Examplecorp Proprietary (Internal Use Only)     ");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     + Not for use or disclosure outside the Examplecorp companies     ");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     +        except under written agreement.     ");
                buf.append(NEW_LINE_SEPARATOR);  
                buf.append(NEW_LINE_SEPARATOR);
			    
                exec.setSTDOUT(buf.toString());
                
			    
		    } catch (Exception e) {
		      throw e;
		}

		}
		
		ScmeUtil.debug("PostCommandAction.doGetversion","Completed post operation");
		
		return ret;
	}

	/**
	 * Does the same resource updates as doGetversion, using the same doScpFromScme arguments; only
	 * the headings and the closing sentence of the report differ.
	 */
	public int doSget(EXECXML exec, Shell shell, Map<String, Object> resourceMap)
			throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doSget","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {
			ScmeUtil.debug("PostCommandAction.doSget","Performing post operation");

			try {

				String  rm = this.queryMap.get("rm");
				String g = this.queryMap.get("g");
				
				IProject iproject = (IProject) resourceMap.get("PROJECT");

				String zipFile = exec.getFILE();
				
        		ScmeUtil.debug("PostCommandAction.doSget","The 'rm' options is set to: "+rm);
			    Object[] data = ScmeUtil.doScpFromScme(iproject, zipFile, rm, true);
			    
			    ArrayList<String> updatedFiles = (ArrayList<String>) data[0];
			    ArrayList<String> notupdatedFiles = (ArrayList<String>) data[1];
			    
			    ScmeUtil.debug("PostCommandAction.doSget","after ScmeUtil.doScpFromScme");
			    
			    StringBuffer buf = new StringBuffer(" ");
			    
			    buf.append("     .");
			    buf.append(NEW_LINE_SEPARATOR);
			    buf.append("     + Processing the inputted data; please stand by!     ");
			    buf.append(NEW_LINE_SEPARATOR);
			    
			    
			    
			    // Each listed path has its workspace state reset in the same pass, so the report
			    // lines and the property updates stay in step file by file.
			    if (updatedFiles!=null & updatedFiles.size()>0) {
                    buf.append(NEW_LINE_SEPARATOR);
                    buf.append("     + The following source file(s) are being retrieved:     ");
                    buf.append(NEW_LINE_SEPARATOR);
			    	
					for (int j = 0; j < updatedFiles.size(); j++) {
					   ScmeUtil.debug("PostCommandAction.doSget", "Updating file: "+updatedFiles.get(j));
				   	   buf.append("          ");
				   	   buf.append(updatedFiles.get(j));
				   	   buf.append(NEW_LINE_SEPARATOR);
					   IResource resource = iproject.findMember(updatedFiles.get(j));
					   resource.setPersistentProperty(new QualifiedName("scme.decorator","scme") ,"true");
					   decorateEDGET(resource,"false");
					   removeLocalEditDecorators(resource);
				       ScmeDecorator.getScmeDecorator().refresh(new Object[]{resource});
					   resource.setPersistentProperty(new QualifiedName("scme","g"),null);
					   resource.setPersistentProperty(new QualifiedName("scme","mr"),null);
					   updateProperty(resource,this.product,g,"synched");						   
					   ScmeUtil.debug("PostCommandAction.doSget",
							"Updated resource for: "+resource.toString());
						
			   			}
			    } 
			    if (notupdatedFiles!=null & notupdatedFiles.size()>0) {
			    	buf.append(NEW_LINE_SEPARATOR);
			    	buf.append("     + The following Source File(s) were not Updated Locally:");
			    	buf.append(NEW_LINE_SEPARATOR);
			    	for (int j = 0; j < notupdatedFiles.size(); j++) {
						ScmeUtil.debug("PostCommandAction.doSget",
								"Not Updating file: "+notupdatedFiles.get(j));
			    		buf.append("          ");
			    		buf.append(notupdatedFiles.get(j));
			    		buf.append(NEW_LINE_SEPARATOR);
					}				
			    } 
			    
				buf.append(NEW_LINE_SEPARATOR);
                // The count is updatedFiles.size(). For example, 2 retrieved files give "...
                // 'sget' command on 2 source file(s).".
                buf.append("     + You have successfully completeted the 'sget' command on ");
                buf.append(updatedFiles.size());
                buf.append(" source file(s).");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     +");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     +      Examplecorp Proprietary (Internal Use Only)     ");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     + Not for use or disclosure outside the Examplecorp companies     ");
                buf.append(NEW_LINE_SEPARATOR);
                buf.append("     +        except under written agreement.     ");
                buf.append(NEW_LINE_SEPARATOR);  
                buf.append(NEW_LINE_SEPARATOR);
			    
			    exec.setSTDOUT(buf.toString());
			    
			} catch (Exception e) {
				throw e;
			}

	   }

		ScmeUtil.debug("PostCommandAction.doSget","Completed post operation");

		return ret;
	}

	/**
	 * Downloads the archive with the rm value fixed to "f" and discards the returned file lists.
	 * No properties are changed and STDOUT is left as the host sent it.
	 */
	public int doSvget(EXECXML exec, Shell shell, Map<String, Object> resourceMap)
			throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doSvget","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {
			ScmeUtil.debug("PostCommandAction.doSvget","Performing post operation");

			try {
				IProject iproject = (IProject) resourceMap.get("PROJECT");

				String zipFile = exec.getFILE();
				ScmeUtil.doScpFromScme(iproject, zipFile,"f", true);
		   	} catch (Exception e) {
				throw e;
		   }

		}
		
		ScmeUtil.debug("PostCommandAction.doSvget","Completed post operation");

		return ret;
	}

	/**
	 * Post operate the setnode, just create a local copy of the selected
	 * remote node ...
	 */
	private int doSetnode(EXECXML exec, Shell shell,
			Map<String, Object> resourceMap) throws Exception {

		int ret = -1;

		ScmeUtil.debug("PostCommandAction.doSetnode","Starting post operation");

		if (exec.getEXITCODE()!=null && !exec.getEXITCODE().trim().equals("")) {
			ret = new Integer(exec.getEXITCODE()).intValue();
		}

		if (ret == 0) {
			ScmeUtil.debug("PostCommandAction.doSetnode","Performing post operation");

			try {
				// FILE here is considered a directory tree
				IProject iproject = (IProject) resourceMap.get("PROJECT");
				
				// A failure in mkdirs is rethrown to the caller of execute, but the exit code has
				// already been parsed by then.
				ScmeUtil.mkdirs(iproject, exec.getFILE());

			} catch (Exception e) {
				 throw e;
			}
		}
		ScmeUtil.debug("PostCommandAction.doSetnode","Completed post operation");

		return ret;
	}

	/**
	 * Gives the same scme.decorator:scme flag as decorateADDISRC.
	 */
	private void decorateADDGSRC(IFile file) {
        decorateADDISRC(file);
	}

	/**
	 * Sets the decorator flag that marks a file as SCME-managed. A CoreException is printed rather
	 * than thrown, so a batch loop goes on with the next file.
	 */
	private void decorateADDISRC(IFile file) {
		if (file !=null) {
			QualifiedName scme = new QualifiedName("scme.decorator", "scme");
			try {
			   file.setPersistentProperty(scme,"true");
			} catch (CoreException e) {
           		e.printStackTrace();
           	}
		}
	}
	
	/**
	 * Writes the same value to both the edget and edgetfromgui flags; callers pass "true" on
	 * check-out and "false" on check-in, revert or sync. A null resource is ignored.
	 */
	private void decorateEDGET(IResource resource, String isDecorateNeeded) {
		if (resource !=null) {
			QualifiedName q = new QualifiedName("scme.decorator", "edget");
			QualifiedName fromgui = new QualifiedName("scme.decorator", "edgetfromgui");
			try {
				resource.setPersistentProperty(q,isDecorateNeeded);
				resource.setPersistentProperty(fromgui,isDecorateNeeded);
			} catch (CoreException e) {
           		e.printStackTrace();
           	}
		}
	}

	/**
	 * Clears the resource's localedit flag, then walks up through its folders, stopping at the
	 * project because only FOLDER types continue the loop. A folder is set to "false" only if it
	 * already had a flag and none of its direct members is still "true". For example, with
	 * src/a/x.c, x.c is cleared; if a has no other member set to "true", a becomes "false"; then
	 * src checks its members, where a is now "false".
	 */
	private static void removeLocalEditDecorators(IResource resource) throws CoreException {
		QualifiedName localEditName = new QualifiedName("scme.decorator", "localedit");
        String localEditKey = resource.getPersistentProperty(localEditName);
        if (localEditKey != null)
				resource.setPersistentProperty(localEditName,null);
		// Update the local edit state of the parent folders (upwards chain ...)
		IResource parent = resource.getParent();
		while (parent != null && parent.getType() == IResource.FOLDER) {
			ScmeUtil.debug("PostCommandAction.removeLocalEditDecorators", "Folder resource is: "+parent.getName());

			String localParentEditKey = parent.getPersistentProperty(localEditName);
			if ((localParentEditKey != null) && !PostCommandAction.hasLocalElements(parent)) {
				ScmeUtil.debug("PostCommandAction.removeLocalEditDecorators", "Folder resource is not a local copy");
				// Folders get "false" while the file itself is set to null; both count as not
				// local in hasLocalElements.
				parent.setPersistentProperty(localEditName,"false");
			}
			parent = parent.getParent();
		}
	}

	/**
	 * Looks one level deep only: it returns true when a direct member's localedit equals "true",
	 * and it always returns false for non-folders and empty folders.
	 */
	private static boolean hasLocalElements(IResource resource) throws CoreException {
		QualifiedName localEditName = new QualifiedName("scme.decorator", "localedit");
		if (resource.getType() == IResource.FOLDER) {
			IResource[] resources = ((IFolder)resource).members();
			for (int i = 0;i < resources.length; i++) {
        		String localEditKey = resources[i].getPersistentProperty(localEditName);
				if ((localEditKey != null) && (localEditKey.equals("true")))
        				return true;
			}
		} else
			return false;
		return false;
	}

	/**
	 * Collects the resource and its ancestors below the project, innermost first. For example,
	 * P/src/a/x.c gives [x.c, a, src], and a project itself gives an empty array.
	 */
	private Object[] getParentElements(IResource resource) throws CoreException {
		ArrayList<IResource> list = new ArrayList<IResource>();
		IResource iresource = resource;
		while (iresource.getType() != IResource.PROJECT) {
			list.add(iresource);
			iresource = iresource.getParent();
		}
		return list.toArray();
	}
	
    /**
     * Writes the four record properties: product, generic, state text, and the resource's local
     * timestamp formatted in the default locale as month name, day, year and time.
     */
    private void updateProperty(IResource resource, String product, String generic, String state) throws Exception {
    	resource.setPersistentProperty(new QualifiedName("scme", "prd"),product);
    	resource.setPersistentProperty(new QualifiedName("scme", "g"),generic);
    	resource.setPersistentProperty(new QualifiedName("scme", "state"),state);
    	long mod = resource.getLocalTimeStamp();
    	// A new formatter is built on each call because SimpleDateFormat is not thread-safe to
    	// share.
    	String date = new SimpleDateFormat("MMMM dd, yyyy kk:mm:ss a").format(new Date(mod));
    	resource.setPersistentProperty(new QualifiedName("scme", "rdate"),date);
    }
    
    /**
     * Returns the project's OS path, or null for a null project.
     */
    private String getProjectLocation(IProject project) {
    	if (project != null)
    	    return project.getLocation().toOSString();
    	else return null;
    }

	/**
	 * Adds a high-priority marker on the resource itself. For example, mr "42" and g "g1" give the
	 * message "Checked against MR: 42 Generic: g1", and the location is the project name.
	 */
	private void createCheckedOutTask(IResource resource, String g,
			String mr) throws Exception {

		IMarker m = resource.createMarker("scme.marker.checkedout");

		if (m != null) {
			m.setAttribute(IMarker.MESSAGE, "Checked against MR: " + mr
					+ " Generic: " + g);
			m.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
			m.setAttribute(IMarker.LOCATION, resource.getProject().getName());
		}
	}

	/**
	 * Builds the same kind of marker as createCheckedOutTask but with the unchecked-out type;
	 * deleteCheckedOutTask removes only the checked-out type, so it does not remove these.
	 */
	private void createUnCheckedOutTask(IResource resource, String g,
			String mr) throws Exception {

		IMarker m = resource.createMarker("scme.marker.uncheckedout");

		if (m != null) {
			m.setAttribute(IMarker.MESSAGE, "Unchecked against MR: " + mr
					+ " Generic: " + g);
			m.setAttribute(IMarker.PRIORITY, IMarker.PRIORITY_HIGH);
			m.setAttribute(IMarker.LOCATION, resource.getProject().getName());
		}
	}

	private void deleteCheckedOutTask(IResource resource) throws Exception {

		// true includes subtypes of the checked-out marker type, and DEPTH_ZERO limits the search
		// to this resource alone, not its children.
		IMarker[] mList = resource.findMarkers("scme.marker.checkedout", true,
				IResource.DEPTH_ZERO);

		if (mList != null) {
			int i = 0;
			while (i < mList.length) {
				mList[i].delete();
				i++;
			}
		}

	}	
	
}
